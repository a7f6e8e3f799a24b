package com.brivania.app.pojo.fanfav;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of a fans or follows list under "data".
 */
public class FanFavListResponse extends ResponseResult {

    private ArrayList<ListItem> data;

    public ArrayList<ListItem> getData() {
        return data;
    }

    public static class ListItem {
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        private String summary;
        private String is_follow;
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

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }

        public long getVip_util() {
            return vip_util;
        }
    }
}
