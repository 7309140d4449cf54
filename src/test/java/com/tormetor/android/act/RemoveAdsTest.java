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
import com.tormetor.android.tabs.unfollowers.UnfollowersFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class RemoveAdsTest extends AppTest {

    @Test
    public void theFirstInterstitialOffersAdRemovalUnpaidBillingKeepsTheAdsAndFeedbackOpensTheStore() throws Exception {
        // the store app is there: the billing service binds (and answers unpaid)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        waitFor(() -> activity.billingService != null);
        for (int left = 2; left >= 1; left--) {
            int expected = left;
            row(tab(activity, UnfollowersFragment.class), 0).findViewById(R.id.unfollow).performClick();
            waitFor(() -> activity.getSortedUsers().getUnfollowers().size() == expected);
        }

        // the third press shows the interstitial instead of unfollowing, and the offer follows
        row(tab(activity, UnfollowersFragment.class), 0).findViewById(R.id.unfollow).performClick();
        AlertDialog offer = alert(activity.getString(R.string.remove_ads_title));
        Button yes = offer.getButton(DialogInterface.BUTTON_POSITIVE);
        if (!yes.getText().toString().equals(activity.getString(android.R.string.yes))) {
            yes = offer.getButton(DialogInterface.BUTTON_NEGATIVE);
        }
        yes.performClick();
        waitFor(() -> ShadowLog.getLogsForTag("YandexMetrica").stream().anyMatch(l -> l.msg.equals("removeAddDialog yes")));
        assertTrue(new AppPrefs(activity).isAdsEnabled());
        assertEquals(1, activity.getSortedUsers().getUnfollowers().size());

        activity.openFeedback();
        alert(activity.getString(R.string.important)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.detectunfollowers", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, new AppPrefs(activity).getRateShowTimes());
    }
}
