/*
 * Lists the accounts the user follows and filters them live as text is typed into the search
 * field. onCreate fills the adapter with the full following list. Each text change stores the text
 * in query and refills the adapter through findUsers, which matches case-insensitively against
 * username and full name. The back key first clears a typed query, and closes the screen only when
 * nothing is typed.
 */
package com.tormetor.android.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.tormetor.android.act.BaseActivity;
import com.yandex.metrica.YandexMetrica;

import ipa.object.User;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends BaseActivity {
    private SearchUserAdapter adapter;
    private EditText searchField;
    private String query;

    /**
     * Count shown in the title; any exception while reading the following list yields 0.
     */
    private int searchSize() {
        int size = 0;
        try {
            size = getApp().getSortedUsers().getFollowing().size();
        } catch (Exception e) { }
        return size;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title gives the total count, for example the tab_ifollow text plus " (120)". It is
        // set only here, so it does not shrink as the filter narrows the list.
        setTitle(getString(R.string.tab_ifollow) + " (" + searchSize() + ")");
        YandexMetrica.reportEvent("SearchActivity opened");
        setContentView(R.layout.search_user_activity);
        adapter = new SearchUserAdapter(this, R.layout.row_user_search);
        // query is still null at this point, so the first fill is the whole following list.
        adapter.setUsers(findUsers());
        ListView availableList = (ListView) findViewById(R.id.list);
        availableList.setAdapter(adapter);
        searchField = (EditText) findViewById(R.id.searchEditText);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                query = s.toString();
                adapter.setUsers(findUsers());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A null or blank query returns the list from getFollowing directly, while any other query
     * builds a new list. For example, "  Ann " becomes "ann" and matches username "joanna" or full
     * name "Ann Lee". Any exception leaves the result null, which the adapter shows as zero rows.
     */
    public List<User> findUsers() {
        List<User> users = null;
        try {
            if (query == null || query.trim().equals("")) {
                users = getApp().getSortedUsers().getFollowing();
            } else {
                String q = query.toLowerCase().trim();
                // Writes the lower-cased, trimmed form back to query.
                query = q;
                users = new ArrayList<>();
                for (User u : getApp().getSortedUsers().getFollowing()) {
                    boolean matchUsername = u.getUsername() != null && u.getUsername().toLowerCase().contains(q);
                    boolean matchName = u.getFull_name() != null && u.getFull_name().toLowerCase().contains(q);
                    if (matchUsername || matchName) {
                        users.add(u);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            users = null;
        }
        return users;
    }

    @Override
    public void onBackPressed() {
        // With a non-empty query, back clears the field. setText("") fires afterTextChanged, which
        // sets query to "", so the next back press closes the screen.
        boolean typed = query != null && query.length() > 0;
        if (typed) {
            searchField.setText("");
            adapter.setUsers(findUsers());
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

}
