package com.brivania.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The live-room WebSocket server (NetConfig.ROOM_SERVER): JSON text frames keyed by "action2".
 * A client joins a room with "into" (its login token names the user); everyone in the room,
 * the joiner included, gets "welcome"; "bye" goes out when a client leaves. Every other frame
 * kind is one method, named in the actions table. A room is live while its anchor is in it.
 */
final class RoomServer extends WebSocketServer {
    private final Store store;
    private final Map<WebSocket, Member> members = new HashMap<>();
    private final Map<String, Action> actions = new HashMap<>();
    /** Connections to close once the frame is handled (RoomServer closes them outside the store's lock). */
    private final List<WebSocket> closing = new ArrayList<>();
    /** Red packs not yet emptied, by uuid. */
    private final Map<String, Pack> packs = new HashMap<>();
    private final Random random = new Random();
    private final CountDownLatch started = new CountDownLatch(1);

    private static final class Member {
        final WebSocket conn;
        final String room;
        final User user;

        Member(WebSocket conn, String room, User user) {
            this.conn = conn;
            this.room = room;
            this.user = user;
        }
    }

    /** A client frame from a member of a room. */
    private interface Action {
        void run(Member me, JsonObject f);
    }

    /** A red pack: the coins still in it, one share each, and who took one. */
    private static final class Pack {
        final List<Long> shares = new ArrayList<>();
        final Set<String> takers = new HashSet<>();
    }

    RoomServer(int port, Store store) {
        super(new InetSocketAddress(port));
        this.store = store;
        actions.put("sendMessage", this::sendMessage);
        actions.put("sendKickback", this::sendKickback);
        actions.put("clientAction", this::clientAction);
        actions.put("sendGift", this::sendGift);
        actions.put("hongbao", this::hongbao);
        actions.put("setadmin", this::setAdmin);
        actions.put("switchChat", this::moderate);
        actions.put("kickOut", this::moderate);
        actions.put("micOpt", this::micOpt);
    }

    void startAndWait() {
        start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject f = JsonParser.parseString(text).getAsJsonObject();
        String action = Json.str(f, "action2", "");
        List<WebSocket> drop;
        synchronized (store) {
            Member me = members.get(conn);
            Action a = actions.get(action);
            if (action.equals("into")) {
                into(conn, f);
            } else if (me == null) {
                send(conn, Json.obj("action2", "infoAlert", "msg", "请先进入房间"));
            } else if (a != null) {
                a.run(me, f);
            } else {
                System.err.println("room: unhandled frame " + text);
            }
            drop = new ArrayList<>(closing);
            closing.clear();
        }
        // Closed out of the lock: a closing socket's onClose waits for the lock while holding its own.
        drop.forEach(WebSocket::close);
    }

    /** Joins a room: a kicked user is refused; the same user's older connection is told UAA and dropped. */
    private void into(WebSocket conn, JsonObject f) {
        User u = store.byToken(Json.str(f, "token", null));
        String room = Json.str(f, "roomnumber", "");
        if (u == null || store.byNumber(room) == null) {
            send(conn, Json.obj("action2", "infoAlert", "msg", u == null ? "请重新登录" : "房间不存在"));
            closing.add(conn);
            return;
        }
        if (AnchorApi.rules(store, room).kicks.contains(u.id)) {
            send(conn, Json.obj("action2", "kickOut"));
            closing.add(conn);
            return;
        }
        leave(conn);
        for (Member m : new ArrayList<>(members.values())) {
            if (m.user == u) {
                send(m.conn, Json.obj("action2", "userInfoUpdate", "action", "UAA", "data", u.id + "-" + u.nickname));
                members.remove(m.conn);
                store.room(m.room).remove(u);
                closing.add(m.conn);
            }
        }
        members.put(conn, new Member(conn, room, u));
        store.room(room).add(u);
        JsonObject info = Json.obj("userid", u.id, "nickname", u.nickname, "viplevel", LiveApi.vip(u),
                "update_avatar_time", u.update_avatar_time, "richlevel", store.rankId(u.exp));
        JsonObject car = Json.obj("giftid", "", "giftname", "");
        for (ShopApi.Owned c : u.cars) {
            if (c.active == 1 && (c.expires == 0 || c.expires > System.currentTimeMillis() / 1000)) {
                car = Json.obj("giftid", Json.str(c.item, "id", ""), "giftname", Json.str(c.item, "name", ""));
            }
        }
        toRoom(room, Json.obj("action2", "welcome", "nickname", u.nickname,
                "data", Json.obj("userinfo", info, "car", car), "totalpeople", store.room(room).size()));
    }

