package com.bratetix.live.entity;

/**
 * A user made admin of the room (setadminadd).
 */
public class AddAdmin {

    /**
     * The user's id, kept as the String the server sent.
     */
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
