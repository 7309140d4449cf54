/*
 * Base for the search tab pages. Each page inflates the shared results layout, wires its ListView
 * to a new SearchAdapter, and leaves load(query) to subclasses, which return the matching
 * Criteria. The hosting activity must be a SearchActivity, because getSearchActivity casts to it
 * and getInstagram goes through it.
 */
package com.tormetor.android.grow.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.tormetor.android.grow.criteria.Criteria;

import ipa.api.InstagramClient;

import java.util.List;

public abstract class BaseSearchFragment extends Fragment {
    private SearchAdapter adapter;
    private ListView list;

    public abstract List<Criteria> load(String query) throws Exception;

    public SearchActivity getSearchActivity() {
        return (SearchActivity) getActivity();
    }

    public InstagramClient getInstagram() {
        return getSearchActivity().getInstagram();
    }


    /**
     * Does nothing here; a subclass can override it.
     */
    public void update() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.search_results, container, false);
        list = (ListView) fragment.findViewById(R.id.list);
        // The adapter is recreated on every view creation, so rows do not survive a view rebuild.
        adapter = new SearchAdapter(getContext(), R.layout.search_result_row);
        list.setAdapter(adapter);
        return fragment;
    }
}
