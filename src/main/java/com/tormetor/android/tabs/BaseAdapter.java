/*
 * Shared row actions for adapters that list users: a subclass maps a clicked view to a User
 * through getSelectedRow, and this class opens that user's page or unfollows them. A single
 * unfollow enters through unfollow, which counts presses in a counter shared by every adapter and
 * may divert to feedback or an ad. Otherwise unfollowAsync shows a blocking spinner and calls the
 * client asynchronously. On success it records history, removes the user from the sorted users and
 * refreshes all pages. The activity field must be assigned before any of this runs, since nearly
 * every method goes through it.
 */
package com.tormetor.android.tabs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.act.AppPrefs;
import com.elvaren.InstaUtils;
import com.yandex.metrica.YandexMetrica;

import ipa.callback.ResponseCallback;
import ipa.object.Response;
import ipa.object.User;

public abstract class BaseAdapter extends ArrayAdapter<String> {

	/**
	 * Not set by the constructor, so it stays null until assigned from outside; dialogs, toasts,
	 * analytics-driven flows and client calls all go through it.
	 */
	public MainActivity activity;

	/**
	 * Static, so presses from every adapter instance add up for the life of the process; unfollow
	 * uses it to schedule feedback and ad prompts.
	 */
	protected static int unfollowPressedCount = 0;
	
	/**
	 * Holds only the latest dialog: showLoading replaces the reference, so hideLoading can dismiss
	 * only the most recent one.
	 */
	protected ProgressDialog progress;

	public BaseAdapter(Context context, int itemLayoutId) {
		super(context, itemLayoutId);
	}

	static public class RowViewHolder {

		public View rootView;
		public TextView username;
		public TextView fullname;
		public ImageView userPicture;
		public Button unfollow;
		public Button follow;
		public ImageButton removeFollower;
		public ImageView favorite;

	}

	/**
	 * Any exception, such as sorted users not yet loaded, is treated as not following.
	 */
	protected boolean isFollowing(User user) {
		try {
			return activity.getApp().getSortedUsers().isFollowing(user);
		} catch (Exception e) {
		}
		return false;
	}
	
	
	public void showLoading() {
		showLoading("Unfollowing");
	}

	/**
	 * Not cancelable by back key or outside touch, so the spinner stays until hideLoading runs; a
	 * failure to build or show it is only logged.
	 */
	public void showLoading(String title) {
		try {
			progress = new ProgressDialog(activity);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setTitle(title);
			progress.setMessage("Please wait...");
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no dialog was ever created or it is already closed.
	 */
	public void hideLoading() {
		if (progress != null) {
			try {
				if (progress.isShowing()) {
					progress.dismiss();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void connectionErrorAlert() {
		try {
			android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
					activity);
			dialogBuilder.setTitle("Connection problem");
			dialogBuilder.setCancelable(false);
			dialogBuilder.setMessage(activity
					.getString(R.string.connection_problem_message));
			dialogBuilder.setPositiveButton(
					activity.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {

						// The OK button only records an analytics event; the dialog closes through
						// the builder's default button behaviour.
						public void onClick(DialogInterface dialog, int id) {
							YandexMetrica.reportEvent("connection_error_single_unfollow_pressed");
						}
					});
			dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			dialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openInstagramPage(View view) {
		YandexMetrica.reportEvent("open instagram page");
		User user = getSelectedRow(view);
		// A click whose view has no resolvable row does nothing beyond the analytics event.
		if (user != null) {
			InstaUtils.openUserPage(activity, user);
		}
	}

	/**
	 * Worked schedule: presses 3, 10 and 20 try an ad first. Press 15 opens feedback while the
	 * rate prompt has been shown fewer than 1 time; otherwise it unfollows directly. Press 30
	 * opens feedback, or once rated, tries an ad. When feedback opens or an ad is shown, no
	 * unfollow is sent for that press, so the user has to press again.
	 */
	public void unfollow(View view) {
		YandexMetrica.reportEvent("unfollow single pressed");
		unfollowPressedCount++;
		AppPrefs prefs = new AppPrefs(activity);
		if (unfollowPressedCount % 15 == 0 && prefs.getRateShowTimes()< 1){
			YandexMetrica.reportEvent("openFeedback");
			activity.openFeedback();
		} else 	if (unfollowPressedCount == 3 || unfollowPressedCount % 10 == 0) {
			if (!activity.showAd()) {
				unfollowAsync(view);
			}
		}else
		{
			unfollowAsync(view);
		}
	}

	/**
	 * Common failure path for the asynchronous callback: closes the spinner, then shows a retry
	 * toast built with the connection-problem text.
	 */
	protected void processException() {
		hideLoading();
		activity.toast("Try again later or "
				+ getContext().getString(R.string.connection_problem_message));
	}

	/**
	 * The user is resolved before the spinner is shown, so a null row means no spinner and no
	 * request. Each callback path closes the spinner: directly, or through processException.
	 */
	public void unfollowAsync(View view) {

		final  User user = getSelectedRow(view);
		if (user != null) {
			showLoading();
			activity.getInstagram().unfollowAsync(activity, user.getPk(),new ResponseCallback() {
				
				@Override
				public void loginRequired() {
					hideLoading();
					activity.handleLoginRequired();
				}
				
				@Override
				public void connectionException() {
					hideLoading();
					connectionErrorAlert();
				}
				
				@Override
				public void feedbackException(Exception e) {
					// Routed through exception, so feedback failures get the same toast as other
					// errors.
					exception(e);
				}
				
				@Override
				public void exception(Exception e) {
					processException();
				}
				
				@Override
				public void onResult(Response result) {
					hideLoading();
					// Only the status "ok" counts as success. History is recorded before the
					// sorted users change, and pages are notified last so they redraw without the
					// user. A null result or any other status goes to showError.
					if (result != null && "ok".equals(result.getStatus() )) {
						activity.addToHistory(user);
						activity.getSortedUsers().unfollow(user);
						YandexMetrica.reportEvent("unfollow ok");
						activity.notifyPagesChanged();
					} else {
						showError(result);
					}
				}
			});
		}
	}

	protected void showError(Response response) {
		// Falls back to a fixed placeholder when the response or its message is null, so the
		// analytics event and the contains check below never see null.
		String message = response != null && response.getMessage() != null ? response.getMessage() : "23";
		YandexMetrica.reportEvent("unfollow error: " + message);
		activity.toast(activity
				.getString(R.string.try_later));
		// Besides the toast, a checkpoint message also opens the other app through the activity.
		if (message.contains("checkpoint")) {
			YandexMetrica.reportEvent("openInsta trigger: checkpoint");
			activity.openInsta();
		}
	}

	/**
	 * Overload without a response: toast only, no analytics and no checkpoint handling.
	 */
	public void showError() {
		activity.toast(activity.getString(R.string.try_later));
	}

	/**
	 * The username is formatted into the confirmation text. Only the positive button calls the
	 * listener; cancel just closes the dialog.
	 */
	public void showConfirmRemoveDialog(String username, final ConfirmRemoveListener listener) {
		new android.support.v7.app.AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.remove_follower_confirm_title))
		.setMessage(
				activity.getString(R.string.remove_follower_confirm_text, username))
		.setPositiveButton(activity.getString(R.string.remove),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						listener.onConfirm();
					}

				}).setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public interface ConfirmRemoveListener {
		public void onConfirm();
	}

	/**
	 * Subclasses turn a clicked view into its user and return null when none applies; every caller
	 * here skips the action on null.
	 */
	public abstract User getSelectedRow(View view);

	public String getSearchQuery() {
		return activity.getSearchQuery();
	}

}
