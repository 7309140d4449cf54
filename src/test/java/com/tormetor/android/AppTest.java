package com.tormetor.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.detectunfollowers.R;
import com.elvaren.RepostAdapter;
import com.tormetor.android.act.MainActivity;
import com.tormetor.android.tabs.BaseAdapter;
import com.tormetor.android.tabs.fans.FansAdapter;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import ipa.api.InstagramClient;
import ipa.object.User;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.InstagramServer;

/**
 * Runs the app under Robolectric against the stand-in Instagram server (stubs/standin), and resets
 * the process-wide state that the app keeps in statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String DATA = "stubs/standin/data.json";

    protected InstagramServer server;

    private HttpServer fake;

    /** The paths that the fake server has been asked for, in order. */
    protected final List<String> fakeRequests = new CopyOnWriteArrayList<>();

    /** Starts the stand-in on a free port and points the app's api and web addresses at it. */
    protected InstagramServer startServer(String dataFile) throws Exception {
        server = new InstagramServer(dataFile).start(0);
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("instagram.api", base + "api/v1/");
        System.setProperty("instagram.web", base);
        return server;
    }

    /**
     * A server on a free port that answers its requests with the bodies in turn, the last one again
     * once they run out; returns its address.
     */
    protected String fakeServer(String... bodies) throws Exception {
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] body = bodies[Math.min(fakeRequests.size(), bodies.length - 1)].getBytes(StandardCharsets.UTF_8);
            fakeRequests.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        return "http://127.0.0.1:" + fake.getAddress().getPort() + "/";
    }

    @After
    public void resetProcessState() throws Exception {
        if (server != null) {
            server.stop();
        }
        if (fake != null) {
            fake.stop(0);
        }
        System.clearProperty("instagram.api");
        System.clearProperty("instagram.web");
        setStatic(InstagramClient.class, "instance", null);
        setStatic(BaseAdapter.class, "unfollowPressedCount", 0);
        setStatic(FansAdapter.class, "removePressedCount", 0);
        setStatic(RepostAdapter.class, "iShowCount", 1);
        setStatic(MainActivity.class, "adShownCount", 0);
        setStatic(Appodeal.class, "initialized", false);
        setStatic(Appodeal.class, "interstitialCallbacks", null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The value of a static int field, such as a counter of the app's. */
    protected static int staticInt(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Users as the API sends them, with just a pk and a username. */
    public static List<User> users(long... pks) {
        List<User> list = new ArrayList<>();
        for (long pk : pks) {
            list.add(new Gson().fromJson("{\"pk\":" + pk + ",\"username\":\"u" + pk + "\"}", User.class));
        }
        return list;
    }

    /** Runs the main looper, as the app's threads post to it, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the app to show a framework AlertDialog with this title. */
    public static android.app.AlertDialog alert(String title) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the app to show a support library AlertDialog. */
    public static android.support.v7.app.AlertDialog supportAlert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills in the login form and presses the login button. */
    public static void submitLogin(MainActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    /** Starts the app, logs in and waits for the follower report. */
    public static MainActivity loggedIn(String username, String password) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        submitLogin(activity, username, password);
        waitFor(() -> activity.getSortedUsers() != null);
        return activity;
    }

    public static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The options menu as the action bar holds it. */
    public static Menu menu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    /** The row view that the tab's own adapter makes for the position. */
    public static View row(Fragment tab, int position) {
        ListView list = (ListView) tab.getView().findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }
}
