/*
 * Pairs a co-host's user number with the video address to play, both strings with getter and
 * setter; nothing here checks or parses the address.
 */
package com.bratetix.live.entity;

/**
 * A co-host who started, with the address to play.
 */
public class ShangMaiInfo {

    private String usernumber;
    private String videourl;

    public String getUsernumber() {
        return usernumber;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }
}