    private void leave(WebSocket conn) {
        Member m = members.remove(conn);
        if (m != null) {
            store.room(m.room).remove(m.user);
            toRoom(m.room, Json.obj("action2", "bye", "userid", m.user.id, "usernumber", m.user.number(),
                    "totalpeople", store.room(m.room).size()));
            if (m.user.id.equals(AnchorApi.rules(store, m.room).cohost) || isAnchor(m)) {
                endLianmai(m.room);
            }
        }
    }

    /** The anchor ended the show (endshow): everyone in the room is told the room is closed. */
    void end(String room) {
        synchronized (store) {
            toRoom(room, Json.obj("action2", "sendGiftResult", "r", "END" + room));
        }
    }

    /** Public chat, relayed to the room as "userid-nickname-level"; muted users are refused. */
    private void sendMessage(Member me, JsonObject f) {
        if (AnchorApi.rules(store, me.room).bans.contains(me.user.id)) {
            alert(me, "您已被禁言");
            return;
        }
        User u = me.user;
        String info = u.id + "-" + u.nickname + "-" + store.rankId(u.exp);
        toRoom(me.room, Json.obj("action2", "getMessage", "chatuserinfo", info,
                "to", Json.str(f, "to", "ALL"), "msg", Json.str(f, "msg", ""), "font", ""));
    }

    /** A heart for the anchor: only while the anchor is in the room. */
    private void sendKickback(Member me, JsonObject f) {
        User anchor = store.byNumber(me.room);
        if (!store.room(me.room).contains(anchor) || !anchor.id.equals(Json.str(f, "touserid", ""))) {
            send(me.conn, Json.obj("action2", "sendKickbackFail", "r", "1"));
            return;
        }
        User u = me.user;
        toRoom(me.room, Json.obj("action2", "kickbackResult",
                "r", "SKK" + me.room + ",|" + u.id + ",|" + u.nickname + ",|" + store.rankId(u.exp)));
    }

    /** add_fav: the viewer follows the room's anchor. */
    private void clientAction(Member me, JsonObject f) {
        String action = Json.str(f, "action", "");
        User anchor = store.byNumber(me.room);
        if (action.equals("add_fav") && anchor != me.user) {
            me.user.follows.add(anchor.id);
        } else if (action.startsWith("video_") && anchor == me.user) {
            toRoom(me.room, update(action, ""));
        }
    }

    /**
     * A gift (SGG to the room), a fly message (gift "3", SFM to the room) or a laba (gift "65", SAN to
     * every room). Backpack items of that gift go first, else the balance pays (sendGiftFail "1" when
     * short); the receiver's points grow by the price; each gift is recorded in Store.gifts.
     */
    private void sendGift(Member me, JsonObject f) {
        String giftid = Json.str(f, "giftid", "");
        JsonObject gift = RoomApi.gift(store, giftid);
        User to = store.users.get(Json.str(f, "touserid", ""));
        int num = (int) num(f, "giftnum", 1);
        boolean fly = giftid.equals("3"), laba = giftid.equals("65");
        if (gift == null || to == null || num < 1 || to == me.user) {
            alert(me, gift == null || to == null ? "礼物不存在" : "不能送给自己");
            return;
        }
        if (fly && AnchorApi.rules(store, me.room).bans.contains(me.user.id)) {
            alert(me, "您已被禁言");
            return;
        }
        User u = me.user;
        Map<String, Integer> bag = u.bag;
        boolean fromBag = !fly && !laba && bag.getOrDefault(giftid, 0) >= num;
        long cost = gift.get("price").getAsLong() * num;
        if (!fromBag && u.balance < cost) {
            send(me.conn, Json.obj("action2", "sendGiftFail", "msg", "1"));
            return;
        }
        if (fromBag) {
            bag.put(giftid, bag.get(giftid) - num);
        } else {
            u.balance -= cost;
        }
        u.exp += gift.get("exp").getAsLong() * num;
        u.total_send_gift += cost;
        to.ticket += cost;
        to.total_ticket += cost;
        for (int i = 0; i < num; i++) {
            Store.Gift g = new Store.Gift();
            g.from = u;
            g.to = to;
            g.item = gift;
            store.gifts.add(g);
        }
        String words = Json.str(f, "giftwords", "");
        if (fly) {
            toRoom(me.room, Json.obj("action2", "sendGiftResult", "r", String.join(",|", "SFM" + me.room, words, "",
                    u.id, u.nickname, String.valueOf(u.balance), String.valueOf(to.total_ticket))));
        } else if (laba) {
            JsonObject san = Json.obj("action2", "announce", "msg", String.join(",|", "SAN" + me.room, words,
                    u.nickname, u.id, "", String.valueOf(u.balance), String.valueOf(to.total_ticket)));
            for (WebSocket c : members.keySet()) {
                send(c, san);
            }
        } else {
            toRoom(me.room, Json.obj("action2", "sendGiftResult", "r", String.join(",|", "SGG" + me.room,
                    Json.str(gift, "icon", ""), String.valueOf(num), to.id + "-" + store.rankId(to.exp), to.nickname,
                    u.id + "-" + store.rankId(u.exp), u.nickname, "", giftid, Json.str(gift, "flash", ""), "", "", "",
                    String.valueOf(u.balance), String.valueOf(to.total_ticket))));
        }
    }

