package com.brivania.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An account. Field names are the JSON keys of users/detail (UserDetailResponse); the seed's
 * users are read straight into this class. Store.detail adds what is computed (rank_id, fans,
 * is_follow...) and leaves out the private fields (password, mobile, follows).
 */
final class User {
    String id;
    String unique_id;
    String mobile = "";
    String password = "";
    String nickname = "";
    String gender = "1";
    String update_avatar_time = "0";
    String haoma = "";
    long balance;
    long ticket;
    long total_ticket;
    long total_send_gift;
    long exp;
    long vip_util;
    String birthday = "";
    String age = "";
    String constellation = "";
    String live_banner = "";
    String summary = "";
    String emotion = "";
    String hometown_province = "";
    String hometown_city = "";
    String job = "";
    String isblock = "0";
    String is_no_play = "0";
    int person_verify;
    int beibei_verify;
    List<Oauth> oauths = new ArrayList<>();
    Switchs switchs = new Switchs();
    Set<String> follows = new LinkedHashSet<>();
    /** Cars and pretty numbers bought in the shop (ShopApi); transient: not part of users/detail. */
    transient List<ShopApi.Owned> cars = new ArrayList<>();
    transient List<ShopApi.Owned> numbers = new ArrayList<>();
    /** Backpack: gift id to count (RoomApi; seeded from a seed user's "bag"); transient like the above. */
    transient Map<String, Integer> bag = new LinkedHashMap<>();
    /** When the user last called the server (unix seconds, Req.viewer): SocialApi's online filter. */
    transient long seen;

    /** A third-party identity (type 2 Weibo, 3 QQ, 4 WeChat). The mobile is shown as type 1. */
    static final class Oauth {
        String type;
        String external_uid;
        String external_name;

        Oauth(String type, String uid, String name) {
            this.type = type;
            this.external_uid = uid;
            this.external_name = name;
        }
    }

    static final class Switchs {
        int push_on = 1;
    }

    /** The user number, which is also the room number: the pretty number, else the unique id. */
    String number() {
        return haoma == null || haoma.isEmpty() ? unique_id : haoma;
    }
}
