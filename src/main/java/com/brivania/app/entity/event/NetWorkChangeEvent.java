package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 网络变化Event: whether the network is available now.
 */
public class NetWorkChangeEvent implements Serializable {

    private boolean available;

    /**
     * Holds the state when the event was sent, not a live value.
     */
    public NetWorkChangeEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
