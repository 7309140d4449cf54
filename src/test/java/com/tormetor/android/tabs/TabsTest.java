package com.tormetor.android.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.history.HistoryItem;
import com.tormetor.android.history.HistoryManager;
import com.tormetor.android.tabs.comment.CommentsFragment;
import com.tormetor.android.tabs.fans.FansFragment;
import com.tormetor.android.tabs.ghost.Ghost;
import com.tormetor.android.tabs.ghost.GhostFragment;
import com.tormetor.android.tabs.mutual.MutualFragment;
import com.tormetor.android.tabs.unfollowers.UnfollowersFragment;

import ipa.object.Comment;
import ipa.object.SortedUsersResponse;
import ipa.object.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TabsTest extends AppTest {

    private static List<Long> pks(List<? extends User> users) {
        List<Long> pks = new ArrayList<>();
        for (User u : users) {
            pks.add(u.getPk());
        }
        return pks;
    }

    private static void confirmAndWaitForProgress() {
        supportAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void unfollowingOneUserMovesItOutOfTheListsAndIntoHistory() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        SortedUsersResponse report = activity.getSortedUsers();
        User first = report.getUnfollowers().get(0);

        row(tab(activity, UnfollowersFragment.class), 0).findViewById(R.id.unfollow).performClick();
        waitFor(() -> !report.getUnfollowers().contains(first));

        assertFalse(report.isFollowing(first));
        assertEquals(5, report.getFollowing().size());
        assertEquals(first, new HistoryManager(activity, 1).loadHistoryReverse().get(0).getUser());
    }

    @Test
    public void batchUnfollowFromTopAndBottomSkipsTheWhitelist() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        SortedUsersResponse report = activity.getSortedUsers();

        List<Long> unfollowed = pks(report.getFollowing());
        User kept = report.getUnfollowers().get(1);
        row(tab(activity, UnfollowersFragment.class), 1).findViewById(R.id.favorite).performClick();
        assertTrue(activity.getFavoriteManager().isFavorite(kept.getPk()));
        tab(activity, UnfollowersFragment.class).getView().findViewById(R.id.unfollow_from_top).performClick();
        confirmAndWaitForProgress();
        assertEquals(pks(List.of(kept)), pks(report.getUnfollowers()));
        // an interstitial ends the batch, and the first one is followed by the ad-removal offer
        alert(activity.getString(R.string.remove_ads_title)).dismiss();

        User keptMutual = report.getMutual().get(0);
        row(tab(activity, MutualFragment.class), 0).findViewById(R.id.favorite).performClick();
        tab(activity, MutualFragment.class).getView().findViewById(R.id.unfollow_from_bottom).performClick();
        confirmAndWaitForProgress();
        // the second batch ends with an interstitial too, which brings no offer
        waitFor(() -> staticInt(MainActivity.class, "adShownCount") == 2);
        assertEquals(pks(List.of(keptMutual)), pks(report.getMutual()));
        assertEquals(5, report.getFans().size());
        assertEquals(2, report.getFollowing().size());
        unfollowed.removeAll(List.of(kept.getPk(), keptMutual.getPk()));
        // the worker may pick a user again before the UI thread has dropped it: compare the users
        Set<Long> inHistory = new HashSet<>();
        for (HistoryItem item : new HistoryManager(activity, 1).loadHistoryReverse()) {
            inHistory.add(item.getUser().getPk());
        }
        assertEquals(new HashSet<>(unfollowed), inHistory);
    }

    @Test
    public void aRefusedUnfollowEndsTheBatch() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        System.setProperty("instagram.api", fakeServer("{\"status\":\"fail\",\"message\":\"Please wait a few minutes before you try again.\"}") + "api/v1/");

        tab(activity, UnfollowersFragment.class).getView().findViewById(R.id.unfollow_from_top).performClick();
        confirmAndWaitForProgress();
        alert(activity.getString(R.string.remove_ads_title)).dismiss();
        assertEquals(1, fakeRequests.size());
        assertEquals(3, activity.getSortedUsers().getUnfollowers().size());
    }

    @Test
    public void fansCanBeFollowedBackOrRemoved() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        SortedUsersResponse report = activity.getSortedUsers();
        User fan = report.getFans().get(0);

        row(tab(activity, FansFragment.class), 0).findViewById(R.id.follow).performClick();
        waitFor(() -> report.getMutual().contains(fan));
        assertFalse(report.getFans().contains(fan));
        assertTrue(report.isFollowing(fan));

        User removed = report.getFans().get(0);
        row(tab(activity, FansFragment.class), 0).findViewById(R.id.removeFollower).performClick();
        supportAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !report.getFans().contains(removed));
        assertFalse(report.getFollowers().contains(removed));
        assertEquals(1, report.getFans().size());
    }

    @Test
    public void ghostsAreRankedByLikesAndCommentsAndCanBeRemoved() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        GhostFragment ghosts = tab(activity, GhostFragment.class);

        ghosts.refreshPressed();
        Dialog sizeDialog = ShadowDialog.getLatestDialog();
        ((RadioButton) sizeDialog.findViewById(R.id.scanSize10)).setChecked(true);
        sizeDialog.findViewById(R.id.next).performClick();
        waitFor(() -> activity.getGhostList() != null);

        // followed ghosts first, each group by likes + comments
        assertEquals(List.of(11L, 12L, 13L, 17L, 18L, 19L), pks(activity.getGhostList()));
        Ghost top = (Ghost) activity.getGhostList().get(0);
        assertEquals(2, top.getLikes());
        assertEquals(1, top.getComments());
        assertEquals("2", ((TextView) row(ghosts, 0).findViewById(R.id.likesCount)).getText().toString());

        row(ghosts, 5).findViewById(R.id.removeFollower).performClick();
        supportAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getGhostList().size() == 5);
        assertFalse(pks(activity.getSortedUsers().getFollowers()).contains(19L));
    }

    @Test
    public void lastCommentsComeNewestFirstAndOpenTheirPost() throws Exception {
        startServer(DATA);
        MainActivity activity = loggedIn("anna.ray", "sunrise42");
        CommentsFragment comments = tab(activity, CommentsFragment.class);

        comments.refreshPressed();
        waitFor(() -> activity.getComments() != null);
        List<String> texts = new ArrayList<>();
        for (Comment c : activity.getComments()) {
            texts.add(c.getText());
        }
        assertEquals(List.of("Where is this?", "What a view!", "Wow", "Keep going"), texts);

        row(comments, 0).findViewById(R.id.comment_root_row).performClick();
        assertEquals(System.getProperty("instagram.web") + "p/AnnaPier3/",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
