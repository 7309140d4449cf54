package com.tormetor.android.tabs.mutual;

import com.tormetor.android.tabs.BaseFollowersAdapter;
import com.tormetor.android.tabs.following.FollowingAdapter;
import com.tormetor.android.tabs.following.FollowingFragment;

import ipa.object.User;

import java.util.List;

/**
 * Users who follow back. The following tab's screen: the list, batch unfollow and history.
 */
public class MutualFragment extends FollowingFragment {

    @Override
    protected BaseFollowersAdapter createAdapter() {
        return new FollowingAdapter(getMainActivity()) {
            @Override
            public List<User> getUsers() {
                return activity.getSortedUsers() == null ? null : activity.getSortedUsers().getMutual();
            }
        };
    }
}
