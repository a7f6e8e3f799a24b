package com.brivania.app.pojo.game;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the game list under "data"; icon is an absolute URL.
 */
public class GameListResponse extends ResponseResult {

    private ArrayList<GameItem> data;

    public ArrayList<GameItem> getData() {
        return data;
    }

    public static class GameItem {
        private int online;
        private String name;
        private String icon;
        private String http_address;

        public int getOnline() {
            return online;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getHttp_address() {
            return http_address;
        }
    }
}
