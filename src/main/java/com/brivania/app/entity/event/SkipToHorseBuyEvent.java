package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 跳转座驾购买Event. step 0 asks for the found tab, 1 for the shop page, 2 for the car list.
 */
public class SkipToHorseBuyEvent implements Serializable {

    private int step;

    /**
     * Values outside 0 to 2 are not checked here.
     */
    public SkipToHorseBuyEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
