package com.tormetor.android.act;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;

import org.junit.Test;

public class ReportTest extends AppTest {

    @Test
    public void theReportFillsTheSevenTabs() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        String[] titles = {"Unfollowers (3)", "Recent (0)", "Mutual (3)", "Fans (3)", "Ghosts", "I follow (6)", "Last comments"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getPageTitle(i));
        }
    }
}
