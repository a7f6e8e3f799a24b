package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 跳转直播Event; the subscriber decides what step means.
 */
public class SkipToLiveEvent implements Serializable {

    private int step;

    /**
     * Any int is accepted; nothing here limits step.
     */
    public SkipToLiveEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
