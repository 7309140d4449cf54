package ipa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.widget.EditText;
import android.widget.TextView;

import com.tormetor.android.AppTest;

import ipa.api.InstagramClient;
import ipa.com.instaprivateapi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTest {

    /** What an app using the library writes: the client and the screen after login. */
    public static class Login extends LoginActivity {
        boolean contentShown;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            showLoginLayout();
        }

        @Override
        public InstagramClient getInstagram() {
            return InstagramClient.getInstance(getApplicationContext());
        }

        @Override
        public void showContent() {
            contentShown = true;
        }
    }

    @Test
    public void theFormChecksItsFieldsAndLogsIn() throws Exception {
        startServer(DATA);
        Login login = Robolectric.setupActivity(Login.class);
        EditText username = (EditText) login.findViewById(R.id.username);
        EditText password = (EditText) login.findViewById(R.id.password);

        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.error_username), username.getError().toString());
        username.setText("anna.ray");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.error_password), password.getError().toString());

        password.setText("sunrise42");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.contentShown);
        assertEquals(Long.valueOf(1), login.getInstagram().getSession().getPk());
        assertEquals("", username.getText().toString());
    }

    @Test
    public void aLoginThatFailsClosesTheProgressAndShowsAnError() throws Exception {
        startServer(DATA);
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.username)).setText("dan.ford");
        ((EditText) login.findViewById(R.id.password)).setText("willow88");
        // the server asks for a checkpoint, then can't be reached
        for (String api : new String[] {System.getProperty("instagram.api"), "http://no-such-host.invalid/api/v1/"}) {
            System.setProperty("instagram.api", api);
            login.findViewById(R.id.login).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            Snackbar.SnackbarLayout error = find(login.getWindow().getDecorView(), Snackbar.SnackbarLayout.class);
            assertEquals("Error. Try again", ((TextView) error.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
            assertNull(login.getInstagram().getSession());
        }
    }
}
