/*
 * Each ContributionItem links two User objects, consumer and receiver, with a total kept as a
 * string. Both users share one class in which is_follow is the only field with a setter. That lets
 * the follow state be changed in place without fetching the ranking again.
 */
package com.brivania.app.pojo.ranklist;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of a ranking under "data": who gave, who received, and the total.
 */
public class ContributionResponse extends ResponseResult {

    private ArrayList<ContributionItem> data;

    public ArrayList<ContributionItem> getData() {
        return data;
    }

    public static class ContributionItem {
        private User consumer;
        private User receiver;
        /**
         * total is text, so ordering or summing needs parsing, and the list keeps the order of the
         * answer.
         */
        private String total;

        public User getConsumer() {
            return consumer;
        }

        public User getReceiver() {
            return receiver;
        }

        public String getTotal() {
            return total;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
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

        public String getIs_follow() {
            return is_follow;
        }

        /**
         * Changes only this User object, and the value is kept as a string like the rest.
         */
        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }

        public long getVip_util() {
            return vip_util;
        }
    }
}
