package com.tormetor.android.act;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.tormetor.android.FavoriteManager;
import com.elvaren.ClipboardMonitorService;
import com.yandex.metrica.YandexMetrica;

import ipa.api.InstagramClient;
import ipa.object.Comment;
import ipa.object.SortedUsersResponse;
import ipa.object.User;
import ipa.object.tray.Tray;

import java.util.List;

public class App extends MultiDexApplication {

    private InstagramClient instagram;
    private SortedUsersResponse sortedUsers;
    private FavoriteManager favoriteManager;
    private List<User> ghostList;
    private List<Comment> comments;
    private List<User> recentUsers;
    private List<Tray> trays;
    private boolean shared = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes from the secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YandexMetrica.activate(getApplicationContext(), "YOUR_YANDEX_METRICA_API_KEY");
        YandexMetrica.enableActivityAutoTracking(this);

        favoriteManager = new FavoriteManager(getApplicationContext());
        instagram = InstagramClient.getInstance(getApplicationContext());
        // Failures are caught and only logged, so app start-up goes on without the service.
        startClipboardService();
    }

    public List<User> getRecentUsers() {
        return recentUsers;
    }

    public void clearRecentUsers() {
        // With null, the Recent tab shows a count of 0, and the next addRecentUsers adopts its
        // list as the new one.
        recentUsers = null;
    }

    // Users not yet in the list are put at its front.
    public void addRecentUsers(List<User> users) {
        // A null or empty list leaves the current list as it is.
        if(users == null || users.size() <= 0) return;
        // The first list is kept as it is, not copied. Later calls insert into it, so it must be
        // mutable.
        if(recentUsers == null) recentUsers = users;
        else {
            for(User u : users) {
                if(!recentUsers.contains(u)) {
                    // Each new user goes to the front one at a time, so a batch ends up reversed.
                    // Adding [a, b] to [x] gives [b, a, x].
                    recentUsers.add(0, u);
                }
            }
        }
    }

    public List<Tray> getTrays() {
        return trays;
    }

    public void setTrays(List<Tray> trays) {
        this.trays = trays;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    private void startClipboardService() {
        try {
            startService(new Intent(getApplicationContext(), ClipboardMonitorService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<User> getGhostList() {
        return ghostList;
    }

    public void setGhostList(List<User> ghostList) {
        this.ghostList = ghostList;
    }

    public FavoriteManager getFavoriteManager() {
        return favoriteManager;
    }

    public InstagramClient getInstagram() {
        return instagram;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public SortedUsersResponse getSortedUsers() {
        return sortedUsers;
    }

    public void setSortedUsers(SortedUsersResponse sortedUsers) {
        this.sortedUsers = sortedUsers;
    }
}
