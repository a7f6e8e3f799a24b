/*
 * Holds the notice list as plain fields with getters only, so nothing in these classes changes the
 * data once the object is filled. Each NoticeItem has three User slots, a Post and a comment text,
 * and the code links none of them to the type value. Any field never assigned keeps Java's
 * default: null for strings, lists and nested objects, and 0 for type, created_at and vip_util.
 */
package com.brivania.app.pojo.notice;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the notices under "data": follows, comments and likes, told apart by type.
 */
public class NoticeListResponse extends ResponseResult {

    /**
     * getData returns this list itself, not a copy, so a caller that sorts or removes items
     * changes the response.
     */
    private ArrayList<NoticeItem> data;

    public ArrayList<NoticeItem> getData() {
        return data;
    }

    public static class NoticeItem {
        private int type;
        private User follow_user;
        private User comment_user;
        private User like_user;
        private String comment_content;
        private Post post;
        /**
         * created_at is a long here, unlike the String dates of the other responses, so callers
         * get it as a number.
         */
        private long created_at;

        public int getType() {
            return type;
        }

        public User getFollow_user() {
            return follow_user;
        }

        public User getComment_user() {
            return comment_user;
        }

        public User getLike_user() {
            return like_user;
        }

        public String getComment_content() {
            return comment_content;
        }

        public Post getPost() {
            return post;
        }

        public long getCreated_at() {
            return created_at;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String update_avatar_time;
        private long vip_util;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public long getVip_util() {
            return vip_util;
        }
    }

    public static class Post {
        private String id;
        private ArrayList<String> imgs;

        public String getId() {
            return id;
        }

        public ArrayList<String> getImgs() {
            return imgs;
        }
    }
}
