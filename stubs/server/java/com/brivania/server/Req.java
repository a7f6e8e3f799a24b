package com.brivania.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request: the path after the API base, the query, the body (form or multipart) and the
 * caller's login token. The token is the first "token" of the query string (or a "token" header):
 * on interfaceapi POSTs a body "token" is an SMS code or a WeChat token, never the login.
 */
final class Req {
    final String method;
    final String path;
    final String host;
    final List<String> args = new ArrayList<>();
    final Map<String, String> query = new HashMap<>();
    final Map<String, String> body = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final String token;
    private final Store store;

    Req(HttpExchange ex, String path, Store store) throws IOException {
        this.method = ex.getRequestMethod();
        this.path = path;
        this.store = store;
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h == null ? "127.0.0.1" : h.replaceAll(":\\d+$", "");
        parseForm(ex.getRequestURI().getRawQuery(), query);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (raw.length > 0) {
            parseForm(new String(raw, StandardCharsets.UTF_8), body);
        }
        String t = query.get("token");
        t = t != null ? t : ex.getRequestHeaders().getFirst("token");
        // Only index.php takes the login token from the body too (message_upload sends it as a form field).
        this.token = t != null || !path.equals(Server.LEGACY) ? t : body.get("token");
    }

    /** A parameter from the body, else from the query. */
    String param(String key) {
        String v = body.get(key);
        return v != null ? v : query.get(key);
    }

    /** A parameter that must be present and not empty. */
    String need(String key, String msg) throws Api {
        String v = param(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Api("400", msg);
        }
        return v.trim();
    }

    int num(String key, int def) {
        try {
            return Integer.parseInt(param(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The value of the N-th wildcard segment of the route. */
    String arg(int i) {
        return args.get(i);
    }

    /** The logged-in caller, or null. */
    User viewer() {
        User u = store.byToken(token);
        if (u != null) {
            u.seen = System.currentTimeMillis() / 1000; // the filter's online time (SocialApi)
        }
        return u;
    }

    /** The logged-in caller; refuses the request without a valid token. */
    User user() throws Api {
        User u = viewer();
        if (u == null) {
            throw new Api("598", "请重新登录");
        }
        return u;
    }

    /** The page of a list that the app asks for with the 0-based "page" and the size "num". */
    <T> List<T> page(List<T> all) {
        int num = num("num", 15);
        int from = Math.max(0, num("page", 0)) * num;
        return num <= 0 || from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + num));
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    private void parseMultipart(byte[] raw, String boundary) {
        // ISO-8859-1 maps bytes 1:1 to chars, so the parts can be cut as text and turned back to bytes.
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name, bytes);
            } else {
                body.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
