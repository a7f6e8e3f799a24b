package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 背包数量Event: a bag gift was sent, id is the gift and count how many.
 */
public class NotifyBagCountEvent implements Serializable {

    private String id;
    private int count;

    /**
     * id and count are fixed at construction; the event has no setters.
     */
    public NotifyBagCountEvent(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }
}
