/*
 * Shows the fans tab by inflating its layout and attaching a FansAdapter to its list; the adapter
 * reads the fans from the main activity.
 */
package com.tormetor.android.tabs.fans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.tormetor.android.tabs.BaseFragment;

public class FansFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fans, container, false);

        list = (ListView) root.findViewById(R.id.list);

        adapter = new FansAdapter(getMainActivity());

        list.setAdapter(adapter);

        return root;
    }
}
