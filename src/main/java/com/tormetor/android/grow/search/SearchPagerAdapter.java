/*
 * Supplies the three search pages to a ViewPager. getItem builds a new user, tag or location
 * fragment for positions 0, 1 and 2, and getPageTitle returns the matching localized tab title,
 * read through the application context.
 */
package com.tormetor.android.grow.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.detectunfollowers.R;
import com.tormetor.android.act.App;

public class SearchPagerAdapter extends FragmentPagerAdapter {
    private App app;

    public SearchPagerAdapter(FragmentManager fm, App app) {
        super(fm);
        this.app = app;
    }

    @Override
    public Fragment getItem(int i) {
        BaseSearchFragment f = null;
        if (i == 0) {
            f = new SearchUsersFragment();
        }
        if (i == 1) {
            f = new SearchTagFragment();
        }
        if (i == 2) {
            f = new SearchLocationFragment();
        }
        return f;
    }

    public int getItemPosition(Object object) {
        return POSITION_NONE;
    } // pages are recreated on every notifyDataSetChanged

    public Context getContext() {
        return app.getApplicationContext();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return getContext().getString(R.string.search_tab_user);
        }
        if (position == 1) {
            return getContext().getString(R.string.search_tab_tag);
        }
        if (position == 2) {
            return getContext().getString(R.string.search_tab_location);
        }
        // Any other position gets an empty title.
        return "";
    }

    /**
     * Must match the branches in getItem and getPageTitle, because a larger count would give the
     * pager a null fragment.
     */
    @Override
    public int getCount() {
        return 3;
    }
}
