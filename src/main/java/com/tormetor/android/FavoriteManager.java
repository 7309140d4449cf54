package com.tormetor.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class FavoriteManager {

    public static final String PREFS_NAME = "qqwthtrk";
    private Context context;
    private Set<String> favoriteUsers;

    /**
     * Loads from preferences once, on first use; later reads and changes go through this in-memory
     * set.
     */
    private synchronized Set<String> getFavoriteUsers() {
        if (favoriteUsers == null) {
            favoriteUsers = loadUsers();
        }
        return favoriteUsers;
    }

    private Set<String> loadUsers() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Copies the stored set so that adding and removing never touch the instance the
        // preferences hand back.
        return new HashSet<String>(prefs.getStringSet("users", new HashSet<String>()));
    }

    public FavoriteManager(Context context) {
        this.context = context;
    }

    public void addUser(long id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> users = getFavoriteUsers();
        // Ids are kept as decimal strings, because preferences only store string sets. Adding an
        // id that is already there changes nothing.
        users.add(String.valueOf(id));
        // commit writes synchronously before returning.
        prefs.edit().putStringSet("users", users).commit();
    }

    public void removeUser(long id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> users = getFavoriteUsers();
        users.remove(String.valueOf(id));
        prefs.edit().putStringSet("users", users).commit();
    }

    public boolean isFavorite(long id) {
        return getFavoriteUsers().contains(String.valueOf(id));
    }
}
