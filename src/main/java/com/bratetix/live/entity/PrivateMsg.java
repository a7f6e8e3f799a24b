package com.bratetix.live.entity;

/**
 * A private message in the room.
 */
public class PrivateMsg {

    /**
     * Both fields have setters only, so nothing here reads them back.
     */
    private String fromid;
    private String content;

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
