package com.tormetor.android.act;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;
import com.tormetor.android.tabs.following.FollowingFragment;

import ipa.api.AccountSession;
import ipa.object.SortedUsersResponse;

import java.util.ArrayList;
import java.util.List;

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

    private static String title(MainActivity activity, int tab) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(tab).toString();
    }

    private static void refresh(MainActivity activity) {
        menu(activity).performIdentifierAction(0, 0);
        alert(activity.getString(R.string.reload_header)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void searchHighlightsTheFirstMatchAndRefreshReloads() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(5);
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        search.setQuery("zoe", false);
        Spanned name = (Spanned) ((TextView) row(tab(activity, FollowingFragment.class), 2).findViewById(R.id.username)).getText();
        assertEquals("@zoe.hart", name.toString());
        assertEquals(1, name.getSpans(0, name.length(), TextAppearanceSpan.class).length);

        // a fan stops following; the refresh shows it
        activity.getInstagram().removeFollower(17);
        SortedUsersResponse before = activity.getSortedUsers();
        refresh(activity);
        waitFor(() -> activity.getSortedUsers() != null && activity.getSortedUsers() != before);
        assertEquals("Recent (1)", title(activity, 1));
        assertEquals("Fans (2)", title(activity, 3));

        // a user without a full name is found by the username
        activity.getSortedUsers().getFollowing().set(0, users(99).get(0));
        search.setQuery("u99", false);
        View found = row(tab(activity, FollowingFragment.class), 0);
        assertEquals(1, ((Spanned) ((TextView) found.findViewById(R.id.username)).getText()).getSpans(0, 4, TextAppearanceSpan.class).length);
        assertEquals("", ((TextView) found.findViewById(R.id.fullname)).getText().toString());
    }

    @Test
    public void accountsCanBeAddedSwitchedAndLoggedOut() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");

        menu(activity).performIdentifierAction(444, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals("anna.ray", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        submitLogin(activity, "cara.diaz", "meadow19");
        waitFor(() -> activity.getSortedUsers() != null);
        assertEquals("I follow (2)", title(activity, 5));

        Menu menu = menu(activity);
        MenuItem other = menu.findItem(333).getSubMenu().getItem(0);
        assertEquals("anna.ray", other.getTitle().toString());
        menu.performIdentifierAction(other.getItemId(), 0);
        waitFor(() -> activity.getSortedUsers() != null);
        assertEquals(Long.valueOf(1), activity.getInstagram().getSession().getPk());
        assertEquals("I follow (6)", title(activity, 5));

        menu(activity).performIdentifierAction(555, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        List<String> saved = new ArrayList<>();
        for (AccountSession s : activity.getInstagram().loadSessions()) {
            saved.add(s.getUsername());
        }
        assertEquals(List.of("cara.diaz"), saved);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsAsksToLogInAgain() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        server.stop();
        startServer(DATA);

        refresh(activity);
        alert(activity.getString(R.string.please_relogin_header));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals("anna.ray", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        assertEquals(null, activity.getInstagram().getSession());
    }
}
