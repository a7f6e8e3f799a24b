package com.brivania.app.pojo.dynamic;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of a post's comments under "data".
 */
public class CommentListResponse extends ResponseResult {

    private ArrayList<CommentItem> data;

    public ArrayList<CommentItem> getData() {
        return data;
    }

    public static class CommentItem {
        private String id;
        private User user;
        private long created_at;
        private String content;

        public String getId() {
            return id;
        }

        public User getUser() {
            return user;
        }

        public long getCreated_at() {
            return created_at;
        }

        public String getContent() {
            return content;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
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

        public long getVip_util() {
            return vip_util;
        }
    }
}
