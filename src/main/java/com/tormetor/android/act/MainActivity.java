/*
 * Runs the main screen of an app that signs into Instagram accounts, shows a follower report in a
 * tabbed pager, and shows ads that a subscription can remove. onCreate sets up interstitial and
 * banner ads when they are enabled, builds the views through setupViews, and then shows either the
 * content or the login form depending on whether a session exists. It also binds the Play billing
 * service, whose callback records whether ads stay on. A login goes through loginWithPassword,
 * optionally showTwoFactorDialog and loginWithTwoFactor, and then showContent, which loads the
 * report through refreshUserList and fetchSortedUsers. Losing, switching or ending a session
 * clears the cached lists, returns to the login form and rebuilds the options menu with
 * invalidateOptionsMenu.
 */
package com.tormetor.android.act;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.detectunfollowers.R;
import com.tormetor.android.tabs.BaseFragment;
import com.tormetor.android.utils.FileUtils;
import com.yandex.metrica.YandexMetrica;

import ipa.api.AccountSession;
import ipa.api.CommonUtils;
import ipa.callback.LoginCallback;
import ipa.callback.SortedUsersCallback;
import ipa.object.LoginResponse;
import ipa.object.SortedUsersResponse;

import java.util.List;
import java.util.Random;

public class MainActivity extends BaseActivity {
    private MainPagerAdapter pagerAdapter;
    private EditText usernameField, passwordField;
    private ViewPager pager;
    /**
     * Lowercased text of the search box, or null after clearSearch; other code reads it through
     * getSearchQuery.
     */
    private String searchQuery;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Created lazily on the first showProgress call and reused afterwards, so showProgress and
     * hideProgress always act on the same dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until billingConnection receives the bound service, and null again after a disconnect;
     * onDestroy checks it before unbinding.
     */
    IInAppBillingService billingService;
    /**
     * Static, so the count is shared by every instance of this activity and lasts as long as the
     * process; it is not saved to preferences.
     */
    private static int adShownCount=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs=new AppPrefs(getApplicationContext());

