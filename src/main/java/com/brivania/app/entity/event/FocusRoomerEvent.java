package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 关注主播Event: event is 0 to follow the anchor and 1 after unfollowing.
 */
public class FocusRoomerEvent implements Serializable {

    /**
     * Defaults to 0, the follow value, until setEvent is called.
     */
    private int event;

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
