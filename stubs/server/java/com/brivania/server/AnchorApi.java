package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The anchor's side of a room: its rules (admins, muted and kicked users, the co-host), which the
 * room socket changes (RoomServer: setadmin, switchChat, kickOut, micOpt) and get_room_info reads
 * as blocklevel; and the REST lists of the anchor's dialogs: admins, the block list and un-kick.
 */
final class AnchorApi {
    private AnchorApi() {
    }

    /** One room's rules, by user id. asked: the viewer the anchor asked to co-host; cohost: the one who agreed. */
    static final class Rules {
        final Set<String> admins = new LinkedHashSet<>();
        final Set<String> bans = new LinkedHashSet<>();
        final Set<String> kicks = new LinkedHashSet<>();
        String asked;
        String cohost;
    }

    static Rules rules(Store st, String room) {
        return st.rules.computeIfAbsent(room, k -> new Rules());
    }

    /** The room's anchor and its admins may mute and kick; only the anchor names admins. */
    static boolean canManage(Store st, String room, User u) {
        return u.number().equals(room) || rules(st, room).admins.contains(u.id);
    }

    /** get_room_info's blocklevel for a user: "1" kicked (kept out), "2" muted, else "0". */
    static String blocklevel(Store st, String room, User u) {
        Rules r = rules(st, room);
        return u == null ? "0" : r.kicks.contains(u.id) ? "1" : r.bans.contains(u.id) ? "2" : "0";
    }

    static void register(Server s) {
        Store st = s.store;
        // The app asks num 0, page 1000 (swapped): the whole list.
        s.on("live/*/guard/list", q -> {
            JsonArray data = new JsonArray();
            for (JsonObject u : users(st, rules(st, q.arg(0)).admins)) {
                data.add(Json.obj("guard", u));
            }
            return Json.obj("data", data);
        });
        s.on("live/*/ban/kick/list", q -> {
            Rules r = rules(st, q.arg(0));
            return Json.obj("bans", Json.arr(users(st, r.bans)), "kicks", Json.arr(users(st, r.kicks)));
        });
        s.on("live/unkickout/*/*", q -> {
            if (!canManage(st, q.arg(0), q.user())) {
                throw new Api("403", "您没有权限");
            }
            if (!rules(st, q.arg(0)).kicks.remove(q.arg(1))) {
                throw new Api("404", "该用户不在限入名单中");
            }
            return Json.obj();
        });
    }

    private static List<JsonObject> users(Store st, Collection<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            User u = st.users.get(id);
            if (u != null) {
                out.add(Json.obj("id", u.id, "nickname", u.nickname, "gender", u.gender,
                        "update_avatar_time", u.update_avatar_time, "rank_id", st.rankId(u.exp),
                        "summary", u.summary, "vip_util", u.vip_util));
            }
        }
        return out;
    }
}
