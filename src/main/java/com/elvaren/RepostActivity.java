/*
 * Lists saved repost items and, when opened with a "link" extra, downloads that link through
 * RepostManager. onCreate builds the adapter, fills it from repostManager.repostItemList(), and if
 * a link is present shows a blocking spinner and starts RepostManager.download. The success
 * callback refreshes the list and hides the spinner on the UI thread. onResume refills the adapter
 * whenever the activity comes back. showLoading and hideLoading share the progress field, and
 * RepostAdapter also calls them around its video downloads.
 */
package com.elvaren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.detectunfollowers.R;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class RepostActivity extends Activity {
	private ProgressDialog progress;
	private RepostAdapter adapter;
	private RepostManager repostManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		repostManager = new RepostManager(this);
		setContentView(R.layout.repost);
		adapter = new RepostAdapter(this);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		// The list is filled before setTitle so the title count matches the items loaded.
		updateAdapter();
		
		// The count is read once here; items added by the download below do not change the title.
		setTitle("Unfollowers - Repost, Save (" + adapter.getCount() + ")");
		
		YandexMetrica.reportEvent("RepostActivity opened");
		YandexMetrica.reportEvent("RepostActivity size: " + adapter.getCount());
		
		// 3 = interstitial ad type
		Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 3);
		

		
		// get intent
		String link = getIntent().getStringExtra("link");
		if (link != null) {
			showLoading();
			YandexMetrica.reportEvent("RepostActivity link not null");
			
			RepostManager repost = new RepostManager(getApplicationContext());
			// The success path posts its list update with runOnUiThread because adapter changes
			// must happen on the UI thread; onException can call hideLoading directly since that
			// method posts itself.
			repost.download(link, new OnDownload() {

				@Override
				public void onImageDownloaded() {
					YandexMetrica.reportEvent("repost download success");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							updateAdapter();
							hideLoading();
						}
					});
				}

				@Override
				public void onException(Exception e) {
					e.printStackTrace();
					YandexMetrica.reportEvent("repost download error");
					hideLoading();					
				}
			});
			
		} else {
			YandexMetrica.reportEvent("repost activity open link is null");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so on first launch the list is loaded twice; the null
		// check covers a resume before the adapter exists.
		if (adapter != null) {
			updateAdapter();
		}		
	}

	public void showLoading() {
		try {
			// Each call replaces the field, so hideLoading only ever dismisses the most recently
			// shown dialog.
			progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setTitle("Download");
			progress.setMessage("Please wait");
			progress.setIndeterminate(true);
			// The dialog cannot be cancelled by back or outside touches; only hideLoading closes
			// it.
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideLoading() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (progress != null) {
					try {
						if (progress.isShowing()) {
							// This Handler is created inside a UI-thread runnable, so it posts to
							// the main looper; the dismiss is delayed 500 ms and any exception
							// from it is swallowed.
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										progress.dismiss();
									} catch (Exception e) {
									}
								}
							}, 500);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			}
		});
	}
	
	private void toast(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returns null when the page, its image URL or the connection fails; the finally block closes
	 * the stream and disconnects even if decoding throws. It does network I/O on the calling
	 * thread, which Android forbids on the main thread.
	 */
	public Bitmap getBitmapFromURL(Page pageInfo) {
		try {
			if (pageInfo == null) return null;
			String src = pageInfo.getImageUrl();
			if (src == null) return null;
		    URL url = new URL(src);
		    HttpURLConnection connection = (HttpsURLConnection) url.openConnection();
		    connection.setDoInput(true);
		    connection.connect();
		    InputStream input = connection.getInputStream();
		    try {
		    	return BitmapFactory.decodeStream(input);
		    } finally {
		    	input.close();
		    	connection.disconnect();
		    }
		} catch (IOException e) {
			e.printStackTrace();
		    return null;
		}		
	}
	private void updateAdapter() {
		// Swaps in a fresh list from RepostManager; notifyDataSetChanged makes the ListView redraw
		// from it.
		adapter.setItems(repostManager.repostItemList());
		adapter.notifyDataSetChanged();
	}	
	
	/**
	 * Returns the first item's text only when the clip is described as text/plain, otherwise null.
	 */
	private String getTextFromClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clipboard.hasPrimaryClip()) {
			ClipData cd = clipboard.getPrimaryClip();
			if (cd.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				ClipData.Item item = cd.getItemAt(0);
				return item.getText().toString();
			}
		}
		return null;
	}	
	
	/**
	 * Returns the clipboard text only when InstaUtils.isInstagramURL accepts it, otherwise null.
	 */
	private String getIntaLinkFromClip() {
		String clip = getTextFromClipboard();
		if (!InstaUtils.isInstagramURL(clip)) {
			return null;
		}
		return clip;
	}	
}
