/*
 * Robolectric tests of reposting against the local test server that AppTest starts. A copied post
 * link raises a notification that opens RepostActivity, which downloads the image, stores author,
 * caption and video url as metadata per file, and offers repost, open and share on each row. The
 * other tests cover links that save nothing, a video that fails to download, caption reading and
 * the limit on kept files.
 */
package com.elvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RepostTest extends AppTest {

    /**
     * setup() takes the activity through create, start, resume and visible.
     */
    private static ActivityController<RepostActivity> open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepostActivity.class).putExtra("link", link);
        return Robolectric.buildActivity(RepostActivity.class, intent).setup();
    }

    @Test
    public void aCopiedPostLinkIsNotifiedDownloadedAndReposted() throws Exception {
        startServer(DATA);
        Context app = RuntimeEnvironment.getApplication();
        // The app should already have asked for the clipboard monitor; Robolectric only records
        // that request, so the test runs the service itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClipboardMonitorService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ClipboardMonitorService.class, started).create().startCommand(0, 1);

        // The link lies under the web address, so InstaUtils.isInstagramURL accepts it through its
        // startsWith branch.
        String link = InstaUtils.webAddress() + "p/AnnaRun2/";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        // Setting the clip should make the monitor post this notification, whose content intent
        // must reopen the link in RepostActivity.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(59340);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RepostActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(link, opens.getStringExtra("link"));

        RepostActivity activity = Robolectric.buildActivity(RepostActivity.class, opens).setup().get();
        // The title ends in (0) before the download has finished.
        assertEquals("Unfollowers - Repost, Save (0)", activity.getActionBar().getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The download runs off the main thread; waitFor idles the main looper until the one row
        // appears.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The expected name is the author's username, an underscore, the String.hashCode of the
        // post's image url, then .jpeg.
        String file = "anna.ray_" + (InstaUtils.webAddress() + "img/pAnnaRun2.png").hashCode() + ".jpeg";
        // Metadata is looked up by the image file's name.
        Metadata metadata = new Metadata(activity);
        assertEquals("@anna.ray", metadata.getAuthor(file));
        // The caption is the post text prefixed with "Repost @author ".
        assertEquals("Repost @anna.ray Morning run", metadata.getComment(file));
        assertEquals(InstaUtils.webAddress() + "video/AnnaRun2.mp4", metadata.getVideoUrl(file));
        assertTrue(new File(RepostManager.getDownloadDirectory(), file).length() > 0);

        View row = list.getAdapter().getView(0, null, list);
        // A video row's repost first fetches the video beside the image as the file name plus
        // .mp4, so the test waits for the started activity.
        row.findViewById(R.id.repost).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent repost = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("video/mp4", repost.getType());
        assertEquals(Uri.fromFile(new File(RepostManager.getDownloadDirectory(), file + ".mp4")), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        // Reposting also puts the caption on the clipboard.
        assertEquals("Repost @anna.ray Morning run",
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // every second press of repost or open is an ad turn: it shows the interstitial only
        row.findViewById(R.id.open).performClick();
        // Repost was the first press, so this open is the second and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        row.findViewById(R.id.open).performClick();
        // The third press opens the post page.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        row.findViewById(R.id.share).performClick();
        // Share is not an ad turn and wraps its send in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aPageWithoutImageAMissingPostOrAnImageThatFailsSavesNothing() throws Exception {
        startServer(DATA);
        // The fake server answers every path with this page, so the third link reads an image url
        // that the test server has no file for.
        String imageGone = fakeServer("<html>\n<meta property=\"og:image\" content=\"" + InstaUtils.webAddress() + "gone.png\" />\n</html>\n");
        // Three failures: a page without an image, a post the server does not know, and an image
        // that fails to download.
        for (String link : new String[] {InstaUtils.webAddress() + "p/SamNoImage/", InstaUtils.webAddress() + "p/NoSuchPost/", imageGone + "p/Gone/"}) {
            RepostActivity activity = open(link).get();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog closing marks the end of the attempt.
            waitFor(() -> !progress.isShowing());
            assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        }
        // None of the three cases leaves a file behind.
        assertEquals(0, RepostManager.getDownloadDirectory().list().length);
    }

    @Test
    public void aVideoThatFailsToDownloadIsNotShared() throws Exception {
        startServer(DATA);
        // An empty image file plus a video url in metadata makes a video row with no download; the
        // server has no such video.
        File image = new File(RepostManager.getDownloadDirectory(), "u_1.jpeg");
        image.createNewFile();
        new Metadata(RuntimeEnvironment.getApplication()).setVideoUrl(image.getName(), InstaUtils.webAddress() + "gone.mp4");
        RepostActivity activity = Robolectric.setupActivity(RepostActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.list);

        list.getAdapter().getView(0, null, list).findViewById(R.id.share).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // After the failed download no share intent is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thePageGivesAuthorCaptionAndFileName() throws Exception {
        startServer(DATA);
        // The manager is used without an activity; the callback sets done on success and on
        // failure alike.
        RepostManager manager = new RepostManager(RuntimeEnvironment.getApplication());
        final Exception[] failure = new Exception[1];
        final boolean[] done = new boolean[1];
        manager.download(InstaUtils.webAddress() + "p/AnnaPier3/", new OnDownload() {
            @Override
            public void onImageDownloaded() {
                done[0] = true;
            }

            @Override
            public void onException(Exception e) {
                failure[0] = e;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        assertNull(failure[0]);
        List<RepostItem> items = manager.repostItemList();
        assertEquals(1, items.size());
        RepostItem item = items.get(0);
        // The expected caption keeps the ampersand, the sun sign and the line break as plain
        // characters.
        assertEquals("Repost @anna.ray Sunset & sea at the pier \u2600\nBest evening", item.getComment());
        assertFalse(item.isVideo());
        assertEquals("anna.ray_" + (InstaUtils.webAddress() + "img/pAnnaPier3.png").hashCode() + ".jpeg", new File(item.getImageUri()).getName());
    }

    @Test
    public void theListKeepsTheNewestTwenty() throws Exception {
        File dir = RepostManager.getDownloadDirectory();
        for (int i = 0; i < 21; i++) {
            File f = new File(dir, "u_" + i + ".jpeg");
            f.createNewFile();
            // Each file is one second newer than the last, so u_20 is the newest, 20 seconds after
            // u_0.
            f.setLastModified(1_700_000_000_000L + i * 1000L);
        }
        List<RepostItem> items = new RepostManager(RuntimeEnvironment.getApplication()).repostItemList();
        assertEquals(RepostManager.SIZE, items.size());
        assertEquals("u_20.jpeg", new File(items.get(0).getImageUri()).getName());
        // The list holds RepostManager.SIZE items, newest first, and the oldest file beyond that,
        // u_0, is deleted from disk.
        assertFalse(new File(dir, "u_0.jpeg").exists());
    }
}
