/*
 * Keeps a per-user list of Criteria as one JSON string in the private "search" SharedPreferences
 * file, under the key "json-" plus the user id. Every read goes through loadAll, which parses the
 * whole stored list. add and remove reload that list, change it in memory, write all of it back
 * through saveAll and putJson, and return the changed list, so nothing is cached between calls.
 */
package com.tormetor.android.grow.criteria;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CriteriaManager {
    private Context context;
    private long userId;

    public CriteriaManager(Context context, long userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * When no string is stored under the key, or parsing throws, an empty list comes back instead
     * of an error.
     */
    public List<Criteria> loadAll() {
        String json = getJson();
        if (json == null)
            return new ArrayList<>(2);
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, new TypeToken<List<Criteria>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>(0);
        }
    }

    public List<Criteria> remove(Criteria criteria) {
        List<Criteria> all = loadAll();
        // Removes the first element equal to the argument under Criteria's equals, and writes back
        // only when something was removed.
        if (all.remove(criteria)) {
            saveAll(all);
        }
        return all;
    }

    public List<Criteria> add(Criteria criteria) {
        List<Criteria> all = loadAll();
        // An element that Criteria's equals already finds in the list is skipped, with no write.
        if (!all.contains(criteria)) {
            all.add(criteria);
            saveAll(all);
        }
        return all;
    }

    private void saveAll(List<Criteria> all) {
        Gson gson = new Gson();
        String json = gson.toJson(all);
        putJson(json);
    }

    private void putJson(String json) {
        SharedPreferences pref = context.getSharedPreferences("search", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String key = "json-" + userId;
        editor.putString(key, json);
        // commit writes synchronously, so the next getJson already sees the new string.
        editor.commit();
    }

    private String getJson() {
        SharedPreferences pref = context.getSharedPreferences("search", Context.MODE_PRIVATE);
        String key = "json-" + userId;
        return pref.getString(key, null);
    }
}
