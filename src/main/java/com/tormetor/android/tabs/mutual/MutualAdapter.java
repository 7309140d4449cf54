package com.tormetor.android.tabs.mutual;

import com.detectunfollowers.R;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.tabs.BaseFollowersAdapter;

import ipa.object.User;

import java.util.List;

/**
 * Users who follow back.
 */
public class MutualAdapter extends BaseFollowersAdapter {

    public MutualAdapter(MainActivity activity) {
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
            users = activity.getSortedUsers().getMutual();
        } catch (Exception e) {
        }
        return users;
    }
}
