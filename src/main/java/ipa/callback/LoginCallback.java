/*
 * Result plus two failure hooks for an asynchronous login; LoginActivity handles both exceptions
 * the same way.
 */
package ipa.callback;

import ipa.object.LoginResponse;

public interface LoginCallback {
    void onResult(LoginResponse response);
    void onFeedbackException(Exception ex);
    void onException(Exception ex);
}
