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

/**
 * Pager for the seven main tabs; positions 0–6 must stay in step across getItem, getPageTitle and
 * getCount.
 */
public class MainAdapter extends FragmentPagerAdapter {

	private App app;

	public MainAdapter(FragmentManager fragmentManager, App app) {
		super(fragmentManager);
		this.app = app;
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged treat every page as changed, so tab titles and
	 * their counts are refreshed.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0–6 returns null.
		BaseFragment f = null;
		switch (position) {
		case 0:
			f = new UnfollowersFragment();
			break;
		case 1:
			f = new RecentFragment();
			break;
		case 2:
			f = new MutualFragment();
			break;
		case 3:
			f = new FansFragment();
			break;
		case 4:
			f = new FollowingFragment();
			break;
		case 5:
			f = new GhostFragment();
			break;
		case 6:
			f = new CommentsFragment();
			break;
		}
		return f;
	}

	public Context getContext() {
		return app.getApplicationContext();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Out-of-range positions get an empty title, and the ghost and comments tabs show no
		// count.
		String title = "";
		if (position == 0) {
			title = getContext().getString(R.string.tab_unfollowers) + createCountString(sizeUnfollowers());
		} else if (position == 1) {
			title = getContext().getString(R.string.tab_recent) + createCountString(sizeRecent());
		} else if (position == 2) {
			title = getContext().getString(R.string.tab_mutual) + createCountString(sizeMutual());
		} else if (position == 3) {
			title = getContext().getString(R.string.tab_fans) + createCountString(sizeFans());
		} else if (position == 4) {
			title = getContext().getString(R.string.tab_ifollow) + createCountString(sizeFollowing());
		} else if (position == 5) {
			title = getContext().getString(R.string.tab_ghosts);
		} else if (position == 6) {
			title = getContext().getString(R.string.last_comments);
		}

		return title;
	}

	/**
	 * For example, 12 becomes " (12)", appended after the tab name.
	 */
	private String createCountString(int count) {
		return " (" + count + ")";
	}

	/**
	 * Any exception while reading the list yields 0, so a title is still built when the data is
	 * unavailable. The other size methods do the same.
	 */
	private int sizeUnfollowers() {
		int size = 0;
		try {
			size = this.app.getSortedUsers().getUnfollowers().size();
		} catch (Exception e) {
		}
		return size;
	}

	private int sizeMutual() {
		int size = 0;
		try {
			size = this.app.getSortedUsers().getMutual().size();
		} catch (Exception e) {
		}
		return size;
	}

	private int sizeRecent() {
		int size = 0;
		try {
			size = this.app.getRecentUsers().size();
		} catch (Exception e) {
		}
		return size;
	}

	private int sizeFans() {
		int size = 0;
		try {
			size = this.app.getSortedUsers().getFans().size();
		} catch (Exception e) {
		}
		return size;
	}

	private int sizeFollowing() {
		int size = 0;
		try {
			size = this.app.getSortedUsers().getFollowing().size();
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * Must equal the number of cases handled in getItem and getPageTitle.
	 */
	@Override
	public int getCount() {
		return 7;
	}

}
