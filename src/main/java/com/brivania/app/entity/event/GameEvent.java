package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 游戏Event: the game page to show and its title.
 */
public class GameEvent implements Serializable {

    private String url;
    private String title;

    /**
     * Order is url then title; both are Strings, so a swap still compiles.
     */
    public GameEvent(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
