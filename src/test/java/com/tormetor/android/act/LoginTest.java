package com.tormetor.android.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        submitLogin(activity, "", "");
        EditText username = (EditText) activity.findViewById(R.id.username);
        assertEquals(activity.getString(R.string.error_username), username.getError().toString());

        submitLogin(activity, "anna.ray", "");
        EditText password = (EditText) activity.findViewById(R.id.password);
        assertEquals(activity.getString(R.string.error_password), password.getError().toString());
        assertNull(activity.getInstagram().getSession());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndACheckpointAsksToConfirm() throws Exception {
        startServer(DATA);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        submitLogin(activity, "anna.ray", "wrong");
        assertEquals("The password you entered is incorrect. Please try again.",
                shadowOf(alert("Login error")).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertNull(activity.getInstagram().getSession());

        submitLogin(activity, "dan.ford", "willow88");
        alert("Confirm please");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertNull(activity.getInstagram().getSession());
    }

    @Test
    public void twoFactorAsksForTheCodeAndThenLogsIn() throws Exception {
        startServer(DATA);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        submitLogin(activity, "ben.cole", "harbor77");
        AlertDialog dialog = alert("Enter SMS code");
        ((EditText) shadowOf(dialog).getView()).setText("000 000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please check the security code we sent you and try again.",
                shadowOf(alert("Login error")).getMessage().toString());

        submitLogin(activity, "ben.cole", "harbor77");
        AlertDialog codeDialog = alert("Enter SMS code");
        ((EditText) shadowOf(codeDialog).getView()).setText("246 810");
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getSortedUsers() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
        assertEquals(Long.valueOf(2), activity.getInstagram().getSession().getPk());
    }
}
