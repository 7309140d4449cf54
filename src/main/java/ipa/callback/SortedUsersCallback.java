/*
 * Adds a SortedUsersResponse result to the BaseCallback failure hooks.
 */
package ipa.callback;

import ipa.object.SortedUsersResponse;

public interface SortedUsersCallback extends BaseCallback {
    void onSortedUsers(SortedUsersResponse response);
}
