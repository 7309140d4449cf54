package com.tormetor.android.tabs.recent;

import com.detectunfollowers.R;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.tabs.BaseFollowersAdapter;

import ipa.object.User;

import java.util.List;

/**
 * Former followers who stopped following since the last report.
 */
public class RecentAdapter extends BaseFollowersAdapter {

    public RecentAdapter(MainActivity activity) {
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
            users = activity.getApp().getRecentUsers();
        } catch (Exception e) {
        }
        return users;
    }
}
