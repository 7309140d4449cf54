/*
 * Base for tab fragments that show users through a BaseFollowersAdapter and offer batch unfollow
 * from the top or bottom of that list. Subclasses assign adapter and list, and
 * initUnfollowControls binds the buttons. A confirmed press runs unfollowAll, whose worker thread
 * asks a NextForUnfollow for an index, calls the client synchronously and posts progress and list
 * updates to the UI thread. A batch stops after PARTION_SIZE users, on cancel, on a non-ok status,
 * when no candidate is left, or on an exception. runOnUiThread and toast do nothing once the
 * fragment has no activity.
 */
package com.tormetor.android.tabs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.detectunfollowers.R;
import com.tormetor.android.FavoriteManager;
import com.tormetor.android.act.App;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.act.BaseActivity;
import com.tormetor.android.act.AppPrefs;
import com.tormetor.android.history.HistoryActivity;
import com.yandex.metrica.YandexMetrica;

import ipa.api.ChallengeException;
import ipa.api.InstagramClient;
import ipa.object.Response;
import ipa.object.User;

public abstract class BaseFragment extends Fragment {

	/**
	 * Reset at the start of each batch, set by the Cancel button, and read by the worker before
	 * each user.
	 */
	protected boolean unfollowingCanceled;

	/**
	 * Upper bound per batch: with 35 rows a batch stops after 20, with 7 rows after 7.
	 */
	public static final int PARTION_SIZE = 20;
	
	protected ListView list;
	
	protected BaseFollowersAdapter adapter;

	/**
	 * Does nothing until a subclass has assigned the adapter.
	 */
	public void update() {
		if(adapter!=null){
		adapter.notifyDataSetChanged();
		}
	}

	public FavoriteManager getFavoriteManager() {
		return getApp().getFavoriteManager();
	}

	public void openFeedback() {
		getMainActivity().openFeedback();
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	/**
	 * Same check as the adapter's showAd; returns whether an ad was shown.
	 */
	public boolean showAd() {
		if (new AppPrefs(getContext()).isAdsEnabled() && Appodeal.isLoaded(3)) {
			Appodeal.show(getActivity(), 3);
			return true;
		}
		return false;
	}

	/**
	 * Interruption is logged and swallowed.
	 */
	public void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts only while attached; updates from a worker after the fragment detaches are dropped.
	 */
	public void runOnUiThread(Runnable runnable) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}

	public App getApp() {
		return (App) getActivity().getApplication();
	}

	public void toast(String message) {
		if (getActivity() != null) {
			((BaseActivity) getActivity()).toast(message);
		}
	}

	public InstagramClient getInstagram() {
		return getApp().getInstagram();
	}

	/**
	 * Static count of successful batch unfollows across all fragments for the process lifetime. It
	 * is never reset here, so once it reaches 80 the tip toast appears at every batch start.
	 */
	private static int unfollowed = 0;

