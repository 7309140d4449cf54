package com.tormetor.android.history;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ipa.object.User;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Stores per-user unfollow history in app files, one JSON HistoryItem per line, oldest first.
 */
public class HistoryManager {

    private Context context;

    private long userId;

    private Random random = new Random();

    public static final int HISTORY_SIZE = 30;

    public HistoryManager(Context context, long userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * Returns at most HISTORY_SIZE items, newest first; the result is a subList view over the
     * reversed list.
     */
    public List<HistoryItem> loadHistoryReverse() {
        List<HistoryItem> history = loadHistory();
        Collections.reverse(history);
        history = history.subList(0, Math.min(HISTORY_SIZE, history.size()));
        return history;
    }

    /**
     * A line that fails to parse is skipped; a read error stops loading and returns the items read
     * so far; a missing file gives an empty list.
     */
    private List<HistoryItem> loadHistory() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();

        BufferedReader br = null;
        try {
            Gson gson = new GsonBuilder().create();
            br = new BufferedReader(new FileReader(historyFile(context)));

            String line;
            while ((line = br.readLine()) != null) {
                try {
                    HistoryItem item = gson.fromJson(line, HistoryItem.class);
                    items.add(item);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return items;
    }

    /**
     * Keeps only the newest HISTORY_SIZE lines by rewriting the whole file, e.g. 42 lines become
     * the last 30.
     */
    private void deleteOldest() {
        List<HistoryItem> items = loadHistory();
        if (items.size() > HISTORY_SIZE) {
            // too much items. Remove
            save(items.subList(Math.max(0, items.size() - HISTORY_SIZE), items.size()));
        }
    }

    private void save(List<HistoryItem> items) {
        PrintWriter out = null;
        try {
            Gson gson = new GsonBuilder().create();
            out = new PrintWriter(new FileWriter(historyFile(context)));
            for (HistoryItem item : items) {
                out.println(gson.toJson(item));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int nextRandom() {
        return random.nextInt(10);
    }

    /**
     * Trimming runs on about one call in ten (nextInt(10) == 0), so the file can grow past
     * HISTORY_SIZE between trims; loadHistoryReverse caps what is shown. synchronized keeps a trim
     * rewrite and an append on this instance from interleaving.
     */
    synchronized public void addToHistory(User user) {
        try {
            if (nextRandom() == 0) {
                // каждый 10ый
                deleteOldest();
            }

            HistoryItem item = new HistoryItem();
            item.setUnfollowTime(new Date());
            item.setUser(user);
            String json = new GsonBuilder().create().toJson(item);
            if (json != null) {
                File f = historyFile(context);
                if (!f.exists()) {
                    f.createNewFile();
                }

                appendLine(json, f);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appendLine(String json, File f) {
        Writer out = null;
        try {
            // Append mode adds a line without rewriting the file; the trailing newline keeps one
            // item per line for loadHistory.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8"));
            out.append(json).append("\n");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @NonNull
    private File historyFile(Context context) {
        // One file per user id, so accounts do not share history.
        return new File(context.getFilesDir(), "history-" + userId);
    }
}
