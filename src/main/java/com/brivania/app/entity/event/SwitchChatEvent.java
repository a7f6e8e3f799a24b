package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 禁言切换Event: the user whose mute is toggled.
 */
public class SwitchChatEvent implements Serializable {

    private String userid;

    public SwitchChatEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