        // The flag read here was written by the billing callback of an earlier run, because that
        // callback arrives only after onCreate returns.
        if(prefs.isAdsEnabled()) {
            Appodeal.disableNetwork(this, "facebook");
            Appodeal.disableNetwork(this, "ogury");
            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 7);
            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean b) {

                }

                @Override
                public void onInterstitialFailedToLoad() {

                }

                // While an interstitial is on screen the bottom banner is hidden, and
                // onInterstitialClosed brings it back.
                @Override
                public void onInterstitialShown() {
                    hideBannerBottom();
                }

                @Override
                public void onInterstitialClicked() {

                }

                @Override
                public void onInterstitialClosed() {
                    // The banner is restored only when the activity is not finishing, and the work
                    // is posted to the UI thread because it changes views.
                    if (!MainActivity.this.isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBannerBottom();
                                // The counter goes up before the check, so the first close gives 1
                                // and shows the dialog. Closes 2, 4 and 5 skip it, and closes 3, 6
                                // and 12 show it.
                                adShownCount++;

                                // offer ad removal after the 1st, 3rd and every 6th interstitial
                                if(adShownCount==1 || adShownCount==3 || adShownCount%6==0) {
                                    showRemoveAdsDialog();
                                }
                            }
                        });
                    }
                }
            });


        }
        prefs=new AppPrefs(getApplicationContext());
        // setupViews must run before the branch below, because showContent and showLoginScreen
        // look up views and use the pager and the adapter it creates.
        setupViews();


        // A stored session sends the user straight to the content; otherwise the login form opens
        // with an empty username.
        if (getInstagram().getSession() != null) {
            showContent();
        } else {
            showLoginScreen("");
        }
        prefs.incrementRateCount();

        // The explicit package limits the bind to the Play Store's billing service, and the result
        // arrives later in billingConnection.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        if(!prefs.isAdsEnabled()) {
            resetPagerTopMargin();
        }


    }


  /**
   * Changes the pager's layout params in place and requests a layout so the new zero top margin
   * takes effect. It is called when ads are off at startup and after a successful purchase.
   */
  private void resetPagerTopMargin(){
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)pager.getLayoutParams();
      params.topMargin=0;
      pager.requestLayout();
  }


    /**
     * The dialog cannot be cancelled, so the user has to press a button. The random boolean only
     * decides which button position shows yes and which shows no; each label stays wired to the
     * matching action, so yes always leads to acceptRemoveAds.
     */
    public void showRemoveAdsDialog(){
        YandexMetrica.reportEvent("removeAddDialog");
        Random rand = new Random();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remove_ads_title));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.remove_ads_message));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        if(rand.nextBoolean()) {
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    acceptRemoveAds();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    declineRemoveAds();
                }
            });
        }
        else{
            builder.setPositiveButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    declineRemoveAds();
                }
            });
            builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   acceptRemoveAds();

                }
            });
        }
                builder.create().show();
    }



    /**
     * Only records the refusal; nothing about the ad state changes.
     */
    private void declineRemoveAds() {
        YandexMetrica.reportEvent("removeAddDialog no");
    }

    /**
     * Records the choice and starts the subscription purchase, whose result comes back in
     * onActivityResult.
     */
    private void acceptRemoveAds(){
        YandexMetrica.reportEvent("removeAddDialog yes");
        startPurchaseFlow();
    }






    /**
     * Sends the code to the two-factor login together with the username and password still held in
     * the form fields. loginWithPassword leaves those fields filled on the two-factor branch for
     * this reason.
     */
    private void loginWithTwoFactor(final String identifier, String code) {
        ProgressDialog progress;
        YandexMetrica.reportEvent("debug_sms_loginTwoFactory");
        hideKeyboard();
        // The progress dialog cannot be cancelled, so the user cannot start a second login before
        // the callback dismisses it.
        progress = ProgressDialog.show(MainActivity.this, "Please wait", getString(R.string.auth_progress), true);
        progress.setCancelable(false);
        progress.show();
        getInstagram().twoFactorLoginAsync(this, usernameField.getText().toString().trim(),
                passwordField.getText().toString().trim(), identifier, code, new LoginCallback() {
                    @Override
                    public void onResult(LoginResponse response) {
                        // The fields are cleared on every result, success or failure, so a failed
                        // two-factor attempt means typing the credentials again.
                        try {
                            usernameField.setText("");
                            passwordField.setText("");
                            progress.dismiss();
                        } catch (Exception e) {
                        }

                        if (response != null && "ok".equals(response.getStatus())) {
                            YandexMetrica.reportEvent("debug_sms_login_ok");
                            hideKeyboard();
                            showContent();

                        } else {

                            YandexMetrica.reportEvent("debug_sms_login_fail");
                            String msg = "Error. Try again";
                            // The server's message is shown only when the status is "fail" and a
                            // message is present; in every other case the generic "Error. Try
                            // again" is shown.
                            if (response != null && "fail".equals(response.getStatus()) && response.getMessage() != null) {
                                msg = response.getMessage();
                            }
                            YandexMetrica.reportEvent("debug_sms_login error: " + msg);
                            showLoginError(msg);
                        }
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onException(Exception e) {
                        progress.dismiss();
                        toast(getString(R.string.connection_problem_message));
                        YandexMetrica.reportEvent("check internet: " + e.toString());
                    }

                    // A feedback exception does not fall back to the login error; it asks the user
                    // to confirm the login inside Instagram.
                    @Override
                    public void onFeedbackException(Exception e) {
                        progress.dismiss();
                        showConfirmInstagramDialog();
                    }
                });
    }



    /**
     * Checks that both fields are filled, setting a field error and returning on the first empty
     * one. It then sends the trimmed credentials and routes the result to the content, the
     * two-factor dialog, or a login error.
     */
    private void loginWithPassword() {
        if (CommonUtils.isEmpty(usernameField.getText().toString())) {
            usernameField.setError(getString(R.string.error_username));
            return;
        }
        if (CommonUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError(getString(R.string.error_password));
            return;
        }
        ProgressDialog progress;
        hideKeyboard();
        progress = ProgressDialog.show(MainActivity.this, "Please wait", getString(R.string.auth_progress), true);
        progress.setCancelable(false);
        progress.show();
        getInstagram().loginAsync(this, usernameField.getText().toString().trim(), passwordField.getText().toString().trim(), new LoginCallback() {
            @Override
            public void onResult(LoginResponse response) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the exact status "ok" counts as success; a null response falls through to
                // the error branch.
                if (response != null && "ok".equals(response.getStatus())) {
                    usernameField.setText("");
                    passwordField.setText("");
                    hideKeyboard();
                    showContent();

                    YandexMetrica.reportEvent("login ok");
                }
                else if(response != null && response.getTwo_factor_info() != null) {
                    showTwoFactorDialog(response.getTwo_factor_info().getTwo_factor_identifier());
                }
                else {
                    // In the error branch both fields are cleared, and the message comes from the
                    // response only for status "fail" with a non-null message.
                    usernameField.setText("");
                    passwordField.setText("");
                    String msg = "Error. Try again";
                    if (response != null && "fail".equals(response.getStatus()) && response.getMessage() != null) {
                        msg = response.getMessage();
                    }
                    YandexMetrica.reportEvent("login error: " + msg);
                    showLoginError(msg);
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onException(Exception e) {
                progress.dismiss();
                toast(getString(R.string.connection_problem_message));
                YandexMetrica.reportEvent("check internet: " + e.toString());
            }

            @Override
            public void onFeedbackException(Exception e) {
                progress.dismiss();
                showConfirmInstagramDialog();
            }
        });

    }

    /**
     * The sign-in button is first built with no listener, and a new one is attached after show().
     * Tapping it with an empty code therefore keeps the dialog open with an error, instead of
     * letting the dialog close itself.
     */
    private void showTwoFactorDialog(final String identifier) {
        YandexMetrica.reportEvent("debug_sms_showTwoFactoryDialog");
        final EditText input = new EditText(this);
        input.setHint("SMS verification code");
        final AlertDialog dialog =new AlertDialog.Builder(this)
                .setTitle("Enter SMS code")
                .setView(input)
                .setPositiveButton(getString(R.string.signin), null)
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        // getButton only returns the button after the dialog has been shown, which is why this
        // step follows show().
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View o) {
                String code = input.getText().toString().trim();
                if (CommonUtils.isEmpty(code)) {
                    input.setError("Enter SMS code");
                } else {
                    dialog.dismiss();
                    loginWithTwoFactor(identifier, code);
                }
            }
        });

    }

    /**
     * Finds account-level blocks by substring. For example "checkpoint_required" or a message
     * containing "violating" gives true, a null message gives false, and "wrong password" gives
     * false.
     */
    private boolean isAccountActionError(String msg){
        if(msg==null){
            return false;
        }
       return msg.contains("checkpoint_required") || msg.contains("reset your password") ||msg.contains("feedback_required") || msg.contains("violating");
    }

    /**
     * Shows a dialog that cannot be cancelled. Its second button depends on the message:
     * account-action messages get "Open Instagram", and every other message gets the
     * forgot-password link.
     */
    private void showLoginError(String msg) {



        AlertDialog.Builder builder;
        // On API 21 and above the dialog uses the Material alert theme; older versions use the
        // activity's default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);

        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Login error");
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        if(isAccountActionError(msg)) {
            builder.setNegativeButton("Open Instagram", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openInsta();
                }
            });
        }
        else{
            builder.setNegativeButton(R.string.forgot, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openForgotPasswordPage();
                }
            });
        }
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Switches from the login form to the content, moves to the first page, refreshes the pages
     * and shows the banner. It then loads the report through refreshUserList, which reuses cached
     * data when there is any.
     */
    private void showContent() {
        hideKeyboard();
        View contentLayout = findViewById(R.id.content_layout);
        View loginLayout = findViewById(R.id.login_layout);
        loginLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        pager.setCurrentItem(0);
        notifyPagesChanged();
        showBannerBottom();

        refreshUserList();
    }

    /**
     * The local usernameField is looked up inside the login layout and filled with the given name,
     * so a relogin keeps the last username. The banner is hidden while the form is shown.
     */
    private void showLoginScreen(String username) {
        View contentLayout = findViewById(R.id.content_layout);
        View loginLayout = findViewById(R.id.login_layout);

        contentLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        EditText usernameField = (EditText) loginLayout.findViewById(R.id.username);
        usernameField.setText(username);
        hideBannerBottom();

    }


    /**
     * With nothing focused, a new detached View is used; its window token is then null. Any
     * exception is only printed, so a failure here never stops a login.
     */
    private void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            if (view == null) {
                view = new View(this);
            }
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner comes back only when a session exists, which matches showLoginScreen hiding
        // it.
        if (getInstagram().getSession() != null) {
            showBannerBottom();
        }
        notifyPagesChanged();
    }



    /**
     * Back first clears an active search, or closes a search box that is open with no text. Next
     * it returns to the first page, and only on the first page with no search does it leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if ((searchQuery != null && searchQuery.length() > 0) || (searchView != null && !searchView.isIconified())) {
            clearSearch();
        } else if (pager != null && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resets the stored query before touching the widget, so getSearchQuery returns null even when
     * the menu and its SearchView do not exist yet.
     */
    private void clearSearch() {
        searchQuery = null;
        if (searchView != null) {
            searchView.setQuery("", true);
            searchView.setIconified(true);
        }


    }

    /**
     * Inflates the layout, sets up the pager and its page listener, and wires the login controls.
     * It also clears cached data when the launching intent came from a notification.
     */
    public void setupViews() {

        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.pager);

        // With ads off, the pager's top margin is removed right after the layout is inflated.
        if(!prefs.isAdsEnabled()) {
            resetPagerTopMargin();
        }
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getApp());
        // The offscreen limit equals the page count, so every page stays alive while the user
        // swipes.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Changing tabs drops any search query and asks the adapter for the fragment at the
            // new position so it can update itself.
            @Override
            public void onPageSelected(int position) {
                MainActivity.this.clearSearch();
                BaseFragment fragment = (BaseFragment) pagerAdapter.instantiateItem(pager, position);
                if (fragment != null) {
                    fragment.update();
                }
            }
        });

        ((TextView) findViewById(R.id.forgot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPasswordPage();

            }
        });


        Button loginButton = (Button) findViewById(R.id.login);
        usernameField = ((EditText) findViewById(R.id.username));
        passwordField = ((EditText) findViewById(R.id.password));
        // Enter on a key-down in the password field starts the same login as the button; returning
        // true consumes the key.
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                if ((event.getAction() == android.view.KeyEvent.ACTION_DOWN) && (keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
                    loginWithPassword();
                    return true;
                }
                return false;
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              loginWithPassword();
            }
        });
        // The extra must be the string "true"; a boolean extra or any other value leaves the
        // cached data alone.
        boolean fromNotification = getIntent() != null && "true".equals(getIntent().getStringExtra("fromNotification"));
        if (fromNotification) {
            clearSession();
            notifyPagesChanged();
        }
    }

    /**
     * Opens the Instagram help page in whatever app handles ACTION_VIEW for that URL.
     */
    private void openForgotPasswordPage(){
        YandexMetrica.reportEvent("forgot");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://help.instagram.com/1068717813216421/"));
        startActivity(intent);
    }

    /**
     * Drops the recent users, the sorted report, the comments and the ghost list, so the next
     * refresh has to fetch from the network. The login session itself is left alone.
     */
    private void clearSession() {
        getApp().clearRecentUsers();
        setSortedUsers(null);
        setComments(null);
        getApp().setGhostList(null);
    }

    /**
     * Shows the progress dialog first. With a cached report it only refreshes the pages and hides
     * the dialog again; otherwise fetchSortedUsers hides it from its callback.
     */
    public void refreshUserList() {
        showProgress();
        if(getSortedUsers()!=null){
            pagerAdapter.notifyDataSetChanged();
            hideProgress();
        }
       else {
            fetchSortedUsers();
        }

    }

    /**
     * Safe to call before setupViews has created the adapter; it then does nothing.
     */
    public void notifyPagesChanged() {
        if(pagerAdapter!=null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the report for the current session's account id, and each callback branch hides the
     * progress dialog. With no session, getSession() returns null and the call throws; the outer
     * catch shows the connection error dialog.
     */
    public void fetchSortedUsers() {
        try {
            getInstagram().loadFollowerReport(MainActivity.this, getInstagram().getSession().getPk(), new SortedUsersCallback() {
                @Override
                public void onSortedUsers(SortedUsersResponse response) {
                    // The recent users are added before the report is stored and the pages are
                    // refreshed, so a page that redraws can see both.
                    getApp().addRecentUsers(response.getRecent());
                    setSortedUsers(response);
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    invalidateOptionsMenu();
                    hideProgress();
                }

                @Override
                public void loginRequired() {
                    hideProgress();
                    handleLoginRequired();
                }

                @Override
                public void feedbackException(Exception e) {
                    hideProgress();
                    handleFeedbackRequired();
                }

                @Override
                public void connectionException() {
                    YandexMetrica.reportEvent("connection exception");
                    hideProgress();
                    showConnectionError();
                    invalidateOptionsMenu();
                }

                @Override
                public void exception(Exception e) {
                    YandexMetrica.reportError("findUnfollowers error", e);
                    hideProgress();
                    String msg = "Try again later";
                    if (e.getMessage() != null) {
                        msg = e.getMessage();
                    }
                    YandexMetrica.reportEvent("failException: " + msg);
                    try {
                        new AlertDialog.Builder(MainActivity.this).setTitle("Error").setCancelable(
                                true).setMessage(msg).setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                YandexMetrica.reportEvent("connection_alert_reload_pressed");
                                retryLoad();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // A message containing "checkpoint" also opens Instagram, on top of the retry
                    // dialog shown above.
                    if (msg.contains("checkpoint")) {
                        YandexMetrica.reportEvent("openInsta trigger: checkpoint; failException");
                        openInsta();
                    }
                }
            });

        } catch (Exception e) {
            // A failure that is thrown synchronously, not reported through the callback, ends the
            // same way as a connection error.
            hideProgress();
            showConnectionError();
            e.printStackTrace();
        }
    }






    /**
     * Handles an expired login. It drops the session, clears cached data and returns to the login
     * form with the old username filled in, then shows a relogin notice.
     */
    public void handleLoginRequired() {
        YandexMetrica.reportEvent("Please relogin");
        // The username must be read before the session is removed, because currentUsername reads
        // it from the active session.
        String username = currentUsername();

        getInstagram().removeCurrentSession();
        getInstagram().saveSession(null);
        clearSession();
        notifyPagesChanged();
        showLoginScreen(username);
        invalidateOptionsMenu();
        new AlertDialog.Builder(this).setTitle(getString(R.string.please_relogin_header)).setMessage(
                getString(R.string.please_relogin_message)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Follows the same teardown as handleLoginRequired, but ends with the dialog that sends the
     * user to confirm in Instagram.
     */
    public void handleFeedbackRequired() {
        YandexMetrica.reportEvent("Feedback required relogin");
        String username = currentUsername();
        getInstagram().removeCurrentSession();
        getInstagram().saveSession(null);
        clearSession();
        notifyPagesChanged();
        showLoginScreen(username);
        invalidateOptionsMenu();
        showConfirmInstagramDialog();

    }

    /**
     * Pressing OK opens Instagram; the dialog has no other button.
     */
    private void showConfirmInstagramDialog(){
        new AlertDialog.Builder(this).setTitle("Confirm please").setMessage("Confirm in Instagram please").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openInsta();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Gives an empty string instead of null when there is no session or the session has no
     * username.
     */
    private String currentUsername() {
        return getInstagram().getSession() != null && getInstagram().getSession().getUsername()!=null ? getInstagram()
                .getSession().getUsername() : "";
    }

    /**
     * Its retry button runs retryLoad. Any exception while showing the dialog is printed and
     * ignored.
     */
    public void showConnectionError() {
        try {
            new AlertDialog.Builder(this).setTitle(getString(R.string.alot_header)).setCancelable(
                    true).setMessage(getString(R.string.connection_problem_message)).setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    YandexMetrica.reportEvent("connection_alert_reload_pressed");
                    retryLoad();
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the cached data so that fetchSortedUsers really reloads from the network and does not
     * reuse the old report.
     */
    public void retryLoad() {
        clearSession();
        notifyPagesChanged();
        hideProgress();
        showProgress();
        fetchSortedUsers();
    }


    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Does nothing when the menu is null or the index is past the end.
     */
    private void setMenuItemVisible(Menu menu, int index, boolean visible){
        if(menu!=null && index<menu.size()) {
            MenuItem item = menu.getItem(index);
            item.setVisible(visible);
        }
    }


    /**
     * When logged in, the menu holds search at index 0, refresh at 1 and the account submenu at 2.
     * When logged out, the account submenu is the only item, at index 0. The submenu lists the
     * other saved sessions, then "+Add account", then logout if a session exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        int order = 0;
        if (getInstagram().getSession() != null) {
            getMenuInflater().inflate(R.menu.menu_search, menu);

            searchMenuItem = menu.findItem(R.id.search);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YandexMetrica.reportEvent("searchView click");
                    // Indexes 1 and 2 are the refresh item and the account submenu, so an open
                    // search box has the action bar to itself until onClose shows them again.
                    setMenuItemVisible(menu, 1, false);
                    setMenuItemVisible(menu, 2, false);
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    setMenuItemVisible(menu, 1, true);
                    setMenuItemVisible(menu, 2, true);
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String s) {

                    return true;
                }

                @Override
                public boolean onQueryTextChange(final String text) {
                    // The query is stored in lowercase, and the fragment on the current page is
                    // asked to search again with each change.
                    searchQuery = text.toLowerCase();
                    BaseFragment fragment = (BaseFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
                    if (fragment != null) {
                        fragment.search();
                    }
                    return true;
                }
            });

              // The refresh item is later recognised in onOptionsItemSelected by this exact title,
              // not by an id.
              menu.add("refreshButton");
              menu.getItem(1).setIcon(R.drawable.ic_action_refresh);
              menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // the account submenu comes after the search and refresh items
            order = 2;
          }


        List<AccountSession> accountSessions = getInstagram().listOtherSessions();
        SubMenu account = menu.addSubMenu(1, 333, 0, "account");
        // Without a session the submenu shows an add-user icon; with one, the icon is built from
        // the session's state bytes.
        if (getInstagram().getSession() == null) {
            menu.getItem(order).setIcon(R.drawable.ic_action_add_user);
        } else {
            Drawable drawable = FileUtils.drawableFromBytes(getApplicationContext(), getInstagram().getSession().getStateBytes());
            menu.getItem(order).setIcon(drawable);
        }
        menu.getItem(order).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The other sessions get ids 1, 2, 3 and so on; 444 and 555 are kept for add account and
        // logout.
        int id = 1;
        if (accountSessions != null) {
            for (AccountSession accountSession : accountSessions) {
                account.add(1, id++, 0, accountSession.getUsername());
            }
        }
        account.add(1, 444, 0, "+Add account");
        if (getInstagram().getSession() != null) {
            account.add(2, 555, 0, getString(R.string.logout));
        }

        return true;
    }

    /**
     * Items are matched by title first and then by the fixed ids 444 and 555. Any other item is
     * treated as a saved account whose username equals its title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getTitle().equals("Leave feedback")){
            YandexMetrica.reportEvent("leave feedback pressed");
            openMarket(getPackageName());
        }
        else if (item.getTitle().equals("refreshButton")) {
            YandexMetrica.reportEvent("refreshButton pressed");
            showReloadDialog();
        } else if (item.getItemId() == 555) {
            YandexMetrica.reportEvent("logout pressed");
            logout();
        } else if (item.getItemId() == 444) {
            YandexMetrica.reportEvent("addAccount");
            addAccount();
        } else {
            // Activates the saved session whose username matches the title, clears the old
            // account's cached data, and reloads the content for the new account.
            for (AccountSession accountSession : getInstagram().loadSessions()) {
                if (accountSession.getUsername().equals(item.getTitle())) {
                    YandexMetrica.reportEvent("switchSession");
                    getInstagram().activateSession(accountSession);
                    clearSession();
                    showContent();
                    invalidateOptionsMenu();
                }
            }
        }

        return true;
    }

    /**
     * Yes clears the cache and reloads through retryLoad; no only records the choice.
     */
    private void showReloadDialog(){
        new AlertDialog.Builder(this).setTitle(getString(R.string.reload_header)).setCancelable(
                true).setMessage(getString(R.string.reload_message)).
                setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                YandexMetrica.reportEvent("reload_no_pressed");
            }
        }).setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                YandexMetrica.reportEvent("reload_yes_pressed");
                retryLoad();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Removes the current session and then reuses addAccount to reset the screen and show the
     * login form.
     */
    private void logout(){
        getInstagram().removeCurrentSession();
        addAccount();
    }

    /**
     * Unsets the active session without removing it, so the account can still appear in the
     * account list. It then clears the cache and shows the login form with the last username.
     */
    private void addAccount(){
        String username = currentUsername();
        getInstagram().saveSession(null);
        clearSession();
        notifyPagesChanged();
        showLoginScreen(username);
        invalidateOptionsMenu();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The dialog is built once with the search texts and cannot be cancelled. Any exception while
     * showing it is printed and ignored.
     */
    public void showProgress() {
        try{
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(getString(R.string.search));
            progressDialog.setMessage(getString(R.string.search_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
            progressDialog.show();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dismissal is posted 900 ms later on a Handler tied to the current thread's Looper, so the
     * spinner stays on screen briefly even after a fast load. Nothing happens if the dialog was
     * never created or is not showing.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, 900);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the billing binder and, once connected, works out from the owned subscriptions whether
     * ads should stay on.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            try {
                // Uses billing API version 3 and asks for subscriptions; the null continuation
                // token requests the first page of results.
                Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "subs", null);
                boolean autoRenewing = hasAutoRenewingSubscription(ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                // Ads are turned off only when some owned subscription is auto-renewing. Because
                // onCreate has already run, the change takes effect on the next launch.
                prefs.setAdsEnabled(!autoRenewing);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Asks for a buy intent for the "remove_ads" subscription. If the service is not bound yet,
     * billingService is null, the call throws, and the catch only prints the error, so no purchase
     * screen opens.
     */
    private void startPurchaseFlow() {
        try {
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                    "remove_ads", "subs", "subpayload");

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            // A response code of 0 means the billing service returned a usable intent; request
            // code 1001 ties the result to onActivityResult.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001,  new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the purchase JSON as plain text. For example {"autoRenewing":true,...} or
     * {"autoRenewing": true,...} gives true, while "autoRenewing":false, a null list or an empty
     * list gives false.
     */
    private boolean hasAutoRenewingSubscription(List<String> list) {
        if (list != null) {
            for (String inAppPurchaseData : list) {
                if (inAppPurchaseData.contains("\"autoRenewing\":true") || inAppPurchaseData.contains("\"autoRenewing\": true")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding only happens while billingService is set, that is, after onServiceConnected
        // and before any disconnect.
        if (billingService != null) {
            unbindService(billingConnection);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of RESULT_OK for request 1001 turns ads off right away: the flag is saved, the
        // banner is hidden and the pager margin is removed. Any other result is recorded as a
        // cancelled purchase.
        if (requestCode == 1001) {
            if(resultCode==RESULT_OK) {
                prefs.setAdsEnabled(false);
                hideBannerBottom();
                YandexMetrica.reportEvent("removeAddDialog yes buy success");
                resetPagerTopMargin();
                toast("Success: Ads removed!");


            } else{
                YandexMetrica.reportEvent("removeAddDialog yes buy canceled");
            }
        }
        else{
            YandexMetrica.reportEvent("removeAddDialog yes buy canceled");
        }
    }



}
