package com.brivania.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The live-room WebSocket server (NetConfig.ROOM_SERVER): JSON text frames keyed by "action2".
 * A client joins a room with "into" (its login token names the user); everyone in the room,
 * the joiner included, gets "welcome"; "bye" goes out when a client leaves; chat is relayed.
 */
final class RoomServer extends WebSocketServer {
    private final Store store;
    private final Map<WebSocket, Member> members = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private static final class Member {
        final String room;
        final User user;

        Member(String room, User user) {
            this.room = room;
            this.user = user;
        }
    }

    RoomServer(int port, Store store) {
        super(new InetSocketAddress(port));
        this.store = store;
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
        synchronized (store) {
            Member me = members.get(conn);
            if (action.equals("into")) {
                into(conn, f);
            } else if (me == null) {
                send(conn, Json.obj("action2", "infoAlert", "msg", "请先进入房间"));
            } else if (action.equals("sendMessage")) {
                User u = me.user;
                String info = u.id + "-" + u.nickname + "-" + store.rankId(u.exp);
                toRoom(me.room, Json.obj("action2", "getMessage", "chatuserinfo", info,
                        "to", Json.str(f, "to", "ALL"), "msg", Json.str(f, "msg", ""), "font", ""));
            } else {
                System.err.println("room: unhandled frame " + text);
            }
        }
    }

    private void into(WebSocket conn, JsonObject f) {
        User u = store.byToken(Json.str(f, "token", null));
        String room = Json.str(f, "roomnumber", "");
        if (u == null || store.byNumber(room) == null) {
            send(conn, Json.obj("action2", "infoAlert", "msg", u == null ? "请重新登录" : "房间不存在"));
            conn.close();
            return;
        }
        leave(conn);
        members.put(conn, new Member(room, u));
        store.room(room).add(u);
        JsonObject info = Json.obj("userid", u.id, "nickname", u.nickname, "viplevel", LiveApi.vip(u),
                "update_avatar_time", u.update_avatar_time, "richlevel", store.rankId(u.exp));
        toRoom(room, Json.obj("action2", "welcome", "nickname", u.nickname,
                "data", Json.obj("userinfo", info, "car", Json.obj("giftid", "", "giftname", "")),
                "totalpeople", store.room(room).size()));
    }

    private void leave(WebSocket conn) {
        Member m = members.remove(conn);
        if (m != null) {
            store.room(m.room).remove(m.user);
            toRoom(m.room, Json.obj("action2", "bye", "userid", m.user.id, "usernumber", m.user.number(),
                    "totalpeople", store.room(m.room).size()));
        }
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
