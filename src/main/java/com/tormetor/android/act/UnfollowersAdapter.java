/*
 * Shows the activity's user list as rows with a picture, names and an unfollow button, and turns
 * button taps into asynchronous unfollow requests. Each clickable view carries its row position in
 * its tag, and the click handlers look the user up in activity.getUsers() at click time. Every tap
 * on unfollow raises a counter that can send the tap to feedback or an ad instead. A successful
 * response removes the user from the shared list and refreshes the rows and the title, while a
 * failure reports the message and opens the profile.
 */
package com.tormetor.android.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.detectunfollowers.R;
import com.dallalin.android.act.AnimateImagesAdapter;
import com.yandex.metrica.YandexMetrica;

import ipa.a.b;
import ipa.object.Response;
import ipa.object.User;

public class UnfollowersAdapter extends AnimateImagesAdapter {
	/**
	 * 86,400,000 ms, which fits in an int.
	 */
	public static final int PERIOD_24H = 1000 * 60 * 60 * 24; //24hour;
	private static final int MAX_UNFOLLOW = 100;

	private final MainActivity activity;

	/**
	 * Counts taps for this adapter instance only; it is not persisted, so it starts again at 0
	 * whenever a new adapter is built.
	 */
	private int unfollowPressedCount = 0;
	/**
	 * Keeps the last dialog shown so hideLoading can dismiss it.
	 */
	private ProgressDialog progress;

	public UnfollowersAdapter(MainActivity activity) {
		super(activity, R.layout.row_unfollower);
		this.activity = activity;
	}

	public void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View v = convertView;

		// Listeners are attached only when a row is inflated. They read the position from the
		// view's tag, so a recycled row still acts on whichever user it currently shows.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_unfollower, parent, false);
			holder = new ViewHolder();
			holder.rootView = (LinearLayout) v.findViewById(R.id.non_follower_root_row);
			holder.username = (TextView) v.findViewById(R.id.username);
			holder.fullname = (TextView) v.findViewById(R.id.fullname);
			holder.userPicture = (ImageView) v.findViewById(R.id.user_picture);
			holder.unfollow = (Button) v.findViewById(R.id.unfollow);

			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openInstagramPage(v);
				}
			});

			holder.unfollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unfollow(v);
				}
			});

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final User user = getRowByPosition(position);

		holder.username.setText("@" + user.getUsername());
		holder.fullname.setText(user.getFull_name());

		imageLoader.displayImage(user.getProfile_pic_url(), holder.userPicture, animate);

		// The tags are rewritten on every bind so recycled views point to their new position.
		holder.rootView.setTag(position);
		holder.unfollow.setTag(position);
		return v;
	}

	private void unfollow(View v) {
		unfollowPressedCount++;

		Prefs prefs = new Prefs(activity);
		// Taps 40 and 80 open feedback while the stored rate count is below 1; taps 11, 22 and 33
		// try an ad and unfollow only if showAd() returns false. On tap 440, a multiple of both
		// numbers, feedback wins unless the rate count is already 1 or more. A tap that opens
		// feedback, or that shows an ad, sends no unfollow request.
		if (unfollowPressedCount % 40 == 0 && prefs.getRatePressedTimes() < 1) {
			YandexMetrica.reportEvent("openFeedback");
			activity.openFeedback();
		} else if (unfollowPressedCount % 11 == 0) {
			if (!activity.showAd()) {
				unfollowAsync(v);
			}
		} else {
			unfollowAsync(v);
		}
	}

	private void unfollowAsync(final View v) {
		final User user = getSelectedRow(v);
		if (user != null) {
			showLoading();
			// The user object is resolved before the request, so the callback removes it from the
			// list by object rather than by index.
			activity.getInstagram().unfollowAsync(activity, user.getPk(), new b() {
				@Override
				public void onResult(Response response) {
					hideLoading();

					if (response != null && "ok".equals(response.getStatus())) {
						activity.getUsers().remove(user);
						UnfollowersAdapter.this.notifyDataSetChanged();
						YandexMetrica.reportEvent("unfollow ok");
						activity.updateTitle();
					} else {
						// Used when the response is null or carries no message.
						String msg = "23";
						if (response != null && response.getMessage() != null) {
							msg = response.getMessage();
						}
						YandexMetrica.reportEvent("unfollow error: " + msg);
						activity.toast("Unfollow error: " + msg);

						// Opens the profile so the unfollow can be done in the Instagram app
						// instead.
						openInstagramPage(v);
						activity.toast("Advice: make pause and unfollow later(2-5h later)");
					}
				}
			});
		}
	}

	public void showLoading() {
		try {
			// Each call builds a new dialog and replaces the stored reference; any exception while
			// showing it is printed and ignored.
			progress = new ProgressDialog(activity);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setTitle("Unfollowing");
			progress.setMessage("Please wait...");
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);

			progress.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

	private void openInstagramPage(View v) {
		YandexMetrica.reportEvent("open instagram page");

		final User user = getSelectedRow(v);
		if (user != null) {
			openUserPage(user);
		}
	}

	private User getSelectedRow(View v) {
		User user = null;
		try {
			// A missing tag or an out-of-range position throws here, which is caught, and null is
			// returned so callers do nothing.
			final int position = (Integer) v.getTag();
			user = activity.getUsers().get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	private void openUserPage(User user) {
		Uri uri = Uri.parse("http://instagram.com/_u/" + user.getUsername());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// Limits the intent to the Instagram app; if it is not installed, startActivity throws,
		// and the catch shows a toast.
		i.setPackage("com.instagram.android");
		try {
			activity.startActivity(i);
		} catch (Exception e) {
			toast("Please install Instagram application");
		}
	}

	private User getRowByPosition(int i) {
		return activity.getUsers().get(i);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return activity.getUsers() == null ? 0 : activity.getUsers().size();
	}

	static class ViewHolder {
		LinearLayout rootView;
		TextView username;
		TextView fullname;
		ImageView userPicture;
		Button unfollow;
	}
}
