/*
 * Holds the user id and nickname; nickname has only a setter, so readers get the id alone.
 */
package com.bratetix.live.entity;

/**
 * A user logged in elsewhere.
 */
public class UAAInfo {

    private String userid;
    private String nickname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
