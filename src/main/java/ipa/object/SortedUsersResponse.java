package ipa.object;

import java.util.ArrayList;
import java.util.List;

/**
 * The follower report. following and followers are what the server listed; unfollowers (followed,
 * not following back), mutual and fans (following, not followed back) split them, and recent holds
 * former followers. The list rules keep the lists consistent after an action.
 */
public class SortedUsersResponse {

    private List<User> following = new ArrayList<User>();
    private List<User> followers = new ArrayList<User>();
    private List<User> unfollowers = new ArrayList<User>();
    private List<User> mutual = new ArrayList<User>();
    private List<User> fans = new ArrayList<User>();
    private List<User> recent = new ArrayList<User>();

    public boolean isFollowing(User user) {
        return following.contains(user);
    }

    /**
     * The user leaves every list of the followed; one who follows back becomes a fan.
     */
    public void unfollow(User user) {
        following.remove(user);
        unfollowers.remove(user);
        recent.remove(user);
        if (mutual.remove(user) && !fans.contains(user)) {
            fans.add(0, user);
        }
    }

    /**
     * A fan becomes mutual; anyone else becomes an unfollower until they follow back.
     */
    public void follow(User user) {
        if (isFollowing(user)) {
            return;
        }
        following.add(0, user);
        if (fans.remove(user) || followers.contains(user)) {
            mutual.add(0, user);
        } else {
            unfollowers.add(0, user);
        }
    }

    public void removeFan(User user) {
        removeFollower(user);
    }

    /**
     * The user no longer follows: a fan is gone, a mutual user becomes an unfollower.
     */
    public void removeFollower(User user) {
        followers.remove(user);
        fans.remove(user);
        if (mutual.remove(user) && !unfollowers.contains(user)) {
            unfollowers.add(0, user);
        }
    }

    public List<User> getFollowing() {
        return following;
    }

    public void setFollowing(List<User> following) {
        this.following = following;
    }

    public List<User> getFollowers() {
        return followers;
    }

    public void setFollowers(List<User> followers) {
        this.followers = followers;
    }

    public List<User> getUnfollowers() {
        return unfollowers;
    }

    public void setUnfollowers(List<User> unfollowers) {
        this.unfollowers = unfollowers;
    }

    public List<User> getMutual() {
        return mutual;
    }

    public void setMutual(List<User> mutual) {
        this.mutual = mutual;
    }

    public List<User> getFans() {
        return fans;
    }

    public void setFans(List<User> fans) {
        this.fans = fans;
    }

    public List<User> getRecent() {
        return recent;
    }

    public void setRecent(List<User> recent) {
        this.recent = recent;
    }
}
