/*
 * Orders users by the time each user's pk was first recorded, newest first. These times are kept
 * in private SharedPreferences under the key "u" plus the pk. A user with no stored time is given
 * the sorter's creation time, and that value is written at once, so sorting also records every new
 * user. All users first met by one sorter instance therefore share the same timestamp.
 */
package ipa.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import ipa.object.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserFirstSeenSorter {
    private Context context;
    private long createdAt;

    public UserFirstSeenSorter(Context context) {
        this.context = context;
        // Fixed per instance: every user first met through this sorter gets this same value.
        createdAt = System.currentTimeMillis();
    }

    private long getFirstSeen(long pk) {
        SharedPreferences prefs = context.getSharedPreferences("so1222", Context.MODE_PRIVATE);
        long firstSeen = prefs.getLong(prefsKey(pk), -1);
        // -1 is the missing-entry default; the first lookup stores createdAt so that later sorters
        // see the same time.
        if (firstSeen == -1) {
            firstSeen = createdAt;
            saveFirstSeen(pk, createdAt);
        }
        return firstSeen;
    }

    @NonNull
    private String prefsKey(long pk) {
        return "u" + pk;
    }

    private void saveFirstSeen(long pk, long firstSeen) {
        SharedPreferences prefs = context.getSharedPreferences("so1222", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prefsKey(pk), firstSeen);
        editor.commit();
    }

    public void removeFirstSeen(long pk) {
        SharedPreferences prefs = context.getSharedPreferences("so1222", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // After removal, the next lookup treats the pk as new and stamps it with the current
        // sorter's createdAt.
        editor.remove(prefsKey(pk));
        editor.commit();
    }

    // Most recently seen users come first.
    public void sortByFirstSeen(List<User> users) {
        if (users != null) {
            Collections.sort(users, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return compareByFirstSeen(o1, o2);
                }

                public int compareByFirstSeen(User o1, User o2) {
                    Long firstSeen1 = getFirstSeen(o1.getPk());
                    Long firstSeen2 = getFirstSeen(o2.getPk());
                    // Reversed comparison: stored times 1000 for A and 5000 for B put B before A,
                    // and equal times keep their input order because Collections.sort is stable.
                    return firstSeen2.compareTo(firstSeen1);
                }
            });
        }
    }
}
