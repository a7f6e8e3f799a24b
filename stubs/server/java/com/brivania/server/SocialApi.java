package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Social: fans and follows lists, friend and user search (and the shop's number search, which
 * shares "search?"), the filter and the star-sign auto match, the blacklist, and the platform
 * rankings computed from Store.gifts (follow, unfollow, reports and a user's contributors are in
 * RoomApi).
 */
final class SocialApi {
    /** Online windows of the filter's time_type 1..5, in seconds (1: live or seen in the last 5 minutes). */
    private static final long[] ONLINE = {0, 300, 900, 3600, 86400, 3 * 86400};
    /** Age brackets of age_type 1..5: from (inclusive) and to (exclusive). */
    private static final int[] AGES = {0, 18, 20, 24, 28, 35, 200};

    private SocialApi() {
    }

    static void register(Server s) {
        Store st = s.store;
        Map<String, Set<String>> blacks = new HashMap<>();

        s.on("fans", q -> {
            User me = q.viewer();
            List<JsonObject> rows = new ArrayList<>();
            for (User f : st.fans(target(st, q, "target_id"))) {
                rows.add(Json.obj("user", row(st, f, me)));
            }
            return Json.obj("data", q.page(rows));
        });
        s.on("follows", q -> {
            User me = q.viewer();
            List<JsonObject> rows = new ArrayList<>();
            for (String id : target(st, q, "user_id").follows) {
                rows.add(Json.obj("user", row(st, st.users.get(id), me)));
            }
            return Json.obj("data", q.page(rows));
        });
        // My fans and follows whose nickname holds the condition or whose number it is.
        s.on("search-friend", q -> {
            User me = q.user();
            Set<User> friends = new LinkedHashSet<>(st.fans(me));
            for (String id : me.follows) {
                friends.add(st.users.get(id));
            }
            return users(st, q, me, new ArrayList<>(friends), false);
        });
        s.on("search", q -> {
            if ("haoma".equals(q.param("type"))) {
                return ShopApi.searchHaoma(st, q);
            }
            return users(st, q, q.viewer(), new ArrayList<>(st.users.values()), true);
        });
        s.on("filter", q -> {
            User me = q.user();
            long now = System.currentTimeMillis() / 1000;
            int time = Math.max(1, Math.min(5, q.num("time_type", 5))), age = q.num("age_type", 0);
            String gender = q.param("gender"), star = q.param("constellation"), city = city(st, q.param("city_id"));
            List<JsonObject> rows = new ArrayList<>();
            for (User u : st.users.values()) {
                Store.Show sh = st.shows.get(u.number());
                long seen = sh != null && sh.end == 0 ? now : u.seen;
                int years = u.birthday.isEmpty() ? -1 : Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
                if (u != me && now - seen <= ONLINE[time] && (gender == null || gender.equals(u.gender))
                        && (age < 1 || age > 5 || years >= AGES[age] && years < AGES[age + 1])
                        && (star == null || star.equals(u.constellation)) && (city == null || city.equals(u.hometown_city))) {
                    rows.add(row(st, u, me));
                }
            }
            return Json.obj("data", q.page(rows));
        });
        // The sign that goes best with mine (the next one of the same element), 1 Aries .. 12 Pisces as users/save stores them.
        s.on("auto-match", q -> {
            String mine = q.user().constellation;
            if (mine.isEmpty()) {
                throw new Api("400", "请先设置生日");
            }
            return Json.obj("data", (Integer.parseInt(mine) + 3) % 12 + 1);
        });

        s.on("blacklist/add/*", q -> {
            User me = q.user();
            User t = st.users.get(q.arg(0));
            if (t == null || t == me) {
                throw new Api("400", t == null ? "用户不存在" : "您不能拉黑自己");
            }
            blacks.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(t.id);
            return Json.obj("api_msg", "拉黑成功");
        });
        s.on("blacklist/list", q -> {
            User me = q.user();
            List<JsonObject> rows = new ArrayList<>();
            for (String id : blacks.getOrDefault(me.id, new LinkedHashSet<>())) {
                rows.add(Json.obj("target", row(st, st.users.get(id), me)));
            }
            return Json.obj("data", q.page(rows));
        });
        s.on("blacklist/delete/*", q -> {
            if (!blacks.getOrDefault(q.user().id, new LinkedHashSet<>()).remove(q.arg(0))) {
                throw new Api("404", "该用户不在黑名单中");
            }
            return Json.obj("api_msg", "删除成功");
        });

        // Senders and receivers by coins: all gifts this week, one gift this week (gift stars), or
        // one event gift (seed "activity_gifts") since the event began (the server's start).
        s.on("rankinglist/platform", q -> rank(st, q, null, true, week()));
        s.on("rankinglist/plateformreceive", q -> rank(st, q, null, false, week()));
        s.on("rankinglist/giftstarlist", q -> tags(st, null));
        s.on("rankinglist/activitygiftlist", q -> tags(st, st.seed.getAsJsonArray("activity_gifts")));
        s.on("rankinglist/giftstarrank", q -> rank(st, q, q.param("gid"), "sender".equals(q.param("type")), week()));
        s.on("rankinglist/activitygiftrank", q -> rank(st, q, q.param("gid"), "sender".equals(q.param("type")), 0));
    }

