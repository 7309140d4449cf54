package com.tormetor.android.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Binder;
import android.os.Looper;
import android.widget.Button;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class RemoveAdsTest extends AppTest {

    @Test
    public void unpaidBillingKeepsTheAdsAndFeedbackOpensTheStore() {
        // the store app is there: the billing service binds (and answers unpaid)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.billingService != null);

        activity.showRemoveAdsDialog();
        AlertDialog offer = alert(activity.getString(R.string.remove_ads_title));
        Button yes = offer.getButton(DialogInterface.BUTTON_POSITIVE);
        if (!yes.getText().toString().equals(activity.getString(android.R.string.yes))) {
            yes = offer.getButton(DialogInterface.BUTTON_NEGATIVE);
        }
        yes.performClick();
        waitFor(() -> ShadowLog.getLogsForTag("YandexMetrica").stream().anyMatch(l -> l.msg.equals("removeAddDialog yes")));
        assertTrue(new AppPrefs(activity).isAdsEnabled());

        activity.openFeedback();
        alert(activity.getString(R.string.important)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.detectunfollowers", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, new AppPrefs(activity).getRateShowTimes());
    }
}
