/*
 * Watches the clipboard while the service is alive and, when the first clip item reads as text
 * that InstaUtils.isInstagramURL accepts, hands that link to RepostActivity. onCreate registers
 * the listener field and onDestroy removes that same instance, so the two calls must stay paired.
 * Each clipboard change runs performClipboardCheck, which reports analytics events and passes a
 * matching link to showNotif. showNotif either posts a notification whose tap opens RepostActivity
 * with the link in the "link" extra, or, when notifications are disabled, starts the activity at
 * once.
 */
package com.elvaren;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.detectunfollowers.R;
import com.yandex.metrica.YandexMetrica;

public class ClipboardMonitorService extends Service {

	@Override
	public void onCreate() {

		((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(listener);
	}

	@Override
	public void onDestroy() {
		((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(listener);
		super.onDestroy();
	}

	private final String tag = "[[ClipboardWatcherService]] ";

	/**
	 * Field initializers run during construction, so this listener already exists when onCreate
	 * registers it.
	 */
	private ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {

		@Override
		public void onPrimaryClipChanged() {

			performClipboardCheck();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the start
		// intent itself is never read.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}
	
	private void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	private void performClipboardCheck() {
		YandexMetrica.reportEvent("repost clipboard changed");
		
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Any exception in the check is caught and reported below, so a bad clip cannot escape the
		// listener callback.
		try {
			if (clipboard.hasPrimaryClip()) {
				ClipData clip = clipboard.getPrimaryClip();
				if (clip.getItemCount() > 0) {				
				
					// coerceToText also turns URI or intent items into text; only the first item
					// of a clip is examined.
					CharSequence text = clip.getItemAt(0).coerceToText(this);
					if (text != null && InstaUtils.isInstagramURL(text.toString())) {
						YandexMetrica.reportEvent("repost clipboard is instagram url");
						showNotif(text.toString());
					}
				}
			}
		} catch (Exception ex) {
			YandexMetrica.reportError("repost clipboard exception: ", ex);
			ex.printStackTrace();
		}
	}

	private void showNotif(String url) {
		Intent intent = createIntentRepostActivity(url);
		
		// With notifications turned off there is nowhere to post one, so the activity opens
		// straight away instead.
		if (!NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
			YandexMetrica.reportEvent("repost notif disabled");
			startActivity(intent);
			return ;
		}
		
		YandexMetrica.reportEvent("repost notif enabled");
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
			    .setContentTitle("Unfollowers - Repost, save")
			    .setContentText("1 new SHARE URL added")
			    .setDefaults(Notification.DEFAULT_SOUND)
			    .setStyle(new NotificationCompat.BigTextStyle()
			            .bigText("1 new SHARE URL added"))
			    .setPriority(Notification.PRIORITY_MAX)
			    .setAutoCancel(true);		
		
		
		intent.putExtra("link", url);
		// Request code 0 with FLAG_UPDATE_CURRENT means a newer link replaces the extras of the
		// existing PendingIntent, and the fixed notify id below replaces the shown notification,
		// so at most one link notification is visible at a time.
		builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		notificationManager.notify(59340, builder.build());
	}
	
	@NonNull
	private Intent createIntentRepostActivity(String url) {
		Intent intent = new Intent(getApplicationContext(), RepostActivity.class);
		Bundle b = new Bundle();
		b.putString("link", url);
		intent.putExtras(b);
		// NEW_TASK is required because this intent is started from a Service context rather than
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
