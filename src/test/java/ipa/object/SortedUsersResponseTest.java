package ipa.object;

import static com.tormetor.android.AppTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SortedUsersResponseTest {

    private SortedUsersResponse report;

    private static User user(long pk) {
        return users(pk).get(0);
    }

    /** follows 1 (mutual) and 2 (unfollower); followed by 1 and 3 (fan) */
    @Before
    public void report() {
        report = new SortedUsersResponse();
        report.setFollowing(users(1, 2));
        report.setFollowers(users(1, 3));
        report.setMutual(users(1));
        report.setUnfollowers(users(2));
        report.setFans(users(3));
        report.setRecent(users(2));
    }

    @Test
    public void unfollowingAMutualMakesAFanAndAnUnfollowerLeaves() {
        report.unfollow(user(1));
        report.unfollow(user(2));
        assertEquals(users(), report.getFollowing());
        assertEquals(users(), report.getMutual());
        assertEquals(users(), report.getUnfollowers());
        assertEquals(users(), report.getRecent());
        assertEquals(users(1, 3), report.getFans());
        assertFalse(report.isFollowing(user(1)));
    }

    @Test
    public void followingAFanMakesAMutualAndAStrangerAnUnfollower() {
        report.follow(user(3));
        report.follow(user(9));
        report.follow(user(9));
        assertEquals(users(9, 3, 1, 2), report.getFollowing());
        assertEquals(users(3, 1), report.getMutual());
        assertEquals(users(), report.getFans());
        assertEquals(users(9, 2), report.getUnfollowers());
        assertTrue(report.isFollowing(user(9)));
    }

    @Test
    public void aRemovedFollowerLeavesFansOrBecomesAnUnfollower() {
        report.removeFan(user(3));
        report.removeFollower(user(1));
        assertEquals(users(), report.getFollowers());
        assertEquals(users(), report.getFans());
        assertEquals(users(), report.getMutual());
        assertEquals(users(1, 2), report.getUnfollowers());
        assertEquals(Arrays.asList(user(1), user(2)), report.getFollowing());
    }
}
