/*
 * Carries one red-pack announcement as eight string fields with getter and setter pairs. Counts
 * and balances are text too, so callers parse them before any arithmetic. avatartime is the one
 * field with a getter but no setter.
 */
package com.bratetix.live.entity;

/**
 * A red pack that appeared: time is the countdown in seconds, fromyue the sender's new balance.
 */
public class HBFInfo {

    /**
     * Text even though it is a count; a value such as "30" must be parsed before use as a number.
     */
    private String time;
    private String fromname;
    private String fromid;
    private String word;
    private String uuid;
    /**
     * A balance kept as text, not as a number.
     */
    private String fromyue;
    private String roomnumber;
    /**
     * Has no setter in this class, so only something that writes the field directly can fill it.
     */
    private String avatartime;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFromyue() {
        return fromyue;
    }

    public void setFromyue(String fromyue) {
        this.fromyue = fromyue;
    }

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getAvatartime() {
        return avatartime;
    }
}
