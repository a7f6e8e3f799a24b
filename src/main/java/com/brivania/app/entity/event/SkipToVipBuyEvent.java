package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 跳转VIP购买Event. step 0 asks for the found tab, 1 for the shop page, 2 for the VIP list.
 */
public class SkipToVipBuyEvent implements Serializable {

    private int step;

    /**
     * Values outside 0 to 2 are not checked here.
     */
    public SkipToVipBuyEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
