/*
 * Tab that shows a list of users. onCreateView inflates the shared unfollowers layout and binds
 * its list view to the adapter returned by createAdapter. It then wires the base fragment's
 * unfollow controls against that root view.
 */
package com.tormetor.android.tabs.following;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.tormetor.android.tabs.BaseFollowersAdapter;
import com.tormetor.android.tabs.BaseFragment;

public class FollowingFragment extends BaseFragment   {

    public FollowingFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.unfollowers, container, false);

        list = (ListView) rootView.findViewById(R.id.list);
        // The adapter comes from the protected createAdapter, so a subclass can change the rows
        // while keeping this layout and setup order.
        adapter = createAdapter();
        list.setAdapter(adapter);

        initUnfollowControls(rootView);

        return rootView;
    }

    /**
     * The users this tab lists; the unfollowers, recent and mutual tabs list theirs.
     */
    protected BaseFollowersAdapter createAdapter() {
        return new FollowingAdapter(getMainActivity());
    }
}
