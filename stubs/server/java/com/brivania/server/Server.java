/*
 * Stand-in for the app's backend server. It serves the HTTP JSON API the app calls
 * (NetConfig.HOST + "interfaceapi/<path>?" and the legacy NetConfig.HOST + "iumobile/apis/index.php?action=...")
 * and the live-room WebSocket server (RoomServer), all in memory, seeded from stubs/server/seed.json.
 * SMS codes are written to this program's console as the SMS stand-in.
 */
package com.brivania.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The HTTP side: routes "interfaceapi/..." paths (a '*' in a route is one path segment, read with
 * Req.arg) and the index.php actions to the handlers that each area class registers.
 */
public final class Server {
    static final String API = "/interfaceapi/";
    static final String LEGACY = "/iumobile/apis/index.php";

    /** Answers one request: a JsonObject gets api_code 200 unless it sets its own; arrays go as they are. */
    interface Handler {
        JsonElement handle(Req q) throws Exception;
    }

    /** Answers one web page (a WebView's URL) with HTML. */
    interface Page {
        String html(Req q) throws Exception;
    }

    final Store store;
    private final List<String[]> patterns = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Handler> actions = new HashMap<>();
    /** Uploaded files served back as they are, by path (e.g. "img/post/1_0.jpg"). */
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** Web pages by path (e.g. "iumobile_beibei/apis/help_page.php"). */
    final Map<String, Page> pages = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final RoomServer rooms;

    private Server(Path seed, int httpPort, int roomPort) throws IOException {
        store = new Store(seed);
        AccountApi.register(this);
        LiveApi.register(this);
        RoomApi.register(this);
        AnchorApi.register(this);
        ChatApi.register(this);
        PersonalApi.register(this);
        PostApi.register(this);
        ShopApi.register(this);
        SocialApi.register(this);
        SettingApi.register(this);
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        rooms = new RoomServer(roomPort, store);
        rooms.startAndWait();
    }

    /** Starts both servers; port 0 picks a free port (see getHttpPort, getRoomPort). Seed: -Dserver.seed or stubs/server/seed.json. */
    public static Server start(int httpPort, int roomPort) throws IOException {
        return start(httpPort, roomPort, Paths.get(System.getProperty("server.seed", "stubs/server/seed.json")));
    }

    public static Server start(int httpPort, int roomPort, Path seed) throws IOException {
        return new Server(seed, httpPort, roomPort);
    }

    /** For a phone on servers that another program started: trusts their chat server's certificate. */
    public static void trustChatServer() {
        ChatApi.trust();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getRoomPort() {
        return rooms.getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        rooms.shutdown();
    }

    /** java ... com.brivania.server.Server [httpPort [roomPort [seed.json]]] (defaults 8080, 1935). */
    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int roomPort = args.length > 1 ? Integer.parseInt(args[1]) : 1935;
        Server s = args.length > 2 ? start(httpPort, roomPort, Paths.get(args[2])) : start(httpPort, roomPort);
        System.out.println("server: http://127.0.0.1:" + s.getHttpPort() + "/  room ws://127.0.0.1:" + s.getRoomPort() + "/");
    }

    /** Registers an interfaceapi route such as "users/detail/*" (any method). */
    void on(String pattern, Handler h) {
        patterns.add(pattern.split("/"));
        handlers.add(h);
    }

    /** Registers an index.php action. */
    void action(String name, Handler h) {
        actions.put(name, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        byte[] file = files.get(trim(path));
        if (file == null && store.pictures.contains(trim(path))) {
            file = placeholder(trim(path));
        }
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        Page page = pages.get(trim(path));
        if (page != null) {
            String html;
            try {
                synchronized (store) {
                    html = page.html(new Req(ex, trim(path), store));
                }
            } catch (Exception e) {
                html = "<html><body>" + e.getMessage() + "</body></html>";
            }
            byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
            return;
        }
        int status = 200;
        JsonElement out;
        try {
            Req q;
            Handler h = null;
            if (path.startsWith(API)) {
                q = new Req(ex, trim(path.substring(API.length())), store);
                String[] segs = q.path.split("/");
                for (int i = 0; i < patterns.size() && h == null; i++) {
                    if (match(patterns.get(i), segs, q.args)) {
                        h = handlers.get(i);
                    }
                }
            } else if (path.equals(LEGACY)) {
                q = new Req(ex, path, store);
                h = actions.get(String.valueOf(q.param("action")));
            } else {
                q = null;
            }
            if (h == null) {
                if (q != null) {
                    System.err.println("server: no handler for " + ex.getRequestMethod() + " " + ex.getRequestURI());
                }
                status = 404;
                out = Json.obj("api_code", "404", "api_msg", "接口不存在");
            } else {
                synchronized (store) {
                    out = h.handle(q);
                }
            }
        } catch (Api e) {
            out = Json.obj("api_code", e.code, "api_msg", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Json.obj("api_code", "500", "api_msg", "服务器错误");
        }
        if (out.isJsonObject() && !out.getAsJsonObject().has("api_code") && !out.getAsJsonObject().has("code")) {
            JsonObject o = out.getAsJsonObject();
            o.addProperty("api_code", "200");
            if (!o.has("api_msg")) {
                o.addProperty("api_msg", "成功");
            }
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A seed picture that no file stands for: a small PNG of one solid colour, its own for each path. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() * 0x9E3779B9 >>> 8) / (float) (1 << 24), 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String trim(String p) {
        return p.replaceAll("^/+|/+$", "");
    }

    private static boolean match(String[] pattern, String[] segs, List<String> args) {
        if (pattern.length != segs.length) {
            return false;
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < segs.length; i++) {
            if (pattern[i].equals("*")) {
                found.add(segs[i]);
            } else if (!pattern[i].equals(segs[i])) {
                return false;
            }
        }
        args.clear();
        args.addAll(found);
        return true;
    }
}
