/*
 * Lists received gifts under items rather than data. Each Item pairs a consumer User, the Gift and
 * the created_at text, and every field is read-only.
 */
package com.brivania.app.pojo.personal;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the gifts received, under "items".
 */
public class ReceiveGiftRecordResponse extends ResponseResult {

    /**
     * getItems hands out this list itself, and it stays null until assigned, so callers should
     * check it before iterating.
     */
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }

    public static class Item {
        private String created_at;
        /**
         * This User is a nested class of this response, separate from the same-named classes
         * elsewhere, and it holds only id, nickname and update_avatar_time.
         */
        private User consumer;
        private Gift item;

        public String getCreated_at() {
            return created_at;
        }

        public User getConsumer() {
            return consumer;
        }

        public Gift getItem() {
            return item;
        }
    }

    public static class User {
        private String id;
        private String update_avatar_time;
        private String nickname;

        public String getId() {
            return id;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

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
