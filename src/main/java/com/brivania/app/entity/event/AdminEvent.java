package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 删除管理员Event: the user whose admin right is toggled.
 */
public class AdminEvent implements Serializable {

    private String userid;

    /**
     * Fixed at construction; the event has no setter.
     */
    public AdminEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
