/*
 * Row source for the following tab: reuses the base followers adapter with the unfollower row
 * layout and supplies the following list from the activity's sorted users.
 */
package com.tormetor.android.tabs.following;

import com.detectunfollowers.R;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.tabs.BaseFollowersAdapter;

import ipa.object.User;

import java.util.List;

public class FollowingAdapter extends BaseFollowersAdapter{

    public FollowingAdapter(MainActivity activity) {
        super(activity,R.layout.row_unfollower);
        this.activity = activity;
    }

    @Override
    public List<User> getUsers() {
        // Any exception while reading the sorted users is swallowed, and null is returned instead.
        List<User> users = null;
        try {
            users = activity.getSortedUsers().getFollowing();
        } catch (Exception e) {

        }
        return users;
    }

}
