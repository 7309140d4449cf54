/*
 * Shows a login form, checks the input, and runs an asynchronous login through a client that a
 * subclass supplies. On success it hands over to the subclass's content screen; otherwise it
 * reports the error. showLoginLayout must run first: it inflates the layout and wires the help
 * link, the Enter key on the password field and the login button, with the last two both calling
 * login. login locks the form behind a progress dialog that each callback dismisses, and analytics
 * events record the help click and each login outcome.
 */
package ipa.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yandex.metrica.YandexMetrica;

import ipa.api.CommonUtils;
import ipa.api.InstagramClient;
import ipa.callback.LoginCallback;
import ipa.com.instaprivateapi.R;
import ipa.object.LoginResponse;

public abstract class LoginActivity extends AppCompatActivity {


    /**
     * Subclasses supply the client used for login, and showContent gives the screen shown after a
     * successful one.
     */
    public abstract InstagramClient getInstagram();

    public abstract void showContent();

    public void showLoginLayout() {
        setContentView(R.layout.login);

        ((TextView) findViewById(R.id.forgot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YandexMetrica.reportEvent("forgot");
                // Opens the help page in whatever app handles a VIEW intent for that URL.
                Intent openBrowser = new Intent(Intent.ACTION_VIEW);
                String urlString = "https://help.instagram.com/1068717813216421/";
                openBrowser.setData(Uri.parse(urlString));
                startActivity(openBrowser);
            }
        });

        final Button loginButton = (Button) findViewById(R.id.login);
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down of Enter triggers, so one press starts one login; returning
                // true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    login(username, password);
                    handled = true;
                }
                return handled;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(username, password);
            }
        });
    }

    private void login(final EditText username, final EditText password) {
        String login = username.getText().toString();
        String pass = password.getText().toString();

        // The username is checked first, so when both fields are empty only the username error is
        // shown.
        if (CommonUtils.isEmpty(login)) {
            username.setError(getString(R.string.error_username));
        } else if (CommonUtils.isEmpty(pass)) {
            password.setError(getString(R.string.error_password));
        } else {
            // The non-cancelable dialog blocks the form until one of the callbacks dismisses it.
            final ProgressDialog progress = ProgressDialog.show(this, "Please wait", getString(R.string.auth_progress), true);
            progress.setCancelable(false);
            progress.show();
            getInstagram().loginAsync(this, username.getText().toString().trim(), password.getText().toString().trim(), new LoginCallback() {
                @Override
                public void onResult(LoginResponse response) {
                    // The fields are cleared and the dialog is dismissed whatever the outcome; a
                    // failing dismiss is only logged.
                    try {
                        username.setText("");
                        password.setText("");
                        progress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null response or any status other than "ok" is a failure. The message
                    // stays "Error. Try again" unless the status is "fail" and a message is
                    // present. For example, status "fail" with a message containing
                    // "checkpoint_required" shows that message and also opens the Instagram app.
                    if (response == null || !"ok".equals(response.getStatus())) {
                        String s = "Error. Try again";
                        if (response != null && "fail".equals(response.getStatus()) && response.getMessage() != null) {
                            s = response.getMessage();
                        }

                        YandexMetrica.reportEvent("login error: " + s);
                        toast(s);
                        if (s != null && (s.contains("checkpoint_required") || s.contains("reset your password")))
                            openInsta();
                    } else {
                        showContent();
                        YandexMetrica.reportEvent("login ok");
                    }
                    // Runs after both success and failure, so the options menu is rebuilt after
                    // every login result.
                    invalidateOptionsMenu();
                }

                @Override
                public void onFeedbackException(Exception ex) {
                    // Feedback and general exceptions both close the dialog and show the generic
                    // message, and the fields keep their text.
                    progress.dismiss();
                    toast("Error. Try again");
                }

                @Override
                public void onException(Exception ex) {
                    progress.dismiss();
                    toast("Error. Try again");
                }
            });

        }
    }

    private void openInsta() {
        final String appPackageName = "com.instagram.android";
        Uri uri = Uri.parse("http://instagram.com/p/instagram");
        Intent instagram = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to this package means it opens only in the Instagram app; if that
        // app is absent the launch throws and the empty catch makes this a no-op.
        instagram.setPackage(appPackageName);
        try {
            startActivity(instagram);
        } catch (Exception e) {
        }
    }

    public void toast(final String text) {
        // The Snackbar is posted to the UI thread, so toast can be called from the login callbacks
        // on whatever thread they run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Anchored to the window's root view, so it needs no container from any particular
                // layout.
                Snackbar.make(LoginActivity.this.getWindow().getDecorView().getRootView(), text, Snackbar.LENGTH_LONG).show();
            }
        });
    }

}
