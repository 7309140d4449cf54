package com.tormetor.android.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tormetor.android.AppTest;

import ipa.object.User;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RecentUsersTest extends AppTest {

    @Test
    public void newRecentUsersGoToTheFrontOnce() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.addRecentUsers(null);
        app.addRecentUsers(users());
        assertNull(app.getRecentUsers());

        List<User> first = users(5);
        app.addRecentUsers(first);
        assertSame(first, app.getRecentUsers());
        app.addRecentUsers(users(1, 2, 5));
        assertEquals(users(2, 1, 5), app.getRecentUsers());

        app.clearRecentUsers();
        assertNull(app.getRecentUsers());
    }
}
