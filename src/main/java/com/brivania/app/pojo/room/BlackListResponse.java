/*
 * bans and kicks are two lists that use one User class, so the same code can draw both. Each
 * getter returns its list itself, and either list may be null if never assigned.
 */
package com.brivania.app.pojo.room;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of a room's muted users under "bans" and kicked users under "kicks".
 */
public class BlackListResponse extends ResponseResult {

    private ArrayList<User> bans;
    private ArrayList<User> kicks;

    public ArrayList<User> getBans() {
        return bans;
    }

    public ArrayList<User> getKicks() {
        return kicks;
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        private String summary;
        /**
         * vip_util is the only long. Every other User field is a string, gender and rank_id
         * included, so comparisons go by text.
         */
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
