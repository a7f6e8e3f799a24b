/*
 * Six string fields with getter and setter pairs: a room number, the message text, the sender's
 * name and id, and two balances.
 */
package com.bratetix.live.entity;

/**
 * A loudspeaker message, shown in every room; fromyue and toyue are the new balances.
 */
public class SANInfo {

    private String roomnumber;
    private String msg;
    private String fromname;
    private String fromid;
    /**
     * Kept as text like every field here, so arithmetic on a balance needs parsing first.
     */
    private String fromyue;
    private String toyue;

    /**
     * Read back as the same String that was set; nothing here checks its form.
     */
    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromyue() {
        return fromyue;
    }

    public void setFromyue(String fromyue) {
        this.fromyue = fromyue;
    }

    public String getToyue() {
        return toyue;
    }

    public void setToyue(String toyue) {
        this.toyue = toyue;
    }
}
