/*
 * Each Item wraps the blocked User under target, so names come from getTarget().getNickname().
 * This User is a nested class separate from the room package's one, even though its fields match,
 * so objects cannot be swapped between the two.
 */
package com.brivania.app.pojo.setting;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the user's blacklist under "data".
 */
public class BlackListResponse extends ResponseResult {

    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        /**
         * target stays null when never assigned, and then calls made through getTarget throw.
         */
        private User target;

        public User getTarget() {
            return target;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        private String summary;
        private long vip_util;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public String getRank_id() {
            return rank_id;
        }

        public String getSummary() {
            return summary;
        }

        public long getVip_util() {
            return vip_util;
        }
    }
}
