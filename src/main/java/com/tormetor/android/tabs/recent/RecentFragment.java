package com.tormetor.android.tabs.recent;

import com.tormetor.android.tabs.BaseFollowersAdapter;
import com.tormetor.android.tabs.following.FollowingAdapter;
import com.tormetor.android.tabs.following.FollowingFragment;

import ipa.object.User;

import java.util.List;

/**
 * Former followers who stopped following since the last report.
 * The following tab's screen: the list, batch unfollow and history.
 */
public class RecentFragment extends FollowingFragment {

    @Override
    protected BaseFollowersAdapter createAdapter() {
        return new FollowingAdapter(getMainActivity()) {
            @Override
            public List<User> getUsers() {
                return activity.getApp().getRecentUsers();
            }
        };
    }
}
