package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The server's whole state, in memory, seeded from seed.json. Callers hold its lock. */
final class Store {
    final JsonObject seed;
    final JsonObject config;
    final JsonArray levels;
    final Map<String, User> users = new LinkedHashMap<>();
    /** Shows by room number (the anchor's user number); the latest show of each anchor. */
    final Map<String, Show> shows = new LinkedHashMap<>();
    /** Gifts really sent, oldest first: the room adds one per gift; the bill records (PersonalApi) read them. */
    final List<Gift> gifts = new ArrayList<>();
    /** Who is in each room's socket now, by room number. */
    final Map<String, List<User>> rooms = new HashMap<>();
    /** The anchor's rules of each room (admins, mutes, kicks, co-host), by room number: see AnchorApi. */
    final Map<String, AnchorApi.Rules> rules = new HashMap<>();
    /** The seed's picture paths: every "img/..." it names and the seeded users' avatars. */
    final Set<String> pictures = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId;
    private long lastNumber;
    private int lastShow;

    Store(Path seedFile) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        config = seed.getAsJsonObject("config");
        levels = seed.getAsJsonArray("levels");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = Json.GSON.fromJson(e, User.class);
            JsonElement seen = e.getAsJsonObject().get("seen_minutes_ago"); // the filter's online time
            u.seen = seen == null ? 0 : System.currentTimeMillis() / 1000 - seen.getAsLong() * 60;
            users.put(u.id, u);
            pictures.add("avatar/" + u.id);
            lastId = Math.max(lastId, Long.parseLong(u.id));
            lastNumber = Math.max(lastNumber, Long.parseLong(u.unique_id));
        }
        addPictures(seed);
        for (JsonElement e : seed.getAsJsonArray("shows")) {
            JsonObject o = e.getAsJsonObject();
            Show sh = startShow(users.get(o.get("userid").getAsString()), Json.str(o, "title", ""), Json.str(o, "city", ""));
            sh.cityCode = Json.str(o, "city_code", "");
            sh.start -= o.get("minutes_ago").getAsLong() * 60;
            if (!o.get("live").getAsBoolean()) {
                sh.end = sh.start + 3600;
            }
        }
        // Gifts sent before the server started: the rankings' history ("sent": from, to, gift, num, days_ago).
        for (JsonElement e : seed.has("sent") ? seed.getAsJsonArray("sent") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            for (int i = 0; i < o.get("num").getAsInt(); i++) {
                Gift g = new Gift();
                g.from = users.get(o.get("from").getAsString());
                g.to = users.get(o.get("to").getAsString());
                g.item = RoomApi.gift(this, o.get("gift").getAsString());
                g.time -= o.get("days_ago").getAsLong() * 86400;
                gifts.add(g);
            }
        }
    }

    private void addPictures(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsString().startsWith("img/")) {
            pictures.add(e.getAsString());
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::addPictures);
        } else if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(en -> addPictures(en.getValue()));
        }
    }

    /** A broadcast: live while end is 0. Times are unix seconds. */
    static final class Show {
        User anchor;
        int id;
        String title;
        String city;
        String cityCode = "";
        long start = System.currentTimeMillis() / 1000;
        long end;
    }

    /** One gift sent: who to whom, the catalog item (seed "gifts": id, name, icon, price), unix seconds. */
    static final class Gift {
        User from, to;
        JsonObject item;
        long time = System.currentTimeMillis() / 1000;
    }

    Show startShow(User anchor, String title, String city) {
        Show sh = new Show();
        sh.anchor = anchor;
        sh.id = ++lastShow;
        sh.title = title;
        sh.city = city;
        shows.remove(anchor.number());
        shows.put(anchor.number(), sh);
        return sh;
    }

    List<User> room(String number) {
        return rooms.computeIfAbsent(number, k -> new ArrayList<>());
    }

    User byNumber(String number) {
        for (User u : users.values()) {
            if (u.number().equals(number)) {
                return u;
            }
        }
        return null;
    }

    User byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User byOauth(String type, String uid) {
        for (User u : users.values()) {
            for (User.Oauth o : u.oauths) {
                if (o.type.equals(type) && o.external_uid.equals(uid)) {
                    return u;
                }
            }
        }
        return null;
    }

    User newUser(String nickname, String gender) {
        User u = new User();
        u.id = String.valueOf(++lastId);
        u.unique_id = String.valueOf(++lastNumber);
        u.nickname = nickname;
        u.gender = gender;
        users.put(u.id, u);
        return u;
    }

    /** A new login token for the user; earlier tokens stay valid. */
    String login(User u) {
        String token = String.format(Locale.ROOT, "%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(token, u.id);
        ChatApi.account(u.id, token);
        return token;
    }

    /** Makes a 6-digit code for a mobile and a purpose ("reg", "findpwd", or "" for bind/verify). */
    String newCode(String mobile, String purpose) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + purpose, code);
        return code;
    }

    /** Checks and uses up the code sent to the mobile for that purpose. */
    void useCode(String mobile, String purpose, String code) throws Api {
        String key = mobile + "|" + purpose;
        if (code == null || code.isEmpty() || !code.trim().equals(codes.get(key))) {
            throw new Api("402", "验证码错误");
        }
        codes.remove(key);
    }

    /** The level id (rank_id) for an amount of experience. */
    String rankId(long exp) {
        JsonObject found = levels.get(0).getAsJsonObject();
        for (JsonElement e : levels) {
            JsonObject l = e.getAsJsonObject();
            if (exp >= l.get("min").getAsLong()) {
                found = l;
            }
        }
        return found.get("id").getAsString();
    }

    List<User> fans(User u) {
        List<User> fans = new ArrayList<>();
        for (User f : users.values()) {
            if (f.follows.contains(u.id)) {
                fans.add(f);
            }
        }
        return fans;
    }

    /** users/detail of u as seen by viewer (null when not logged in). */
    JsonObject detail(User u, User viewer) {
        JsonObject o = Json.GSON.toJsonTree(u).getAsJsonObject();
        o.remove("password");
        o.remove("mobile");
        o.remove("follows");
        JsonArray oauths = new JsonArray();
        if (!u.mobile.isEmpty()) {
            oauths.add(Json.GSON.toJsonTree(new User.Oauth("1", u.mobile, u.mobile)));
        }
        oauths.addAll(o.getAsJsonArray("oauths"));
        o.add("oauths", oauths);
        o.addProperty("rank_id", rankId(u.exp));
        o.addProperty("fans_num", fans(u).size());
        o.addProperty("follow_num", u.follows.size());
        o.addProperty("is_follow", viewer != null && viewer.follows.contains(u.id) ? "1" : "0");
        o.addProperty("JF_XNB", config.get("JF_XNB").getAsFloat());
        String rtmp = Json.str(config, "rtmp", "rtmp://127.0.0.1/live/") + u.number();
        o.addProperty("push_video_add", rtmp);
        o.addProperty("push_video_add2", rtmp);
        return o;
    }
}
