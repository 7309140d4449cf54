package com.tormetor.android.tabs.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;
import com.tormetor.android.act.MainActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StoriesTest extends AppTest {

    private static ItemsActivity storyOfFirstTray() {
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        StoryFragment stories = new StoryFragment();
        activity.getSupportFragmentManager().beginTransaction().add(stories, "stories").commitNow();
        assertEquals(View.VISIBLE, stories.getView().findViewById(R.id.swipe_tip).getVisibility());

        stories.refreshPressed();
        waitFor(() -> activity.getApp().getTrays() != null);
        ListView trays = (ListView) stories.getView().findViewById(R.id.list);
        assertEquals(2, trays.getAdapter().getCount());
        View row = trays.getAdapter().getView(0, null, trays);
        assertEquals("@sam.fox", ((TextView) row.findViewById(R.id.username)).getText().toString());
        row.findViewById(R.id.non_follower_root_row).performClick();

        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) items.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        return items;
    }

    /** Picks Open (0), Share (1) or Download (2) on an item row and waits for its menu to close; the download goes on. */
    private static void choose(ItemsActivity items, int item, int choice) {
        ListView list = (ListView) items.findViewById(R.id.listView);
        list.getAdapter().getView(item, null, list).findViewById(R.id.non_follower_root_row).performClick();
        AlertDialog menu = supportAlert();
        menu.getListView().performItemClick(null, choice, choice);
        waitFor(() -> !menu.isShowing());
    }

    private static File saved(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "StorySaver"), name);
    }

    @Test
    public void followedStoriesListAndOneUsersItemsShareAsVideo() throws Exception {
        startServer(DATA);
        ItemsActivity items = storyOfFirstTray();
        assertEquals("@sam.fox(2)", items.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) items.findViewById(R.id.listView);
        assertEquals("Video: 6 s", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.duration)).getText().toString());

        choose(items, 1, 1);
        waitFor(() -> shadowOf(items).peekNextStartedActivity() != null);
        Intent share = shadowOf(items).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        File video = saved("sam.fox_" + (System.getProperty("instagram.web") + "video/st1402.mp4").hashCode() + ".mp4");
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(video.length() > 0);
    }

    @Test
    public void anImageItemIsSavedAsJpgAndOpensAsAnImage() throws Exception {
        startServer(DATA);
        ItemsActivity items = storyOfFirstTray();
        choose(items, 0, 2);
        File image = saved("sam.fox_" + (System.getProperty("instagram.web") + "img/sst1401.png").hashCode() + ".jpg");
        AlertDialog done = supportAlert();
        assertEquals("Path: " + image.getAbsolutePath(), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        assertTrue(image.length() > 0);

        choose(items, 0, 0);
        waitFor(() -> shadowOf(items).peekNextStartedActivity() != null);
        Intent open = shadowOf(items).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/jpeg", open.getType());
        assertEquals(Uri.fromFile(image), open.getData());
    }
}
