package com.tormetor.android.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ToggleButton;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;
import com.tormetor.android.grow.criteria.Criteria;
import com.tormetor.android.grow.criteria.CriteriaManager;
import com.tormetor.android.grow.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GrowthTest extends AppTest {

    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void theToggleSwitchesGrowthOnAndStartsItsServiceAndAddOpensTheSearchTabs() throws Exception {
        startServer(DATA);
        loggedIn("anna.ray", "sunrise42");
        GrowthActivity growth = Robolectric.setupActivity(GrowthActivity.class);
        ToggleButton toggle = (ToggleButton) growth.findViewById(R.id.growthEnableButton);
        assertFalse(toggle.isChecked());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        toggle.performClick();
        assertTrue(new GrowthPrefs(growth).isGrowthEnabled(1L));
        assertTrue(toggle.isChecked());
        Intent service = shadowOf(growth).getNextStartedService();
        assertEquals(GrowthService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GrowthService.class, service).create().startCommand(0, 1).destroy();

        growth.findViewById(R.id.add).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(growth).getNextStartedActivity()).setup().get();
        PagerAdapter tabs = ((ViewPager) search.findViewById(R.id.pager)).getAdapter();
        assertEquals(3, tabs.getCount());
        assertEquals("Users", tabs.getPageTitle(0));
        assertEquals("Locations", tabs.getPageTitle(2));

        toggle.performClick();
        assertFalse(new GrowthPrefs(growth).isGrowthEnabled(1L));
        assertNull(shadowOf(growth).getNextStartedService());

        // the account has logged out while the screen stays open
        growth.getInstagram().saveSession(null);
        toggle.performClick();
        assertFalse(toggle.isChecked());
    }

    @Test
    public void followRequestsAreCountedRetiredAfterADayAndKeptPerAccount() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        FollowRequestManager requests = new FollowRequestManager(context, 1);
        requests.add(new FollowRequest(11, now - 25 * HOUR));
        requests.add(new FollowRequest(12, now - 2 * HOUR));
        requests.add(new FollowRequest(13, now - HOUR / 6));
        assertEquals(1, requests.countRequestsForLastHours(1));
        assertEquals(2, requests.countRequestsForLastHours(24));

        FollowRequest oldest = requests.findFirstToUnfollow();
        assertEquals(11, oldest.getUserId());
        requests.remove(oldest);

        FollowRequestManager reloaded = new FollowRequestManager(context, 1);
        assertFalse(reloaded.contains(11));
        assertTrue(reloaded.contains(12));
        assertNull(reloaded.findFirstToUnfollow());
        assertFalse(new FollowRequestManager(context, 2).contains(12));
    }

    @Test
    public void criteriaAreSavedPerAccount() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new CriteriaManager(context, 1).loadAll().isEmpty());
        new CriteriaManager(context, 1).add(new Criteria());
        new CriteriaManager(context, 1).add(new Criteria());
        assertEquals(2, new CriteriaManager(context, 1).loadAll().size());
        assertTrue(new CriteriaManager(context, 2).loadAll().isEmpty());
    }
}
