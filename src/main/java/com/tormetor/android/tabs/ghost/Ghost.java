/*
 * A follower record carrying engagement data. The constructor copies username, full name, pk and
 * picture URL from a User. The ghost scan later fills in the like and comment counts and whether
 * the account owner follows this user.
 */
package com.tormetor.android.tabs.ghost;

import ipa.object.User;

public class Ghost extends User {

    private boolean iFollow;
    private int likes;
    private int comments;

    public Ghost(User user) {
        this.username =  user.getUsername();
        this.full_name = user.getFull_name();
        this.pk = user.getPk();
        this.profile_pic_url = user.getProfile_pic_url();
    }

    public boolean isiFollow() {
        return iFollow;
    }

    public void setiFollow(boolean iFollow) {
        this.iFollow = iFollow;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    /**
     * Equality is by pk alone and accepts any User, so a Ghost compared against the User it was
     * built from is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        User ghost = (User) o;
        return pk.equals(ghost.getPk());
    }
}
