package com.brivania.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Private messages and notices: the chat files (index.php message_upload, served back at
 * chatfile/USERID/NAME), the notices (notice/num, notice/list) made by follows, comments and likes, and the
 * chat server's logins: prosody (stubs/xmpp, started here when nothing listens on 5222) logs users
 * in with their user id and any of their session tokens, which Store.login writes into its data.
 * Room notices go to the fans from admin@localhost over XMPP.
 */
final class ChatApi {
    static final String DOMAIN = "localhost";
    static final Path DIR = Paths.get(System.getProperty("xmpp.dir",
            System.getenv().getOrDefault("BRIVANIA_XMPP_DIR", "/tmp/brivania-xmpp")));
    private static final Map<Store, ChatApi> ALL = new WeakHashMap<>();
    private static final ExecutorService SEND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "admin@" + DOMAIN);
        t.setDaemon(true);
        return t;
    });
    private static XMPPTCPConnection admin;

    /** A notice to a user: 1 followed, 2 commented on a post, 3 liked a post. */
    private static final class Notice {
        String to, from, postId, comment;
        int type;
        List<String> imgs;
        long time = System.currentTimeMillis() / 1000;
        boolean read;
    }

    private final List<Notice> notices = new ArrayList<>();

    private ChatApi() {
    }

    static void register(Server s) {
        Store st = s.store;
        ChatApi c = new ChatApi();
        synchronized (ALL) {
            ALL.put(st, c);
        }
        startXmpp();

        // A photo or voice file of a chat message: kept and served back at the URL it answers.
        s.action("message_upload", q -> {
            User u = q.user();
            byte[] bytes = q.files.get("file");
            if (bytes == null) {
                throw new Api("400", "请选择文件");
            }
            String path = "chatfile/" + u.id + "/" + Long.toHexString(System.nanoTime());
            s.files.put(path, bytes);
            return Json.obj("url", "http://" + q.host + ":" + s.getHttpPort() + "/" + path);
        });

        s.on("notice/num", q -> {
            User u = q.user();
            return Json.obj("data", String.valueOf(c.notices.stream().filter(n -> n.to.equals(u.id) && !n.read).count()));
        });

        // Newest first; the notices on the page asked for are read from now on.
        s.on("notice/list", q -> {
            User u = q.user();
            List<Notice> mine = new ArrayList<>();
            for (int i = c.notices.size() - 1; i >= 0; i--) {
                if (c.notices.get(i).to.equals(u.id) && st.users.containsKey(c.notices.get(i).from)) {
                    mine.add(c.notices.get(i));
                }
            }
            List<JsonObject> data = new ArrayList<>();
            for (Notice n : q.page(mine)) {
                n.read = true;
                User f = st.users.get(n.from);
                JsonObject o = Json.obj("type", n.type, "created_at", n.time, "comment_content", n.comment);
                o.add(n.type == 1 ? "follow_user" : n.type == 2 ? "comment_user" : "like_user",
                        Json.obj("id", f.id, "nickname", f.nickname, "update_avatar_time", f.update_avatar_time, "vip_util", f.vip_util));
                if (n.postId != null) {
                    o.add("post", Json.obj("id", n.postId, "imgs", n.imgs));
                }
                data.add(o);
            }
            return Json.obj("data", data);
        });
    }

    /**
     * Tells a user that someone followed them (type 1, post null), commented on their post (2,
     * with the comment) or liked it (3). For the follow, comment and like endpoints (callers hold
     * the store's lock). Nothing is told to oneself.
     */
    static void notice(Store st, String toUserId, int type, User from, String postId, List<String> postImgs, String comment) {
        ChatApi c;
        synchronized (ALL) {
            c = ALL.get(st);
        }
        if (c == null || from.id.equals(toUserId)) {
            return;
        }
        Notice n = new Notice();
        n.to = toUserId;
        n.type = type;
        n.from = from.id;
        n.postId = postId;
        n.imgs = postImgs;
        n.comment = comment;
        c.notices.add(n);
    }

    /** The anchor went live: each fan with push on gets a room notice (type 1) from admin@. */
    static void liveNotice(Store st, User anchor) {
        String body = Json.obj("title", "开播提醒", "content", anchor.nickname + "开播啦，快来看看吧",
                "type", "1", "roomnumber", anchor.number()).toString();
        for (User f : st.fans(anchor)) {
            if (f.switchs.push_on == 1) {
                sendAsAdmin(f.id, body);
            }
        }
    }

    /** Sends a message body from admin@localhost to a user (queued, sent in the background). */
    static void sendAsAdmin(String userId, String body) {
        SEND.execute(() -> {
            try {
                synchronized (ChatApi.class) {
                    if (admin == null || !admin.isConnected()) {
                        String password = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
                        account("admin", password);
                        admin = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                                .setUsernameAndPassword("admin", password).setHost(DOMAIN).setServiceName(DOMAIN)
                                .setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                                .setHostnameVerifier((host, session) -> DOMAIN.equals(host)).build());
                        admin.connect();
                        admin.login();
                    }
                }
                ChatManager.getInstanceFor(admin).createChat(userId + "@" + DOMAIN).sendMessage(body);
            } catch (Exception e) {
                System.err.println("server: admin@" + DOMAIN + " could not send to " + userId + ": " + e);
            }
        });
    }

    /** A login of the chat server: the user id with this session token (every token stays valid). */
    static void account(String userId, String token) {
        try {
            Path dir = Files.createDirectories(DIR.resolve("data/" + DOMAIN + "/brivania_tokens"));
            Path tmp = Files.createTempFile(dir, "new", ".tmp");
            Files.write(tmp, ("return { [\"user\"] = \"" + userId + "\" };\n").getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, dir.resolve(token + ".dat"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            System.err.println("server: no chat login for " + userId + ": " + e);
        }
    }

    /** Starts prosody (stubs/xmpp/start.sh) when nothing listens on 5222, and trusts its certificate. */
    private static synchronized void startXmpp() {
        try (Socket so = new Socket()) {
            so.connect(new InetSocketAddress("127.0.0.1", 5222), 300);
        } catch (IOException e) {
            try {
                new ProcessBuilder("bash", "stubs/xmpp/start.sh", DIR.toString()).inheritIO().start().waitFor();
            } catch (Exception e2) {
                System.err.println("server: no chat server: " + e2);
            }
        }
        trust();
    }

    /** Trusts the chat server's certificate: its trust store (made by start.sh) becomes this JVM's. */
    static void trust() {
        if (System.getProperty("javax.net.ssl.trustStore") == null && Files.exists(DIR.resolve("truststore.jks"))) {
            System.setProperty("javax.net.ssl.trustStore", DIR.resolve("truststore.jks").toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
    }
}
