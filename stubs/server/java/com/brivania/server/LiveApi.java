package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Home lists (banners, hot, new, nearby, cities) and the legacy room actions of index.php. */
final class LiveApi {
    private LiveApi() {
    }

    static void register(Server s) {
        Store st = s.store;
        s.on("adbanner", q -> Json.obj("data", st.seed.get("banners")));
        s.on("region/cities", q -> Json.obj("data", st.seed.get("cities")));
        // The whole catalog (the app asks page 0 of 1000); item 0 is the red-pack button.
        s.on("gift/list", q -> Json.obj("data", st.seed.get("gifts")));
        // Hot: live first, then by viewers. New: live first, then the latest start.
        s.on("live/list/hot", q -> list(st, q, null,
                Comparator.comparingInt((Store.Show sh) -> st.room(sh.anchor.number()).size()).reversed()));
        s.on("live/list/new", q -> list(st, q, null, Comparator.comparingLong((Store.Show sh) -> -sh.start)));
        s.on("live/list/nearby/*", q -> list(st, q, q.arg(0), Comparator.comparingLong((Store.Show sh) -> -sh.start)));

        s.action("startshow", q -> {
            User u = q.user();
            String title = q.param("showtitle") == null || q.param("showtitle").isEmpty() ? "开播啦" : q.param("showtitle");
            Store.Show old = st.shows.get(u.number());
            Store.Show sh = st.startShow(u, title, q.param("city") == null ? "" : q.param("city"));
            sh.cityCode = old == null ? "" : old.cityCode;
            return Json.obj("code", 200, "showid", sh.id);
        });
        s.action("endshow", q -> {
            Store.Show sh = st.shows.get(q.user().number());
            if (sh != null && sh.end == 0) {
                sh.end = System.currentTimeMillis() / 1000;
            }
            return Json.obj("code", "200");
        });
        s.action("get_room_info", q -> {
            User a = st.byNumber(q.need("roomnumber", "房间不存在"));
            if (a == null) {
                throw new Api("404", "房间不存在");
            }
            User me = q.viewer();
            Store.Show sh = st.shows.get(a.number());
            String cover = a.live_banner;
            return Json.obj("userid", a.id, "nickname", a.nickname, "update_avatar_time", a.update_avatar_time,
                    "endtime", sh == null ? "1" : sh.end == 0 ? "" : String.valueOf(sh.end),
                    "blocklevel", "0", "totalpoint", String.valueOf(a.total_ticket), "viplevel", vip(a),
                    "isfav", me != null && me.follows.contains(a.id) ? "1" : "0",
                    "room_top", "", "room_top_upload_cover", "", "room_bottom", "", "room_bottom_upload_cover", "",
                    "showid", sh == null ? "0" : String.valueOf(sh.id), "showtitle", sh == null ? "" : sh.title,
                    "richlevel", st.rankId(a.exp), "upload_cover", cover,
                    "download_video_add", Json.str(st.config, "rtmp", "rtmp://127.0.0.1/live/") + a.number());
        });
        // Viewers in the room, anchor excluded by the app; 1-based page, "pagesize".
        s.action("getuserlist", q -> {
            List<User> in = st.room(q.need("roomnumber", "房间不存在"));
            int size = Math.max(1, q.num("pagesize", 10));
            int from = (Math.max(1, q.num("page", 1)) - 1) * size;
            JsonArray users = new JsonArray();
            for (User u : in.subList(Math.min(from, in.size()), Math.min(from + size, in.size()))) {
                users.add(Json.obj("userid", u.id, "viplevel", vip(u), "richlevel", st.rankId(u.exp),
                        "update_avatar_time", u.update_avatar_time));
            }
            return Json.obj("code", "200", "num", String.valueOf(in.size()), "user", users);
        });
    }

    /** "1" while the VIP time (unix seconds) has not run out. */
    static String vip(User u) {
        return u.vip_util > System.currentTimeMillis() / 1000 ? "1" : "0";
    }

    private static JsonObject list(Store st, Req q, String cityCode, Comparator<Store.Show> order) {
        List<Store.Show> all = new ArrayList<>();
        for (Store.Show sh : st.shows.values()) {
            if (cityCode == null || cityCode.equals(sh.cityCode)) {
                all.add(sh);
            }
        }
        all.sort(Comparator.comparing((Store.Show sh) -> sh.end != 0).thenComparing(order));
        JsonArray data = new JsonArray();
        for (Store.Show sh : q.page(all)) {
            User a = sh.anchor;
            JsonObject anchor = Json.obj("id", a.id, "nickname", a.nickname, "gender", a.gender,
                    "update_avatar_time", a.update_avatar_time, "live_banner", a.live_banner,
                    "rank_id", st.rankId(a.exp), "haoma", a.number(), "vip_util", a.vip_util);
            data.add(Json.obj("anchor", anchor, "location", sh.city,
                    "people_num", String.valueOf(st.room(a.number()).size()),
                    "endtime", sh.end == 0 ? "" : String.valueOf(sh.end)));
        }
        return Json.obj("data", data);
    }
}
