package com.brivania.app.pojo.login;

import com.brivania.app.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's full profile, flat next to api_code. haoma is the pretty number and may arrive as
 * false, which Gson turns into the text "false".
 */
public class UserDetailResponse extends ResponseResult {

    private String id;
    private String nickname;
    private String gender;
    private String update_avatar_time;
    private String rank_id;
    private String haoma;
    private String unique_id;
    private String balance;
    private String ticket;
    private String total_ticket;
    private String total_send_gift;
    private String birthday;
    private String age;
    private String constellation;
    private String live_banner;
    private String summary;
    private String emotion;
    private String hometown_province;
    private String hometown_city;
    private String job;
    private String isblock;
    private String is_no_play;
    private String is_follow;
    private String push_video_add;
    private String push_video_add2;
    private String avatar;
    private long vip_util;
    private long fans_num;
    private long follow_num;
    private long exp;
    private int person_verify;
    private int beibei_verify;
    private float JF_XNB;
    private ArrayList<Oauths> oauths;
    private Switchs switchs;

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

    public String getHaoma() {
        return haoma;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public String getBalance() {
        return balance;
    }

    public String getTicket() {
        return ticket;
    }

    public String getTotal_ticket() {
        return total_ticket;
    }

    public String getTotal_send_gift() {
        return total_send_gift;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAge() {
        return age;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getLive_banner() {
        return live_banner;
    }

    public String getSummary() {
        return summary;
    }

    public String getEmotion() {
        return emotion;
    }

    public String getHometown_province() {
        return hometown_province;
    }

    public String getHometown_city() {
        return hometown_city;
    }

    public String getJob() {
        return job;
    }

    public String getIsblock() {
        return isblock;
    }

    public String getIs_no_play() {
        return is_no_play;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getPush_video_add() {
        return push_video_add;
    }

    public String getPush_video_add2() {
        return push_video_add2;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getVip_util() {
        return vip_util;
    }

    public long getFans_num() {
        return fans_num;
    }

    public long getFollow_num() {
        return follow_num;
    }

    public long getExp() {
        return exp;
    }

    public int getPerson_verify() {
        return person_verify;
    }

    public int getBeibei_verify() {
        return beibei_verify;
    }

    public float getJF_XNB() {
        return JF_XNB;
    }

    public ArrayList<Oauths> getOauths() {
        return oauths;
    }

    public Switchs getSwitchs() {
        return switchs;
    }

    /**
     * A bound third-party account.
     */
    public static class Oauths implements Serializable {
        private String type;
        private String external_name;

        public String getType() {
            return type;
        }

        public String getExternal_name() {
            return external_name;
        }
    }

    /**
     * The user's switches.
     */
    public static class Switchs implements Serializable {
        private int push_on;

        public int getPush_on() {
            return push_on;
        }
    }
}
