/*
 * Carries one follow change: the user concerned, and true for follow or false for unfollow, both
 * fixed at construction.
 */
package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 关注Event: the user followed or unfollowed.
 */
public class FollowEvent implements Serializable {

    private String userid;
    private boolean follow;

    public FollowEvent(String userid, boolean follow) {
        this.userid = userid;
        this.follow = follow;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isfollow() {
        return follow;
    }
}
