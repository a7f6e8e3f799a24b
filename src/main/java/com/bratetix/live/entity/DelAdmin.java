package com.bratetix.live.entity;

/**
 * A user no longer admin of the room (setadmindel).
 */
public class DelAdmin {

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
