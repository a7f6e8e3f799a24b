package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A viewer's side of a room over HTTP: the room info (get_room_info, with blocklevel from AnchorApi's
 * rules), its viewers, the gift catalog with the luxury-gift and car animation files (placeholders),
 * the backpack, games, follows, reports, shares and a receiver's contribution ranking (from the
 * gifts of Store.gifts). The room socket is RoomServer.
 */
final class RoomApi {
    private RoomApi() {
    }

    /** A gift of the seed's catalog by id, or null. */
    static JsonObject gift(Store st, String id) {
        for (JsonElement e : st.seed.getAsJsonArray("gifts")) {
            if (Json.str(e.getAsJsonObject(), "id", "").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A room is live while its anchor is in the room's socket. */
    static boolean live(Store st, String room) {
        User a = st.byNumber(room);
        return a != null && st.room(room).contains(a);
    }

    static void register(Server s) {
        Store st = s.store;
        for (JsonElement e : st.seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("bag")) {
                for (Map.Entry<String, JsonElement> b : o.getAsJsonObject("bag").entrySet()) {
                    st.users.get(o.get("id").getAsString()).bag.put(b.getKey(), b.getValue().getAsInt());
                }
            }
        }
        // Placeholder animation files (a renderer is not rebuilt): two frames, an image, a sound.
        List<String> anims = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("gifts")) {
            if (Json.str(e.getAsJsonObject(), "flash", "").contains("swf")) {
                anims.add("room/gift/" + Json.str(e.getAsJsonObject(), "id", ""));
            }
        }
        for (JsonElement g : st.seed.getAsJsonArray("horses")) {
            for (JsonElement h : g.getAsJsonObject().getAsJsonArray("horses")) {
                anims.add("room/car/" + Json.str(h.getAsJsonObject(), "id", ""));
            }
        }
        for (String a : anims) {
            String id = a.substring(a.lastIndexOf('/') + 1);
            s.files.put(a + ".plist", ("<plist><dict><key>frames</key><dict><key>" + id + "0000.png</key><dict><key>frame</key>"
                    + "<string>{{0,0},{8,8}}</string></dict><key>" + id + "0001.png</key><dict><key>frame</key>"
                    + "<string>{{8,0},{8,8}}</string></dict></dict></dict></plist>").getBytes(StandardCharsets.UTF_8));
            s.files.put(a + ".png", new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            s.files.put(a + ".mp3", new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        for (JsonElement e : st.seed.getAsJsonArray("games")) {
            String id = Json.str(e.getAsJsonObject(), "id", "");
            s.files.put("game/" + id + ".html", ("<html><body><h1>" + Json.str(e.getAsJsonObject(), "name", "")
                    + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        }

        s.action("get_room_info", q -> {
            String room = q.need("roomnumber", "房间不存在");
            User a = st.byNumber(room);
            if (a == null) {
                throw new Api("404", "房间不存在");
            }
            User me = q.viewer();
            Store.Show sh = st.shows.get(room);
            // The rooms above and below: the other live rooms in show order.
            List<String> others = new ArrayList<>();
            for (String r : st.shows.keySet()) {
                if (!r.equals(room) && live(st, r)) {
                    others.add(r);
                }
            }
            String top = others.isEmpty() ? "" : others.get(others.size() - 1);
            String bottom = others.isEmpty() ? "" : others.get(0);
            return Json.obj("userid", a.id, "nickname", a.nickname, "update_avatar_time", a.update_avatar_time,
                    "endtime", live(st, room) ? "" : String.valueOf(sh == null || sh.end == 0 ? System.currentTimeMillis() / 1000 : sh.end),
                    "blocklevel", AnchorApi.blocklevel(st, room, me), "totalpoint", String.valueOf(a.total_ticket),
                    "viplevel", LiveApi.vip(a), "isfav", me != null && me.follows.contains(a.id) ? "1" : "0",
                    "room_top", top, "room_top_upload_cover", top.isEmpty() ? "" : st.byNumber(top).live_banner,
                    "room_bottom", bottom, "room_bottom_upload_cover", bottom.isEmpty() ? "" : st.byNumber(bottom).live_banner,
                    "showid", sh == null ? "0" : String.valueOf(sh.id), "showtitle", sh == null ? "" : sh.title,
                    "richlevel", st.rankId(a.exp), "upload_cover", a.live_banner,
                    "download_video_add", Json.str(st.config, "rtmp", "rtmp://127.0.0.1/live/") + a.number());
        });
        // Viewers in the room, anchor excluded by the app; 1-based page, "pagesize".
        s.action("getuserlist", q -> {
            List<User> in = st.room(q.need("roomnumber", "房间不存在"));
            int size = Math.max(1, q.num("pagesize", 10));
            int from = (Math.max(1, q.num("page", 1)) - 1) * size;
            JsonArray users = new JsonArray();
            for (User u : in.subList(Math.min(from, in.size()), Math.min(from + size, in.size()))) {
                users.add(Json.obj("userid", u.id, "viplevel", LiveApi.vip(u), "richlevel", st.rankId(u.exp),
                        "update_avatar_time", u.update_avatar_time));
            }
            return Json.obj("code", "200", "num", String.valueOf(in.size()), "user", users);
        });
        // The whole catalog (the app asks page 0 of 1000); item 0 is the red-pack button.
        s.on("gift/list", q -> Json.obj("data", st.seed.get("gifts")));
        s.on("user/backpack/list", q -> {
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Integer> b : q.user().bag.entrySet()) {
                JsonObject g = gift(st, b.getKey());
                if (b.getValue() > 0 && g != null) {
                    data.add(Json.obj("item", g, "item_num", b.getValue()));
                }
            }
            return Json.obj("data", data);
        });
        // Games: web pages this server serves; the app adds ?token=.
        s.on("game/list", q -> {
            JsonArray data = new JsonArray();
            String base = "http://" + q.host + ":" + s.getHttpPort() + "/";
            for (JsonElement e : st.seed.getAsJsonArray("games")) {
                JsonObject g = e.getAsJsonObject();
                data.add(Json.obj("name", Json.str(g, "name", ""), "online", g.get("online").getAsInt(),
                        "icon", base + Json.str(g, "icon", ""), "http_address", base + "game/" + Json.str(g, "id", "") + ".html"));
            }
            return Json.obj("data", data);
        });
        s.on("follow/*", q -> {
            User u = q.user();
            User t = st.users.get(q.arg(0));
            if (t == null || t == u) {
                throw new Api("400", t == null ? "用户不存在" : "您不能关注自己");
            }
            if (u.follows.add(t.id)) {
                ChatApi.notice(st, t.id, 1, u, null, null, null); // "关注了你"
            }
            return Json.obj();
        });
        s.on("unfollow/*", q -> {
            if (!q.user().follows.remove(q.arg(0))) {
                throw new Api("400", "您还没有关注TA");
            }
            return Json.obj();
        });
        Map<String, List<String>> reports = new HashMap<>();
        s.on("report/person/*", q -> {
            User u = q.user();
            if (st.users.get(q.arg(0)) == null || u.id.equals(q.arg(0))) {
                throw new Api("400", "举报失败");
            }
            reports.computeIfAbsent(q.arg(0), k -> new ArrayList<>()).add(u.id);
            return Json.obj("api_msg", "举报成功");
        });
        Map<String, Integer> shares = new HashMap<>();
        s.on("share/success", q -> {
            shares.merge(q.user().id, 1, Integer::sum);
            return Json.obj("num", shares.get(q.user().id));
        });
        // Who gave the receiver "id" the most, in coins: today, this month or ever (type day|month|total).
        s.on("rankinglist/person", q -> {
            User me = q.viewer();
            String type = q.param("type") == null ? "total" : q.param("type");
            LocalDate today = LocalDate.now();
            long since = (type.equals("day") ? today : type.equals("month") ? today.withDayOfMonth(1) : LocalDate.of(1970, 1, 1))
                    .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            Map<User, Long> sums = new LinkedHashMap<>();
            for (Store.Gift g : st.gifts) {
                if (g.to.id.equals(q.param("id")) && g.time >= since) {
                    sums.merge(g.from, g.item.get("price").getAsLong(), Long::sum);
                }
            }
            List<Map.Entry<User, Long>> rows = new ArrayList<>(sums.entrySet());
            rows.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
            JsonArray data = new JsonArray();
            for (Map.Entry<User, Long> r : q.page(rows)) {
                data.add(Json.obj("consumer", rankUser(st, r.getKey(), me), "receiver", rankUser(st, st.users.get(q.param("id")), me),
                        "total", String.valueOf(r.getValue())));
            }
            return Json.obj("data", data);
        });
    }

    private static JsonObject rankUser(Store st, User u, User me) {
        return Json.obj("id", u.id, "nickname", u.nickname, "gender", u.gender, "update_avatar_time", u.update_avatar_time,
                "vip_util", u.vip_util, "rank_id", st.rankId(u.exp), "is_follow", me != null && me.follows.contains(u.id) ? "1" : "0");
    }
}
