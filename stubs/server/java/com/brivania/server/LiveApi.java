package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
        // Hot: live first, then by viewers. New and nearby: live first, then the latest start. Ended shows by their end, latest first.
        s.on("live/list/hot", q -> list(st, q, null,
                Comparator.comparingInt((Store.Show sh) -> st.room(sh.anchor.number()).size()).reversed()));
        s.on("live/list/new", q -> list(st, q, null, Comparator.comparingLong((Store.Show sh) -> -sh.start)));
        s.on("live/list/nearby/*", q -> list(st, q, q.arg(0), Comparator.comparingLong((Store.Show sh) -> -sh.start)));

        s.action("startshow", q -> {
            User u = q.user();
            String title = q.param("showtitle") == null || q.param("showtitle").isEmpty() ? "开播啦" : q.param("showtitle");
            Store.Show old = st.shows.get(u.number());
            // Without a located city the anchor stays where the last show was.
            String city = q.param("city") == null || q.param("city").isEmpty() ? old == null ? "" : old.city : q.param("city");
            Store.Show sh = st.startShow(u, title, city);
            sh.cityCode = cityCode(st, city, old == null ? "" : old.cityCode);
            ChatApi.liveNotice(st, u);
            return Json.obj("code", 200, "showid", sh.id);
        });
        s.action("endshow", q -> {
            Store.Show sh = st.shows.get(q.user().number());
            if (sh != null && sh.end == 0) {
                sh.end = System.currentTimeMillis() / 1000;
                s.rooms.end(q.user().number());
            }
            return Json.obj("code", "200");
        });
    }

    /** The area code of a city of the region list by its name (AMap says "深圳市"), else the fallback. */
    static String cityCode(Store st, String city, String fallback) {
        for (JsonElement e : st.seed.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if ("2".equals(Json.str(c, "region_type", "")) && city.replaceAll("市$", "").equals(Json.str(c, "region_name", ""))) {
                return Json.str(c, "code", fallback);
            }
        }
        return fallback;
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
        all.sort(Comparator.comparing((Store.Show sh) -> sh.end != 0).thenComparing((Store.Show sh) -> -sh.end).thenComparing(order));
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
