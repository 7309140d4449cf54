/*
 * Failure hooks shared by the callback interfaces that extend it: login required, general and
 * feedback exceptions, and connection failure.
 */
package ipa.callback;

public interface BaseCallback {
    void loginRequired();
    void exception(Exception ex);
    void feedbackException(Exception feedbackException);
    void connectionException();
}
