/*
 * Adds a generic Response result to the BaseCallback failure hooks.
 */
package ipa.callback;

import ipa.object.Response;

public interface ResponseCallback extends BaseCallback {
    void onResult(Response response);
}
