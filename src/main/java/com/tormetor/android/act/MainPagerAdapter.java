package com.tormetor.android.act;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.detectunfollowers.R;
import com.tormetor.android.tabs.BaseFragment;
import com.tormetor.android.tabs.comment.CommentsFragment;
import com.tormetor.android.tabs.fans.FansFragment;
import com.tormetor.android.tabs.following.FollowingFragment;
import com.tormetor.android.tabs.ghost.GhostFragment;
import com.tormetor.android.tabs.mutual.MutualFragment;
import com.tormetor.android.tabs.recent.RecentFragment;
import com.tormetor.android.tabs.unfollowers.UnfollowersFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private App app;

    public MainPagerAdapter(FragmentManager fm, App app) {
        super(fm);
        this.app = app;
    }

    @Override
    public int getItemPosition(Object object){
        // Treats every page as changed on notifyDataSetChanged, so all pages are rebuilt rather
        // than kept.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int index) {
        BaseFragment res= null;
        // The order here must match getPageTitle and stay within getCount. Any index outside 0 to
        // 6 returns null.
        switch (index) {
            case 0: {
                res = new UnfollowersFragment();
                break;
            }
            case 1: {
                res = new RecentFragment();
                break;
            }
            case 2: {
                res = new MutualFragment();
                break;
            }
            case 3: {
                res = new FansFragment();
                break;
            }
            case 4: {
                res = new GhostFragment();
                break;
            }
            case 5: {
                res = new FollowingFragment();
                break;
            }
            case 6: {
                res = new CommentsFragment();
                break;
            }
        }
        return res;
    }

    public Context getContext() {
        return app.getApplicationContext();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Ghosts and last comments carry no count in their titles.
        return position == 0 ? getContext().getString(R.string.tab_unfollowers)+formatCount(getUnfollowersCount()) :
                position == 1 ? getContext().getString(R.string.tab_recent)+formatCount(getRecentCount()) :
                position == 2 ? getContext().getString(R.string.tab_mutual)+formatCount(getMutualCount()) :
                position == 3 ? getContext().getString(R.string.tab_fans)+formatCount(getFansCount()) :
                position == 4 ? getContext().getString(R.string.tab_ghosts) :
                position == 5 ? getContext().getString(R.string.tab_ifollow)+formatCount(getFollowingCount()) :
                position == 6 ? getContext().getString(R.string.last_comments) : "";
    }

    private String formatCount(int count) {
        // A count of 12 gives " (12)", which is appended to the tab name.
        return " ("+count+")";
    }

    private int getUnfollowersCount() {
        int res;
        try {
            // Any exception counts as 0, including when no sorted users have been loaded yet.
            res = app.getSortedUsers().getUnfollowers().size();
        } catch (Exception e) {
            res = 0;
        }
        return res;
    }

    private int getMutualCount() {
        int res;
        try {
            res = app.getSortedUsers().getMutual().size();
        } catch (Exception e) {
            res = 0;
        }
        return res;
    }

    private int getRecentCount() {
        int res;
        try {
            res = app.getRecentUsers().size();
        } catch (Exception e) {
            res = 0;
        }
        return res;
    }

    private int getFansCount() {
        int res;
        try {
            res = app.getSortedUsers().getFans().size();
        } catch (Exception e) {
            res = 0;
        }
        return res;
    }

    private int getFollowingCount() {
        int res;
        try {
            res = app.getSortedUsers().getFollowing().size();
        } catch (Exception e) {
            res = 0;
        }
        return res;
    }


    @Override
    public int getCount() {
        // Must equal the number of cases in getItem and getPageTitle.
        return 7;
    }
}
