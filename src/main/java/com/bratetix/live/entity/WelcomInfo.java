/*
 * Two nested classes mirror the JSON objects "userinfo" and "car". Gson fills their private fields
 * directly, which is why they have getters and no setters. A frame without a "car" object leaves
 * getCar returning null.
 */
package com.bratetix.live.entity;

/**
 * A user who entered the room, read with Gson from the welcome frame's "data", with the car they
 * came in.
 */
public class WelcomInfo {

    private Userinfo userinfo;
    private Car car;

    public Userinfo getUserinfo() {
        return userinfo;
    }

    public Car getCar() {
        return car;
    }

    public static class Userinfo {
        private String userid;
        private String nickname;
        /**
         * Both levels arrive and stay as text.
         */
        private String viplevel;
        private String richlevel;
        private String update_avatar_time;

        public String getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getViplevel() {
            return viplevel;
        }

        public String getRichlevel() {
            return richlevel;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }
    }

    /**
     * The car is identified the way a gift is, by giftid and giftname.
     */
    public static class Car {
        private String giftid;
        private String giftname;

        public String getGiftid() {
            return giftid;
        }

        public String getGiftname() {
            return giftname;
        }
    }
}
