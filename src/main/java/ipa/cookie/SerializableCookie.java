package ipa.cookie;

import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.Serializable;
import java.util.Date;

/**
 * Keeps the parts of an HttpClient cookie that a saved session needs, so the cookie can be written
 * with Java serialization and rebuilt later.
 */
public class SerializableCookie implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final Date expiryDate;
    private final int version;
    private final boolean secure;
    /** A cookie set with a Domain attribute also matches the subdomains of that domain. */
    private final boolean domainAttribute;

    public SerializableCookie(Cookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        domain = cookie.getDomain();
        path = cookie.getPath();
        expiryDate = cookie.getExpiryDate();
        version = cookie.getVersion();
        secure = cookie.isSecure();
        domainAttribute = cookie instanceof ClientCookie && ((ClientCookie) cookie).containsAttribute(ClientCookie.DOMAIN_ATTR);
    }

    public Cookie getCookie() {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setExpiryDate(expiryDate);
        cookie.setVersion(version);
        cookie.setSecure(secure);
        if (domainAttribute) {
            cookie.setAttribute(ClientCookie.DOMAIN_ATTR, domain);
        }
        return cookie;
    }
}
