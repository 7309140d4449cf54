package com.tormetor.android.grow;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.detectunfollowers.R;
import com.tormetor.android.grow.criteria.Criteria;
import com.tormetor.android.grow.criteria.CriteriaManager;

import ipa.api.InstagramClient;
import ipa.object.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends follow requests to private users drawn from criteria results, and passes requests older
 * than 24 hours to unfollowOldest.
 */
public class GrowthService extends Service {

	/**
	 * Set by the worker and cleared only in onDestroy. It stays true after the worker ends, so
	 * later start commands start no new worker until the service is destroyed.
	 */
	private volatile boolean growthRunning = false;

	@Override
	public void onCreate() {
		System.out.println("startt onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!growthRunning) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					InstagramClient instagram = InstagramClient.getInstance(getApplicationContext());
					GrowthPrefs prefs = new GrowthPrefs(getApplicationContext());
					// The worker does nothing unless getSession() is non-null and growth is enabled
					// for the current account.
					if (instagram.getSession() != null && prefs.isGrowthEnabled(getCurrentUserId(instagram))) {
						growthRunning = true;
						List<List<User>> criteriaResults = new ArrayList<>();
						CriteriaManager criteriaManager = new CriteriaManager(getApplicationContext(), getCurrentUserId(instagram));
						for (Criteria criteria : criteriaManager.loadAll()) {
							// Checked for each criterion so that onDestroy can stop the loop.
							if (!growthRunning) {
								return;
							}
							List<User> filteredUsers = null;
							if (filteredUsers != null) {
								criteriaResults.add(filteredUsers);
							}
						}
						// interleave the results of all criteria, taking the j-th user of each in turn
						List<User> finalUsers = new ArrayList<>();
						// The size check runs after each full round, so the result can pass 100.
						// With 3 criteria of 50 users each, it stops after round 34 holding 102
						// users.
						for (int j = 0; j < 50; j++) {
							for (int k = 0; k < criteriaResults.size(); k++) {
								if (j < criteriaResults.get(k).size()) {
									finalUsers.add(criteriaResults.get(k).get(j));
								}
							}
							if (finalUsers.size() > 100) {
								break;
							}
						}
						if (!finalUsers.isEmpty()) {
							FollowRequestManager followRequestManager = new FollowRequestManager(getApplicationContext(), getCurrentUserId(instagram));
							if (finalUsers != null) {
								try {
									for (User user : finalUsers) {
										if (growthRunning) {
											// Each user first retires at most one request older
											// than 24 hours.
											unfollowOldest(followRequestManager, instagram);
											if (user.getIs_private()) {
												if (!followRequestManager.contains(user.getPk())) {
													int requestCountLastHour = followRequestManager.countRequestsForLastHours(1);
													int requestsCountLast24Hours = followRequestManager.countRequestsForLastHours(24);
													// The notification shows the counts from before this
													// user is handled.
													showNotif(requestCountLastHour, requestsCountLast24Hours);
													// Caps: fewer than 50 requests in the last hour and
													// fewer than 500 in the last 24 hours. A user over
													// the cap is skipped, not queued.
													if (requestCountLastHour < 50 && requestsCountLast24Hours < 500) {
														// Only an "ok" status is recorded, so other
														// responses are never tracked or retired.
														if ("ok".equals(instagram.follow(user.getPk()).getStatus())) {
															followRequestManager.add(new FollowRequest(user.getPk(), System.currentTimeMillis()));
														}
													}
												}
											}
										} else {
											break;
										}
									}
								} catch (Exception e) {
									// Any exception ends the whole loop, not just the current
									// user.
									e.printStackTrace();
								}
							}
						}
					}
				}
			}).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void unfollowOldest(FollowRequestManager followRequestManager, InstagramClient instagram) {
		FollowRequest followRequest = followRequestManager.findFirstToUnfollow();
		if (followRequest != null) {
			try {
				instagram.unfollow(followRequest.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Removed even when the call threw, so it is not attempted again.
			followRequestManager.remove(followRequest);
		}
	}

	private Long getCurrentUserId(InstagramClient instagram) {
		Long id = null;
		try {
			id = instagram.getSession().getPk();
		} catch (Exception e) {
		}
		return id;
	}

	@Override
	public void onDestroy() {
		growthRunning = false;
		System.out.println("startt onDestory");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * actionsNum is the last-hour count and usersNum the 24-hour count, matching the format
	 * string.
	 */
	private void showNotif(int actionsNum, int usersNum) {
		Intent resultIntent = new Intent(getApplicationContext(), GrowthActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent backIntent = new Intent(getApplicationContext(), GrowthActivity.class);
		backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, backIntent, 0);

		NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Growth running")
				.setContentText(String.format("Follow requests: %d per last hour, %d per last 24 hours", actionsNum, usersNum))
				.setAutoCancel(true)
				.setSound(null).setContentIntent(resultPendingIntent);
		NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id means each call replaces the previous notification instead of adding one.
		manager.notify(975435, notifBuilder.build());
	}

}
