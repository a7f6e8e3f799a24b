/*
 * Carries one gift event: sender and receiver ids and names, the sender's rank, the gift's id,
 * image, flash and count, and both parties' balances, all as strings. Three more fields are set on
 * the client. Every field has a getter and setter pair, so the object can be filled from the
 * server's values or by hand.
 */
package com.bratetix.live.entity;

/**
 * A gift sent in the room. time, giftname and update_avatar_time are set on the client.
 */
public class SGGInfo {

    private String giftimg;
    /**
     * The count is text; "10" must be parsed before it can be multiplied or summed.
     */
    private String giftcount;
    private String toid;
    private String toname;
    private String fromid;
    /**
     * The sender's rank as text, in the same form as PublicMsg.fromlevel.
     */
    private String fromlevel;
    private String fromname;
    private String giftid;
    private String giftflash;
    /**
     * Balances stay text like the other server values.
     */
    private String fromyue;
    private String toyue;
    /**
     * The only non-String field; a long that stays 0 until setTime is called.
     */
    private long time;
    private String giftname;
    /**
     * Text like the other values, though set on the client rather than received.
     */
    private String update_avatar_time;

    public String getGiftimg() {
        return giftimg;
    }

    public void setGiftimg(String giftimg) {
        this.giftimg = giftimg;
    }

    public String getGiftcount() {
        return giftcount;
    }

    public void setGiftcount(String giftcount) {
        this.giftcount = giftcount;
    }

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public String getToname() {
        return toname;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromlevel() {
        return fromlevel;
    }

    public void setFromlevel(String fromlevel) {
        this.fromlevel = fromlevel;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getGiftflash() {
        return giftflash;
    }

    public void setGiftflash(String giftflash) {
        this.giftflash = giftflash;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
    }
}
