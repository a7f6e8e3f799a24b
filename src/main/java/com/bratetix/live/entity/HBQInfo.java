package com.bratetix.live.entity;

/**
 * A red pack grabbed: who grabbed it and the amount they got.
 */
public class HBQInfo {

    private String username;
    private String userid;
    /**
     * The amount grabbed, as text. The field is named get, so its getter is getGet().
     */
    private String get;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGet() {
        return get;
    }

    public void setGet(String get) {
        this.get = get;
    }
}
