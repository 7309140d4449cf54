/*
 * Shows the search screen by inflating the pager layout and filling the pager with pages from
 * SearchPagerAdapter.
 */
package com.tormetor.android.grow.search;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.detectunfollowers.R;
import com.tormetor.android.act.BaseActivity;

/**
 * Growth search: users, tags and locations, one tab each.
 */
public class SearchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_pager);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter works with the support fragment manager and the app object.
        pager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager(), getApp()));
    }
}
