/*
 * Adds pull-to-refresh and an empty-content tip to the base fragment. initRefresh wires the swipe
 * layout to refreshPressed and finds the tip view; updateTip shows the tip only while
 * isContentEmpty is true. initRefresh must run before updateTip, which otherwise finds no tip
 * view. endLoad lets loading work finish from any thread.
 */
package com.tormetor.android.tabs;

import android.app.ProgressDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.detectunfollowers.R;

public abstract class BaseRefreshFragment extends BaseFragment {
	
	protected boolean loadCanceled;

	private View tip;
	
	public abstract void updateTipAndAdapter();

	/**
	 * @return true if the content of tab is empty
	 */
	public abstract boolean isContentEmpty();

	public abstract void refreshPressed();


	protected void initRefresh(View rootView) {
		final SwipeRefreshLayout swipe= (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The swipe indicator is cleared at once; refreshPressed in the subclass is left
				// to show its own progress.
				swipe.setRefreshing(false);
				refreshPressed();				
			}
		});
	
		tip = rootView.findViewById(R.id.swipe_tip);
	}
	
	
	public void updateTip() {
		if (isContentEmpty()) {
			tip.setVisibility(View.VISIBLE);
		} else {
			tip.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Callable from any thread, because it posts to the UI thread; the post is dropped if the
	 * fragment is detached. The tip and adapter are updated before the dialog closes.
	 */
	protected void endLoad(final ProgressDialog progressDialog) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateTipAndAdapter();				
				hideLoading(progressDialog);				
			}
		});
	}

}
