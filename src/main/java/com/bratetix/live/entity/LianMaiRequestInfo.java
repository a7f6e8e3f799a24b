/*
 * Holds the requester's id, number and nickname as strings; userid has a setter but no getter, so
 * readers of this class see only the number and the nickname.
 */
package com.bratetix.live.entity;

/**
 * A request to co-host with the anchor.
 */
public class LianMaiRequestInfo {

    private String userid;
    private String usernumber;
    private String nickname;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsernumber() {
        return usernumber;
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
}
