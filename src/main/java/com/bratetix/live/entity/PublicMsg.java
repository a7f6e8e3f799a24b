/*
 * Holds one chat line's sender id, name, rank and text as strings with getter and setter pairs.
 */
package com.bratetix.live.entity;

/**
 * A chat line in the room; fromlevel is the sender's rank id.
 */
public class PublicMsg {

    private String fromid;
    private String fromname;
    /**
     * The rank stays text; any numeric comparison against ranks needs parsing first.
     */
    private String fromlevel;
    private String content;

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromlevel() {
        return fromlevel;
    }

    public void setFromlevel(String fromlevel) {
        this.fromlevel = fromlevel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
