package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 送礼Event: the user the gift dialog sends to.
 */
public class SendGiftEvent implements Serializable {

    private String userid;

    /**
     * Fixed at construction; subscribers only read it.
     */
    public SendGiftEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
