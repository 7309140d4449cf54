/*
 * Holds one logged-in account's identity (username, numeric pk, CSRF token, device id) together
 * with opaque cookie and state byte arrays. It also converts cookie lists to and from a Base64
 * text form for storage. serializeCookies and deserializeCookies are inverses: each cookie is
 * wrapped as a SerializableCookie, the array is written with Java serialization, and the bytes are
 * Base64-encoded. Equality and hashing use only the username, while getCacheKey combines pk and
 * device id.
 */
package ipa.api;

import android.content.Context;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import ipa.cookie.SerializableCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.cookie.Cookie;

public class AccountSession {
    private String username;
    private String csrfToken;
    private Long pk;
    private String deviceId;
    private byte[] cookieBytes;

    private byte[] stateBytes;

    public AccountSession() {
    }

    public byte[] getStateBytes() {
        return stateBytes;
    }

    public void setStateBytes(byte[] stateBytes) {
        this.stateBytes = stateBytes;
    }

    /**
     * @param dash Set to {@code true} to keep the dashes in the UUID string. Otherwise set to {@code false}.
     */
    public static String generateUuid(boolean dash) {
        // randomUUID gives 36 characters in 8-4-4-4-12 hex groups; with dash false the four dashes
        // are removed, leaving 32 hex digits.
        String uuid = UUID.randomUUID().toString();
        if (!dash) {
            uuid = uuid.replaceAll("-", "");
        }

        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public byte[] getCookieBytes() {
        return cookieBytes;
    }

    public void setCookieBytes(byte[] cookieBytes) {
        this.cookieBytes = cookieBytes;
    }

    public String getCacheKey() {
        // Plain string concatenation: pk 42 and device "abc" give "42_abc", and a null pk or
        // device id appears as the text "null".
        return getPk() + "_" + getDeviceId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountSession that = (AccountSession) o;

        // Only username decides equality, so two sessions with the same username but different pk
        // or cookies are equal; hashCode uses the same field to stay consistent with this.
        return username != null ? username.equals(that.username) : that.username == null;

    }

    @Override
    public int hashCode() {
        return username != null ? username.hashCode() : 0;
    }

    // Serializes the cookies and encodes the result as Base64.
    public static byte[] serializeCookies(List<Cookie> listCookie) {
        // The whole body is inside the try, so a null list or any serialization failure prints the
        // trace and returns null instead of throwing.
        try {
            SerializableCookie sCookieList[] = new SerializableCookie[listCookie.size()];
            for (int i = 0; i < listCookie.size(); i++) {
                sCookieList[i] = new SerializableCookie(listCookie.get(i));
            }

            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(o);
            // The cookies are written as one array object, which is the shape deserializeCookies
            // casts back to.
            oos.writeObject(sCookieList);
            byte[] data = o.toByteArray();
            oos.close();
            o.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // DEFAULT inserts line breaks into the encoded output; deserializeCookies decodes with
            // the same flag.
            Base64OutputStream b64os = new Base64OutputStream(out, android.util.Base64.DEFAULT);
            b64os.write(data);
            // Closing the Base64 stream writes the final partial block and padding, so it must
            // happen before out is read.
            b64os.close();
            out.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<Cookie> deserializeCookies(Context context, byte[] bytes) {
        // bytes must be non-null because this check runs outside the try; lengths 0 and 2 return
        // null without decoding.
        if (bytes.length == 0 || bytes.length == 2)
            return null;

        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        Base64InputStream b64is = new Base64InputStream(in, android.util.Base64.DEFAULT);

        List<Cookie> listCookie = new ArrayList<>();
        try {
            ObjectInputStream ois = new ObjectInputStream(b64is);
            // Any Base64, stream or cast failure, such as data that does not hold a
            // SerializableCookie array, is caught and returns null rather than a partial list.
            SerializableCookie sCookieArr[] = (SerializableCookie[]) ois.readObject();
            for (int i = 0; i < sCookieArr.length; i++) {
                listCookie.add(sCookieArr[i].getCookie());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return listCookie;
    }

}
