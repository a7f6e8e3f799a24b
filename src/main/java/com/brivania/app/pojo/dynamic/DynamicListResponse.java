package com.brivania.app.pojo.dynamic;

import com.brivania.app.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response of a list of posts under "data".
 */
public class DynamicListResponse extends ResponseResult {

    private ArrayList<DynamicItem> data;

    public ArrayList<DynamicItem> getData() {
        return data;
    }

    /**
     * One post. It extends ResponseResult because the detail request reads it flat, and it travels
     * as a Serializable extra.
     */
    public static class DynamicItem extends ResponseResult implements Serializable {
        private String id;
        private String vod_id;
        private User user;
        private String content;
        private int created_at;
        private int comment_num;
        private int like_num;
        private String view_num;
        private ArrayList<String> imgs;
        private ArrayList<String> imgs_thumb;

        public String getId() {
            return id;
        }

        public String getVod_id() {
            return vod_id;
        }

        public User getUser() {
            return user;
        }

        public String getContent() {
            return content;
        }

        public int getCreated_at() {
            return created_at;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public int getLike_num() {
            return like_num;
        }

        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }

        public String getView_num() {
            return view_num;
        }

        public ArrayList<String> getImgs() {
            return imgs;
        }

        public ArrayList<String> getImgs_thumb() {
            return imgs_thumb;
        }
    }

    public static class User implements Serializable {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        private String live_banner;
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

        public String getRank_id() {
            return rank_id;
        }

        public String getLive_banner() {
            return live_banner;
        }

        public String getHaoma() {
            return haoma;
        }

        public long getVip_util() {
            return vip_util;
        }
    }
}
