package com.tormetor.android.present;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import com.elvaren.ClipboardMonitorService;
import com.tormetor.android.AppTest;
import com.tormetor.android.act.AppPrefs;
import com.tormetor.android.act.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

public class ReminderTest extends AppTest {

    @Test
    public void unlockingRemindsOnceTwoDaysHavePassed() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        AppPrefs prefs = new AppPrefs(app);
        shadowApp.clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        assertEquals(ClipboardMonitorService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        prefs.setLastNotifTime(System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = notifications.getNotification(0);
        assertEquals("Time to check unfollowers!", shadowOf(reminder).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }
}
