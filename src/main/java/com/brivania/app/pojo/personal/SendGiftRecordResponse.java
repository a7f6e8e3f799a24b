/*
 * Lists sent gifts under items. Each Item holds the receiver User, which carries only a nickname,
 * plus the Gift and the created_at text. bullet_count sits beside the list at the top level.
 */
package com.brivania.app.pojo.personal;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the gifts sent, under "items", with the count of fly messages.
 */
public class SendGiftRecordResponse extends ResponseResult {

    private ArrayList<Item> items;
    /**
     * An int that stays 0 when never assigned, so a real count of 0 cannot be told apart from an
     * absent one.
     */
    private int bullet_count;

    public ArrayList<Item> getItems() {
        return items;
    }

    public int getBullet_count() {
        return bullet_count;
    }

    public static class Item {
        private String created_at;
        private User receiver;
        private Gift item;

        public String getCreated_at() {
            return created_at;
        }

        public User getReceiver() {
            return receiver;
        }

        public Gift getItem() {
            return item;
        }
    }

    public static class User {
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }

    public static class Gift {
        private String icon;
        private String name;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }
    }
}
