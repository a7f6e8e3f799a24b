/*
 * Holds the departing user's id, number, nickname and level; level is the one int field, and
 * usernumber has a setter but no getter, so it cannot be read back through this class.
 */
package com.bratetix.live.entity;

/**
 * A user who left the room.
 */
public class ByeInfo {

    private String userid;
    private String usernumber;
    private String nickname;
    private int level;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
