package com.brivania.app.pojo.home;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of a list of live rooms under "data", each with its anchor.
 */
public class LiveListResponse extends ResponseResult {

    private ArrayList<LiveItem> data;

    public ArrayList<LiveItem> getData() {
        return data;
    }

    public static class LiveItem {
        private User anchor;
        private String location;
        private String people_num;
        private String endtime;

        public User getAnchor() {
            return anchor;
        }

        public String getLocation() {
            return location;
        }

        public String getPeople_num() {
            return people_num;
        }

        public String getEndtime() {
            return endtime;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String live_banner;
        private String rank_id;
        private String haoma;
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

        public String getLive_banner() {
            return live_banner;
        }

        public String getRank_id() {
            return rank_id;
        }

        public String getHaoma() {
            return haoma;
        }

        public long getVip_util() {
            return vip_util;
        }
    }
}
