package ipa.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tormetor.android.AppTest;

import ipa.object.User;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserFirstSeenSorterTest extends AppTest {

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    @Test
    public void usersSeenLaterComeFirstAndAForgottenUserIsNewAgain() {
        Context context = RuntimeEnvironment.getApplication();
        new UserFirstSeenSorter(context).sortByFirstSeen(users(1, 2));
        later();
        List<User> list = users(1, 2, 3);
        new UserFirstSeenSorter(context).sortByFirstSeen(list);
        assertEquals(users(3, 1, 2), list);

        new UserFirstSeenSorter(context).removeFirstSeen(2);
        later();
        list = users(1, 3, 2);
        new UserFirstSeenSorter(context).sortByFirstSeen(list);
        assertEquals(users(2, 3, 1), list);
    }
}