    /**
     * Red packs. fa: par1 coins in par2 packs (1..500, at least 10 coins and one a pack), par3 "1" a
     * whole-server pack (100 coins more, HBF to every room), else HBF to the room. qiang: one share of
     * pack par1 per user, HBQ to the room.
     */
    private void hongbao(Member me, JsonObject f) {
        User u = me.user;
        if (Json.str(f, "action", "").equals("fa")) {
            long total = num(f, "par1", 0);
            int count = (int) num(f, "par2", 0);
            boolean all = Json.str(f, "par3", "0").equals("1");
            if (count < 1 || count > 500 || total < 10 || total < count) {
                alert(me, "红包金额或个数不正确");
                return;
            }
            long cost = total + (all ? 100 : 0);
            if (u.balance < cost) {
                send(me.conn, Json.obj("action2", "sendGiftFail", "msg", "1"));
                return;
            }
            u.balance -= cost;
            Pack p = new Pack();
            long left = total - count;
            for (int i = 0; i < count; i++) {
                long extra = i == count - 1 ? left : (long) (random.nextDouble() * 2 * left / (count - i));
                p.shares.add(1 + extra);
                left -= extra;
            }
            String uuid = UUID.randomUUID().toString();
            packs.put(uuid, p);
            JsonObject hbf = Json.obj("code", 200, "ann", String.join(",|", u.nickname, "", u.id, Json.str(f, "par4", "")),
                    "balance", String.valueOf(u.balance), "uuid", uuid, "isbroadcast", all ? "1" : "0", "roomnumber", me.room);
            String data = (all ? "10" : "0") + ",|" + hbf;
            if (all) {
                JsonObject frame = Json.obj("action2", "alluserInfoUpdate", "action", "HBF", "msg", data);
                for (WebSocket c : members.keySet()) {
                    send(c, frame);
                }
            } else {
                toRoom(me.room, Json.obj("action2", "userInfoUpdate", "action", "HBF", "data", data));
            }
        } else {
            Pack p = packs.get(Json.str(f, "par1", ""));
            if (p == null) {
                alert(me, "红包已被抢完");
            } else if (!p.takers.add(u.id)) {
                alert(me, "您已经抢过这个红包了");
            } else {
                long got = p.shares.remove(p.shares.size() - 1);
                if (p.shares.isEmpty()) {
                    packs.values().remove(p);
                }
                u.balance += got;
                toRoom(me.room, Json.obj("action2", "userInfoUpdate", "action", "HBQ",
                        "data", u.nickname + ",|" + got + ",|" + u.id));
            }
        }
    }

    private static boolean isAnchor(Member m) {
        return m.user.number().equals(m.room);
    }

    private static JsonObject update(String action, String data) {
        return Json.obj("action2", "userInfoUpdate", "action", action, "data", data);
    }

    /** Sends a frame to every connection of a user in a room. */
    private void toUser(String room, String userid, JsonObject frame) {
        for (Member m : members.values()) {
            if (m.room.equals(room) && m.user.id.equals(userid)) {
                send(m.conn, frame);
            }
        }
    }

