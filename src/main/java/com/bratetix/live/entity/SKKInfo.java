/*
 * Holds the room number, user id, name and rank of the user who lit a heart, all strings;
 * roomnumber has a setter but no getter, so only the user's fields are readable.
 */
package com.bratetix.live.entity;

/**
 * A heart lit in the room; level is the user's rank id.
 */
public class SKKInfo {

    private String roomnumber;
    private String userid;
    private String name;
    private String level;

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
