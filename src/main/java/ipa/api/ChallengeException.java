/*
 * Checked exception carrying a detail message, separate from ApiException.
 */
package ipa.api;

public class ChallengeException extends Exception {
    public ChallengeException(String detailMessage) {
        super(detailMessage);
    }
}
