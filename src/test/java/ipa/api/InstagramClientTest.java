package ipa.api;

import static org.junit.Assert.assertEquals;

import com.tormetor.android.AppTest;
import com.tormetor.android.act.App;
import com.tormetor.android.act.MainActivity;

import ipa.callback.ResponseCallback;
import ipa.object.Response;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InstagramClientTest extends AppTest {

    private final List<String> calls = new ArrayList<>();

    private final ResponseCallback recorder = new ResponseCallback() {
        @Override
        public void onResult(Response response) {
            calls.add(response.getStatus());
        }

        @Override
        public void loginRequired() {
            calls.add("loginRequired");
        }

        @Override
        public void exception(Exception ex) {
            calls.add("exception");
        }

        @Override
        public void feedbackException(Exception feedbackException) {
            calls.add("feedback " + (feedbackException.getMessage().contains("checkpoint_required") ? "checkpoint" : "feedback"));
        }

        @Override
        public void connectionException() {
            calls.add("connection");
        }
    };

    private String next() {
        int seen = calls.size();
        waitFor(() -> calls.size() > seen);
        return calls.get(seen);
    }

    @Test
    public void failuresReachTheirCallbacks() throws Exception {
        startServer(DATA);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        InstagramClient client = activity.getInstagram();
        client.login("cara.diaz", "meadow19");
        client.unfollowAsync(activity, 16, recorder);
        assertEquals("feedback feedback", next());

        // a stand-in that knows no session
        server.stop();
        startServer(DATA);
        client.removeFollowerAsync(activity, 16, recorder);
        assertEquals("loginRequired", next());

        Path checkpoint = Files.createTempFile("checkpoint", ".json");
        Files.writeString(checkpoint, Files.readString(Paths.get(DATA)).replace("\"feedback_required\"", "\"checkpoint_required\""));
        server.stop();
        startServer(checkpoint.toString());
        client.login("cara.diaz", "meadow19");
        client.followAsync(activity, 11, recorder);
        assertEquals("feedback checkpoint", next());

        System.setProperty("instagram.api", "http://no-such-host.invalid/api/v1/");
        client.followAsync(activity, 11, recorder);
        assertEquals("connection", next());
    }

    @Test
    public void aSavedSessionKeepsItsCookies() throws Exception {
        startServer(DATA);
        App app = (App) RuntimeEnvironment.getApplication();
        app.getInstagram().login("anna.ray", "sunrise42");

        setStatic(InstagramClient.class, "instance", null);
        InstagramClient restarted = InstagramClient.getInstance(app);
        assertEquals(Long.valueOf(1), restarted.getSession().getPk());
        assertEquals(6, restarted.getFollowers(1L).size());
    }

    @Test
    public void aFollowerPageCutOffIsFetchedAgain() throws Exception {
        startServer(DATA);
        InstagramClient client = ((App) RuntimeEnvironment.getApplication()).getInstagram();
        client.login("anna.ray", "sunrise42");
        System.setProperty("instagram.api", fakeServer("{\"status\":\"ok\",\"users\":[{\"pk\":11,",
                "{\"status\":\"ok\",\"users\":[{\"pk\":11,\"username\":\"u11\"}]}") + "api/v1/");
        assertEquals(users(11), client.getFollowers(1L));
        assertEquals(2, fakeRequests.size());
    }
}
