package com.tormetor.android.act;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.detectunfollowers.R;
import com.tormetor.android.FavoriteManager;
import com.tormetor.android.history.HistoryManager;
import com.yandex.metrica.YandexMetrica;

import ipa.api.InstagramClient;
import ipa.object.Comment;
import ipa.object.SortedUsersResponse;
import ipa.object.User;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * This class never assigns prefs. A subclass must set it before showBannerBottom or showAd is
     * called.
     */
    protected AppPrefs prefs;

    protected void showBannerBottom() {
        // The banner is shown only while ads are enabled.
        if(prefs.isAdsEnabled()) Appodeal.show(this, 64);
    }

    protected void hideBannerBottom() {
        // Hides the banner no matter what the ads setting is, so a banner shown before ads were
        // turned off still goes away.
        Appodeal.hide(this, 8);
    }

    public void openInsta() {
        Uri uri = Uri.parse("http://instagram.com/p/instagram");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Limits the intent to the Instagram app. If that app is missing, startActivity throws and
        // the catch shows a message instead.
        intent.setPackage("com.instagram.android");
        try {
            startActivity(intent);
        } catch (Exception e) {
            toast("Install Instagram on Google Play");
        }
    }

    public void toast(final String message) {
        // Posts to the UI thread, so toast can be called from background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    public void addToHistory(User user) {
        try {
            // History is kept per logged-in user id. Any exception while building or writing it is
            // logged and dropped.
            HistoryManager historyManager = new HistoryManager(getApplicationContext(), getInstagram().getSession().getPk());
            historyManager.addToHistory(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    public List<User> getGhostList() {
        return getApp().getGhostList();
    }

    public FavoriteManager getFavoriteManager() {
        return getApp().getFavoriteManager();
    }

    private String appName() {
        return getString(R.string.application_name);
    }

    public InstagramClient getInstagram() {
        return getApp().getInstagram();
    }

    public boolean isShared() {
        return getApp().isShared();
    }

    public void setShared(boolean shared) {
        getApp().setShared(shared);
    }

    public SortedUsersResponse getSortedUsers() {
        return getApp().getSortedUsers();
    }

    public void setSortedUsers(SortedUsersResponse sortedUsers) {
        getApp().setSortedUsers(sortedUsers);
    }

    public List<Comment> getComments() {
        return getApp().getComments();
    }

    public void setComments(List<Comment> comments) {
        getApp().setComments(comments);
    }

    public void openMarket(String packageName) {
        try {
            // Tries the store app first. If nothing handles the market scheme, it falls back to
            // the web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void openFeedback() {
        // Built from the application context, separate from the prefs field.
        final AppPrefs prefs = new AppPrefs(getApplicationContext());

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.important))
                .setMessage(getString(R.string.feedback))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openMarket(getPackageName());
                        // Only OK counts as a rate prompt shown. Cancel does not.
                        prefs.incrementRateShowTimes();
                        YandexMetrica.reportEvent("feedback.ok.pressed");
                    }
                })
                .create().show();
    }

    public void sleep(long time) {
        try {
            // An interruption ends the sleep early and is ignored.
            Thread.sleep(time);
        } catch (Exception e) {

        }
    }

    public boolean showAd() {
        if(prefs.isAdsEnabled()) {
            // An interstitial is shown only if it has already loaded. The return value is true
            // only when one was shown.
            if (Appodeal.isLoaded(3)) {
                Appodeal.show(this, 3);
                return true;
            }
        }
        return false;
    }

    public App getApp() {
        // The cast assumes the application class is App.
        return (App)getApplication();
    }

    public String appURL() {
        return "https://play.google.com/store/apps/details?id="+getPackageName();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
