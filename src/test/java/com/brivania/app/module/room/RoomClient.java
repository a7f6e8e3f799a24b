package com.brivania.app.module.room;

import com.brivania.app.StandIn;
import com.brivania.phone.Phone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A second user in a room for the room tests: logs in over HTTP and speaks the room protocol (server-api.md §6). */
public final class RoomClient extends WebSocketClient {
    /**
     * Copy-on-write because onMessage adds from the socket's thread while tests read and clear the
     * list.
     */
    final List<String> frames = new CopyOnWriteArrayList<>();
    final String token;

    private RoomClient(String token) throws Exception {
        super(URI.create(System.getProperty("brivania.room")));
        this.token = token;
    }

    /** The user of that mobile, in the room (the anchor's own room makes it live). */
    public static RoomClient into(String mobile, String password, String room) throws Exception {
        StandIn.server();
        JsonObject login = http("users/login?", null, "username=" + mobile + "&password=" + password);
        RoomClient c = new RoomClient(login.get("token").getAsString());
        c.connectBlocking();
        JsonObject user = login.getAsJsonObject("user");
        c.send("action2", "into", "roomnumber", room, "nickname", user.get("nickname").getAsString(), "token", c.token,
                "usernumber", user.get("unique_id").getAsString(), "userid", user.get("id").getAsString());
        // Returns only after the welcome frame, so the caller's sends reach a client already in
        // the room.
        StandIn.until(() -> c.got("\"welcome\""));
        return c;
    }

    /**
     * Keys and values in pairs, all sent as JSON strings; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    public void send(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        send(o.toString());
    }

    public boolean got(String text) {
        return frames.stream().anyMatch(f -> f.contains(text));
    }

    /** Waits, letting the phone's clock run, until a frame with that text arrived. */
    void await(Phone phone, String text) throws Exception {
        StandIn.until(phone, () -> got(text));
    }

    /** Runs the command, then lets the phone's clock run until it showed that text (a toast from a server answer, say). */
    static void shows(Phone phone, String command, String text) throws Exception {
        StringBuilder seen = new StringBuilder(phone.run(command));
        // Collects every run's output, since the toast may show up in any of the 100 ms waits and
        // not in the latest one.
        StandIn.until(() -> seen.append(phone.run("wait 100")).indexOf(text) >= 0);
    }

    /** An interfaceapi call (GET, or POST when a form is given) with the login token. */
    static JsonObject http(String path, String token, String form) throws Exception {
        // The token is appended directly, so the path must end in "?" or "&"; with a null token
        // nothing is added.
        String url = System.getProperty("brivania.host") + "interfaceapi/" + path
                + (token == null ? "" : "token=" + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sending a body makes HttpURLConnection POST; without a form it stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Taps the Hot list row of that anchor and waits for the room. */
    static String enter(Phone phone, String nick) {
        // The row is the index on the last "#" line before the anchor's nick line in the dump.
        String[] lines = phone.run("screen").split("\n");
        String row = null;
        for (String l : lines) {
            if (l.trim().startsWith("#")) {
                row = l.trim().substring(1);
            } else if (l.contains("tv_nick TextView \"" + nick + "\"")) {
                break;
            }
        }
        return phone.run("tap rv_livelist " + row) + phone.run("wait 2000");
    }

    /** After a test: the room screen closes (its socket and subscriptions would outlive the test), the client leaves. */
    static void leave(Phone phone, RoomClient client) throws Exception {
        // Only a room screen is finished; the wait lets it close before the next test starts.
        if (phone != null && phone.top() instanceof BaseRoomActivity) {
            phone.top().finish();
            phone.run("wait 100");
        }
        if (client != null) {
            client.closeBlocking();
        }
    }

    @Override
    public void onOpen(ServerHandshake h) {
    }

    /**
     * Only incoming frames are kept; open, close and error are not tracked.
     */
    @Override
    public void onMessage(String message) {
        frames.add(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
