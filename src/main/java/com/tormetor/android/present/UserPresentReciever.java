package com.tormetor.android.present;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.detectunfollowers.R;
import com.tormetor.android.act.AppPrefs;
import com.tormetor.android.act.MainActivity;
import com.elvaren.ClipboardMonitorService;
import com.yandex.metrica.YandexMetrica;

import java.util.Calendar;

/**
 * On each broadcast, posts at most one reminder per two-day period, then starts the clipboard
 * service.
 */
public class UserPresentReciever extends BroadcastReceiver {

    private static final long PERIOD = DateUtils.DAY_IN_MILLIS * 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppPrefs prefs = new AppPrefs(context);

            // The time is stored before the notification is built, so if a later step throws, the
            // next reminder still waits a full period.
            if (System.currentTimeMillis() - prefs.getLastNotifTime() > PERIOD) {
                YandexMetrica.reportEvent("time to check notification");
                prefs.setLastNotifTime(System.currentTimeMillis());

                Intent activityIntent = new Intent(context, MainActivity.class);
                activityIntent.putExtra("fromNotification", "true");
                activityIntent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent clear = new Intent(context, MainActivity.class);
                clear.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Tapping opens the clear intent; CLEAR_TOP with SINGLE_TOP reuses a MainActivity
                // already on the stack instead of stacking a new one.
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        0, clear, 0);

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(context.getString(R.string.application_name))
                                .setContentText("Time to check unfollowers!")
                                .setAutoCancel(true)
                                .setSound(null)
                                .setContentIntent(contentIntent);

                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Fixed id 0 replaces any earlier reminder instead of adding another.
                mNotificationManager.notify(0, mBuilder.build());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so the service starts on every broadcast, even when the notification
        // step throws or no reminder is due.
        context.startService(new Intent(context, ClipboardMonitorService.class));
    }

    private static String getReminingTime() {
        return (String) DateFormat.format("hh:mm aaa", Calendar.getInstance().getTime());
    }
}
