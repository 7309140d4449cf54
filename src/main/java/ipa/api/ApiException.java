/*
 * Checked exception that carries only a detail message.
 */
package ipa.api;

public class ApiException extends Exception {
    public ApiException(String detailMessage) {
        super(detailMessage);
    }
}