	private void pleaseUseRefreshButton() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		dialogBuilder.setTitle("Refresh please");
		dialogBuilder.setIcon(R.drawable.ic_action_refresh);
		dialogBuilder.setMessage("Please use refresh button");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
					}
				});
		dialogBuilder.show();
	}

	/**
	 * Returns the adapter index of the next user to unfollow, or null when none is left; called on
	 * the worker thread.
	 */
	public interface NextForUnfollow {
		Integer next();
	}

	/**
	 * Builds dialogs, so it must be called on the UI thread. With no sorted users loaded it only
	 * shows the refresh hint and starts no batch.
	 */
	protected void unfollowAll(final NextForUnfollow source) {

		YandexMetrica.reportEvent("unfollowAll pressed");
		if (getApp().getSortedUsers() == null) {
			YandexMetrica.reportEvent("unfollowAll: no followers");
			pleaseUseRefreshButton();
		} else {
			unfollowingCanceled = false;
			if (unfollowed >= 80) {
				toast("Tip: Don't unfollow more than 100-200 people per hour, 1000 per day");
			}
			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.setTitle("Unfollowing");
			progressDialog.setMessage("Please wait");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			// Back key and outside touch do not close the dialog. This button sets the flag, and
			// the worker sees it before the next user, so a request already in flight still
			// completes.
			progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							unfollowingCanceled = true;
						}
					});
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Fixed when the batch starts; later changes to the row count do not move the bound.
			final int currentPartionSize = Math.min(PARTION_SIZE,
					adapter.getCount());
			progressDialog.setMax(currentPartionSize);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					int counter = 0;
					while (counter < currentPartionSize && !unfollowingCanceled) {

						try {
							// Recomputed from the adapter's current list every step; null means no
							// non-whitelisted user is left and ends the batch normally.
							final Integer next = source.next();
							if (next != null) {

								final User user = adapter.getUsers().get(next);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.setMessage("Unfollow: "
												+ user.getUsername());
									}
								});

								// Blocking network call on the worker thread.
								Response response = getInstagram().unfollow(
										user.getPk());

								// Captured for the UI runnable before counter moves on.
								final int progress = counter + 1;
								// On "ok", history and the static counter are updated on the
								// worker; list removal, progress and redraw are posted to the UI
								// thread.
								if ("ok".equals(response.getStatus())) {
									getMainActivity().addToHistory(user);
									unfollowed++;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Sorted users may have been cleared by the time this
											// runs, hence the check.
											if (getApp().getSortedUsers() != null) {
												getApp().getSortedUsers()
														.unfollow(user);
											}
											progressDialog.setProgress(progress);
											adapter.notifyDataSetChanged();
											updateAdapter();
										}
									});
								} else {
									// A non-ok status shows a toast and ends the batch: the user
									// stays first in line, so going on would only retry them.
									toast(getString(R.string.try_later));
									break;
								}

							} else {
								break;
							}
							counter++;
							// Only successful steps reach here: the step counts toward the batch,
							// then 150 ms pass before the next request.
							Thread.sleep(150);
						} catch (ChallengeException e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoading(progressDialog);
									getMainActivity().handleLoginRequired();
								}
							});
							return;
						} catch (final Exception e) {
							YandexMetrica.reportEvent("unfollowError " + e.getMessage());
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									toast(getString(R.string.try_later) + ": "
											+ e.getMessage());
									hideLoading(progressDialog);
									updateAdapter();
								}
							});
							return;
						}

					}

					// Reached when the bound is hit, on cancel, when no candidate is left, or
					// after a non-ok status.
					endUnfollowProcess(progressDialog);
				}

			}).start();
		}
	}

	/**
	 * First non-whitelisted index from the top: rows [whitelisted, a, b] give 1. Returns null when
	 * the list is empty or every user is whitelisted.
	 */
	public Integer nextForUnfollowFromTop() {
		for (int i = 0; i < adapter.getCount(); i++) {
			User user = adapter.getUsers().get(i);
			if (!getFavoriteManager().isFavorite(user.getPk())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Same scan from the bottom: rows [a, whitelisted] give 0.
	 */
	public Integer nextForUnfollowFromBottom() {
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			User user = adapter.getUsers().get(i);
			if (!getFavoriteManager().isFavorite(user.getPk())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * On the UI thread: redraw, close the dialog and refresh pages; 500 ms later a separate thread
	 * posts the ad attempt.
	 */
	private void endUnfollowProcess(final ProgressDialog progressDialog) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				hideLoading(progressDialog);
				updateAdapter();

				new Thread(new Runnable() {
					@Override
					public void run() {
						sleep(500);
						runOnUiThread(new Runnable() {
							public void run() {
								showAd();
							}
						});
					}
				}).start();

			}
		});
	}

	/**
	 * Dismisses, then cancels; exceptions are ignored, for example when the window is already
	 * gone.
	 */
	protected void hideLoading(ProgressDialog progressDialog) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog.cancel();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing when the fragment has no activity.
	 */
	public void updateAdapter() {
		if (getMainActivity() != null) {
			getMainActivity().notifyPagesChanged();
		}
	}

	public interface ConfirmUnfollowListener {
		public void onConfirm();
	}

	/**
	 * Both buttons record analytics; only the positive one runs the listener.
	 */
	public void showConfirmUnfollowDialog(
			final ConfirmUnfollowListener listener) {

		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.confirm_unfollow_title))
				.setMessage(getString(R.string.confirm_unfollow_message))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								YandexMetrica.reportEvent("confirmUnfollowDialog.yes pressed");
								listener.onConfirm();
							}

						}).setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								YandexMetrica.reportEvent("confirmUnfollowDialog.no pressed");
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * rootView must contain the top, bottom and history controls, since each lookup is used
	 * without a null check. Both unfollow buttons confirm first and differ only in which end they
	 * pick from.
	 */
	protected void initUnfollowControls(View rootView) {
		((Button) rootView.findViewById(R.id.unfollow_from_top))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showConfirmUnfollowDialog(new ConfirmUnfollowListener() {

							@Override
							public void onConfirm() {
								unfollowAll(new NextForUnfollow() {

									@Override
									public Integer next() {
										return nextForUnfollowFromTop();
									}
								});
							}
						});

					}
				});
		((Button) rootView.findViewById(R.id.unfollow_from_bottom))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showConfirmUnfollowDialog(new ConfirmUnfollowListener() {

							@Override
							public void onConfirm() {
								unfollowAll(new NextForUnfollow() {

									@Override
									public Integer next() {
										return nextForUnfollowFromBottom();
									}
								});
							}
						});

					}
				});
		
		((ImageButton) rootView.findViewById(R.id.history))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				YandexMetrica.reportEvent("history button pressed");
				// History opens with no transition animation.
				Intent i= new Intent( getContext(),  HistoryActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			}
		});
	}

	/**
	 * The list is redrawn on every search, so an old highlight goes; it moves only when a match
	 * is found.
	 */
	public void search() {
		if (adapter != null) {
			Integer position = adapter.search();
			adapter.notifyDataSetChanged();
			if (position != null) {
				list.setSelection(position);
			}
		}

	}

}
