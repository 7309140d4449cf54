package com.tormetor.android.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.tabs.unfollowers.UnfollowersFragment;

import ipa.object.User;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HistoryTest extends AppTest {

    @Test
    public void theHistoryButtonOpensTheUnfollowsNewestFirst() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        List<User> users = activity.getSortedUsers().getUnfollowers();
        HistoryManager history = new HistoryManager(activity, 1);
        history.addToHistory(users.get(0));
        history.addToHistory(users.get(1));

        tab(activity, UnfollowersFragment.class).getView().findViewById(R.id.history).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("@" + users.get(1).getUsername(), ((TextView) row.findViewById(R.id.username)).getText().toString());
        assertEquals("moments ago", ((TextView) row.findViewById(R.id.unfollow_time)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void historyShowsTheNewestThirty() {
        HistoryManager history = new HistoryManager(RuntimeEnvironment.getApplication(), 7);
        for (int pk = 1; pk <= 35; pk++) {
            history.addToHistory(users(pk).get(0));
        }
        List<HistoryItem> items = history.loadHistoryReverse();
        assertEquals(HistoryManager.HISTORY_SIZE, items.size());
        assertEquals(Long.valueOf(35), items.get(0).getUser().getPk());
        assertEquals(Long.valueOf(6), items.get(29).getUser().getPk());
    }
}
