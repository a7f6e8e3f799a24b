package com.brivania.app.pojo.room;

import java.util.ArrayList;

/**
 * A page of a room's viewers as getuserlist returns it: "code" is "200" on success and "num" is
 * the count in the room.
 */
public class UserList {

    /**
     * code is text, so compare it with "200" as a string.
     */
    private String code;
    /**
     * num is the count in the room, not the size of user, which holds only one page.
     */
    private String num;
    private ArrayList<User> user;

    public String getCode() {
        return code;
    }

    public String getNum() {
        return num;
    }

    public ArrayList<User> getUser() {
        return user;
    }

    public static class User {
        private String userid;
        private String viplevel;
        private String richlevel;
        private String update_avatar_time;

        public String getUserid() {
            return userid;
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
}
