package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 房间私聊Event: the user to chat with and the name shown.
 */
public class RoomChatEvent implements Serializable {

    private String userid;
    private String username;

    /**
     * userid identifies the chat partner; username is only the name shown.
     */
    public RoomChatEvent(String userid, String username) {
        this.userid = userid;
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }
}
