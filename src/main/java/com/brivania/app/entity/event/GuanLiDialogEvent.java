package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 管理对话框Event: the user the management dialog is for.
 */
public class GuanLiDialogEvent implements Serializable {

    private String userid;

    /**
     * Fixed at construction; the event has no setter.
     */
    public GuanLiDialogEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
