package com.brivania.app.pojo.dynamic;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of a post's likes: the count under "number" and the people under "likepeople".
 */
public class LikeListResponse extends ResponseResult {

    private String number;
    private ArrayList<LikeItem> likepeople;

    public String getNumber() {
        return number;
    }

    public ArrayList<LikeItem> getLikepeople() {
        return likepeople;
    }

    public static class LikeItem {
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private String id;
        private String update_avatar_time;

        public String getId() {
            return id;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }
    }
}
