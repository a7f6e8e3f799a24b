package com.bratetix.live.entity;

/**
 * A system message in the room.
 */
public class SYSInfo {

    /**
     * The system text, shown as received.
     */
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