    /** The user of the id parameter, else the caller. */
    private static User target(Store st, Req q, String key) throws Api {
        User u = q.param(key) == null ? q.user() : st.users.get(q.param(key));
        if (u == null) {
            throw new Api("404", "用户不存在");
        }
        return u;
    }

    private static JsonObject users(Store st, Req q, User me, List<User> among, boolean paged) throws Api {
        String c = q.need("condition", "请输入搜索条件");
        List<JsonObject> rows = new ArrayList<>();
        for (User u : among) {
            if (u.nickname.contains(c) || c.equals(u.unique_id) || c.equals(u.haoma)) {
                rows.add(row(st, u, me));
            }
        }
        return Json.obj("data", paged ? q.page(rows) : rows);
    }

    /** A user as the lists show one. */
    static JsonObject row(Store st, User u, User me) {
        return Json.obj("id", u.id, "nickname", u.nickname, "gender", u.gender, "update_avatar_time", u.update_avatar_time,
                "rank_id", st.rankId(u.exp), "summary", u.summary, "vip_util", u.vip_util,
                "is_follow", me != null && me.follows.contains(u.id) ? "1" : "0");
    }

    private static String city(Store st, String id) {
        for (JsonElement e : st.seed.getAsJsonArray("cities")) {
            if (id != null && Json.str(e.getAsJsonObject(), "id", "").equals(id)) {
                return Json.str(e.getAsJsonObject(), "region_name", id);
            }
        }
        return id == null || id.isEmpty() ? null : id;
    }

    private static long week() {
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static JsonObject tags(Store st, JsonArray ids) {
        JsonArray data = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            if (ids == null ? g.get("price").getAsLong() > 0 : ids.contains(g.get("id"))) {
                data.add(Json.obj("gift_id", g.get("id").getAsString(), "gift_name", g.get("name").getAsString()));
            }
        }
        return Json.obj("data", data);
    }

    /** Senders (or receivers) of the gifts since a time (of one gift when gid is set), most first. */
    private static JsonObject rank(Store st, Req q, String gid, boolean senders, long since) {
        User me = q.viewer();
        Map<User, Long> sums = new LinkedHashMap<>();
        for (Store.Gift g : st.gifts) {
            if (g.time >= since && (gid == null || gid.equals(g.item.get("id").getAsString()))) {
                sums.merge(senders ? g.from : g.to, g.item.get("price").getAsLong(), Long::sum);
            }
        }
        List<Map.Entry<User, Long>> rows = new ArrayList<>(sums.entrySet());
        rows.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        JsonArray data = new JsonArray();
        for (Map.Entry<User, Long> r : q.page(rows)) {
            JsonObject u = row(st, r.getKey(), me);
            data.add(Json.obj(senders ? "consumer" : "receiver", u, "total", String.valueOf(r.getValue())));
        }
        return Json.obj("data", data);
    }
}
