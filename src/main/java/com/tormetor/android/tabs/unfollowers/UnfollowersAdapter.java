package com.tormetor.android.tabs.unfollowers;

import com.detectunfollowers.R;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.tabs.BaseFollowersAdapter;

import ipa.object.User;

import java.util.List;

/**
 * Users I follow who don't follow back, newest first.
 */
public class UnfollowersAdapter extends BaseFollowersAdapter {

    public UnfollowersAdapter(MainActivity activity) {
        super(activity, R.layout.row_unfollower);
        this.activity = activity;
    }

    /**
     * Null while nothing is loaded.
     */
    @Override
    public List<User> getUsers() {
        List<User> users = null;
        try {
            users = activity.getSortedUsers().getUnfollowers();
        } catch (Exception e) {
        }
        return users;
    }
}
