package com.tormetor.android.tabs.unfollowers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.tormetor.android.tabs.BaseFragment;

/**
 * Like the following tab: the list, batch unfollow from top or bottom, and the history button.
 */
public class UnfollowersFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.unfollowers, container, false);

        list = (ListView) rootView.findViewById(R.id.list);
        adapter = new UnfollowersAdapter(getMainActivity());
        list.setAdapter(adapter);

        initUnfollowControls(rootView);

        return rootView;
    }
}
