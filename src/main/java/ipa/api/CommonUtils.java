/*
 * Stateless static helpers for string checks, line-by-line file reading, downloading a URL into
 * memory, hex and URL encoding, HMAC-SHA256 signing and Gson JSON output. Each I/O or crypto
 * helper catches its own exceptions and prints the trace. It then signals failure by returning
 * null (downloadBytes, hmacSha256), returning the unchanged input (urlEncode), or simply stopping
 * (readLines). hmacSha256 relies on toHex to render its digest.
 */
package ipa.api;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Key;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {
    public static boolean isEmpty(String string) {
        // Only null and the zero-length string count as empty; "  " does not.
        return string == null || string.equals("");
    }

    public static void readLines(File file, LineListener listener) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            // Each line reaches the listener without its terminator; an exception from reading or
            // from the listener ends the loop, and finally still closes the reader.
            while ((line = br.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] downloadBytes(URL url) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream is = null;
        try {

            is = url.openStream();
            byte[] byteChunk = new byte[4096];
            int n;

            // Copies 4096-byte chunks until read returns -1, holding the whole body in memory; any
            // exception returns null rather than a partial array.
            while ((n = is.read(byteChunk)) > 0) {
                bos.write(byteChunk, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bos.toByteArray();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            // For a byte, %02x prints the unsigned value as two digits, so -1 becomes "ff" and 10
            // becomes "0a"; the output is twice the input length.
            formatter.format("%02x", b);
        }

        return sb.toString();
    }

    public static String urlEncode(String data) {
        try {
            // Form encoding: "a b&c" becomes "a+b%26c"; if encoding throws, the input is returned
            // unchanged.
            data = URLEncoder.encode(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String hmacSha256(String value, String key) {
        String type = "HmacSHA256";
        try {
            // getBytes uses the platform default charset for both key and message; the 32-byte
            // digest becomes 64 hex characters, or null on any failure.
            Key secret = new SecretKeySpec(key.getBytes(), type);
            Mac mac = Mac.getInstance(secret.getAlgorithm());
            mac.init(secret);
            byte[] digest = mac.doFinal(value.getBytes());
            return CommonUtils.toHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(Object o) {
        // A new Gson with default settings is built on each call, so null fields are omitted from
        // the output.
        Gson gson = new Gson();
        return gson.toJson(o);
    }
}