    /** The anchor makes a user admin, or no longer admin (currentOptUid); the whole room learns it. */
    private void setAdmin(Member me, JsonObject f) {
        AnchorApi.Rules r = AnchorApi.rules(store, me.room);
        String uid = Json.str(f, "currentOptUid", "");
        if (!isAnchor(me) || store.users.get(uid) == null || uid.equals(me.user.id)) {
            alert(me, "只有主播可以设置管理员");
        } else {
            boolean add = r.admins.add(uid) || !r.admins.remove(uid);
            toRoom(me.room, update(add ? "setadminadd" : "setadmindel", uid));
        }
    }

    /**
     * switchChat (mute or unmute: a toggle, told to the target only) and kickOut (kept out until
     * un-kicked) of a viewer, by the anchor or an admin; an admin cannot touch another admin.
     */
    private void moderate(Member me, JsonObject f) {
        AnchorApi.Rules r = AnchorApi.rules(store, me.room);
        String uid = Json.str(f, "userid", "");
        User target = store.users.get(uid);
        if (!AnchorApi.canManage(store, me.room, me.user) || target == null || target.number().equals(me.room)
                || (!isAnchor(me) && r.admins.contains(uid))) {
            alert(me, "您没有权限");
        } else if (Json.str(f, "action2", "").equals("switchChat")) {
            if (!r.bans.remove(uid)) {
                r.bans.add(uid);
            }
            toUser(me.room, uid, Json.obj("action2", "switchChat"));
        } else {
            r.kicks.add(uid);
            for (Member m : new ArrayList<>(members.values())) {
                if (m.room.equals(me.room) && m.user == target) {
                    send(m.conn, Json.obj("action2", "kickOut"));
                    closing.add(m.conn);
                }
            }
        }
    }

    /**
     * Co-hosting: the anchor asks a viewer (lianmai_apply, by user number); the viewer agrees
     * (lianmai_info), gets lianmai_success and pushes to its own address, then announces it
     * (lianmai_ann): the room gets lianmai_user "number,|pull url". Either side ends it
     * (lianmai_end, or leaving): the room gets an empty lianmai_user.
     */
    private void micOpt(Member me, JsonObject f) {
        AnchorApi.Rules r = AnchorApi.rules(store, me.room);
        String action = Json.str(f, "action", "");
        if (action.equals("lianmai_apply") && isAnchor(me)) {
            String number = Json.str(f, "usernumber", "");
            r.asked = null;
            for (Member m : members.values()) {
                if (m.room.equals(me.room) && m.user.number().equals(number) && m != me) {
                    r.asked = m.user.id;
                }
            }
            if (r.asked == null) {
                alert(me, "该用户不在房间中");
            } else {
                User a = me.user;
                toUser(me.room, r.asked, update("lianmai_message", a.id + ",|" + a.number() + ",|" + a.nickname));
            }
        } else if (action.equals("lianmai_info") && me.user.id.equals(r.asked)
                && Json.str(f, "position", "").equals("agree")) {
            r.asked = null;
            r.cohost = me.user.id;
            toUser(me.room, me.user.id, update("lianmai_success", ""));
        } else if (action.equals("lianmai_ann") && me.user.id.equals(r.cohost)) {
            String url = Json.str(store.config, "rtmp", "rtmp://127.0.0.1/live/") + me.user.number();
            toRoom(me.room, update("lianmai_user", me.user.number() + ",|" + url));
        } else if (action.equals("lianmai_end") && (isAnchor(me) || me.user.id.equals(r.cohost))) {
            endLianmai(me.room);
        }
    }

    private void endLianmai(String room) {
        AnchorApi.Rules r = AnchorApi.rules(store, room);
        r.asked = null;
        if (r.cohost != null) {
            r.cohost = null;
            toRoom(room, update("lianmai_user", ""));
        }
    }

    /** A number field sent as a number or a string. */
    private static long num(JsonObject f, String key, long def) {
        try {
            return Long.parseLong(Json.str(f, key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void alert(Member me, String msg) {
        send(me.conn, Json.obj("action2", "infoAlert", "msg", msg));
    }

    private void toRoom(String room, JsonObject frame) {
        for (Map.Entry<WebSocket, Member> e : members.entrySet()) {
            if (e.getValue().room.equals(room)) {
                send(e.getKey(), frame);
            }
        }
    }

    private static void send(WebSocket conn, JsonObject frame) {
        if (conn.isOpen()) {
            conn.send(frame.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            leave(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("room: " + ex);
        if (conn == null) {
            started.countDown();
        }
    }
}
