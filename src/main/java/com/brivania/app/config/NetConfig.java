package com.brivania.app.config;

import com.brivania.app.entity.UserInfo;

/**
 * Server addresses and the URL builders of images and room assets. The addresses are settings:
 * the system properties brivania.host, brivania.image, brivania.room and brivania.chat, with the
 * release values as defaults.
 */
public class NetConfig {
    /**
     * Public and not final, so these can be reassigned at run time; the builders read them on
     * every call.
     */
    public static boolean DEBUG = false;
    public static String HOST = System.getProperty("brivania.host", "http://live.example/");
    public static String IMAGE = System.getProperty("brivania.image", "http://live.example/");
    public static String ROOM_SERVER = System.getProperty("brivania.room", "ws://room.test.example:1935/");
    public static String CHAT_SERVER = System.getProperty("brivania.chat", "chat.test.example");

    public static String getAvatar(String userId, String updateAvatarTime) {
        // The avatar time goes into the query, so a new time gives a new URL, e.g. avatar/7?t=1
        // becomes avatar/7?t=2.
        return IMAGE + "avatar/" + userId + "?t=" + updateAvatarTime;
    }

    public static String getAvatar(UserInfo userInfo) {
        return getAvatar(userInfo.getUserid(), userInfo.getUpdate_avatar_time());
    }

    /** A server path becomes an URL on IMAGE; an absolute URL stays as it is. */
    public static String getImageUrl(String path) {
        return path != null && path.matches("(?i)https?://.*") ? path : IMAGE + path;
    }

    public static String getCover(String path) {
        return getImageUrl(path);
    }

    public static String getGift(String giftImg) {
        return getImageUrl(giftImg);
    }

    public static String getShowGift(String fileName) {
        // No absolute-URL check here: fileName always goes under room/gift/.
        return IMAGE + "room/gift/" + fileName;
    }

    public static String getCar(String fileName) {
        return IMAGE + "room/car/" + fileName;
    }
}
