/*
 * A plain holder pairing the unfollowed user with the time of the unfollow; both fields stay null
 * until their setters run.
 */
package com.tormetor.android.history;

import ipa.object.User;

import java.util.Date;

/**
 * One unfollow: who and when.
 */
public class HistoryItem {

    private User user;
    private Date unfollowTime;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getUnfollowTime() {
        return unfollowTime;
    }

    public void setUnfollowTime(Date unfollowTime) {
        this.unfollowTime = unfollowTime;
    }
}
