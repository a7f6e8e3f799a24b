/*
 * Tests private chat from inside a live room between the app and a second user on a separate Smack
 * XMPP client. The anchor's WebSocket client enters room 600001 first so the room is live. A
 * second account then logs in over XMPP. The phone user opens the room and receives a message that
 * raises an unread badge. The test opens the conversation, replies, and checks that the badge goes
 * away. Messages reaching the second client are collected in a queue so replies can be awaited
 * with a timeout.
 */
package com.brivania.app.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.app.base.App;
import com.brivania.app.config.NetConfig;
import com.brivania.app.entity.chat.UserInfoXML;
import com.brivania.phone.Phone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Private chat from inside a live room (ConversationDialog, ChatDialog) with a second user on another XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    /**
     * Sends a POST with the form as a UTF-8 body when one is given, otherwise a plain GET, and
     * parses the response body as one JSON object.
     */
    private static JsonObject http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(NetConfig.HOST + "interfaceapi/" + path).openConnection();
        // Calling setDoOutput(true) and writing the body turns the request into a POST; with a
        // null form no body is written.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void aViewerChatsFromTheRoomAndTheBadgeFollows() throws Exception {
        StandIn.server();
        // The anchor 小美 in her room (the room is live while she is in it).
        JsonObject login = http("users/login?", "username=13800000001&password=123456");
        // The anchor connection only sends; its callbacks are empty because the test never reads
        // room frames.
        WebSocketClient anchor = new WebSocketClient(URI.create(NetConfig.ROOM_SERVER)) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String m) { }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        // Blocks until the socket is open, since sending on a connection that is not yet open
        // would fail.
        anchor.connectBlocking();
        JsonObject into = new JsonObject();
        for (String[] kv : new String[][] {{"action2", "into"}, {"roomnumber", "600001"}, {"nickname", "小美"}, {"usernumber", "600001"},
                {"userid", "10001"}, {"token", login.get("token").getAsString()}}) {
            into.addProperty(kv[0], kv[1]);
        }
        anchor.send(into.toString());
        // A second user on its own chat client.
        JsonObject o = http("users/oauth?type=4&external_uid=room18&external_name=room18", null);
        // The second user authenticates with the user id and token returned by the oauth call,
        // against a local server on port 5222 with TLS required.
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(o.getAsJsonObject("user").get("id").getAsString(), o.get("token").getAsString())
                .setHost("localhost").setServiceName("localhost").setPort(5222).setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        other.connect();
        other.login();
        // Every chat the second client opens or receives gets a listener, so replies from the
        // phone land in received.
        ChatManager.getInstanceFor(other).addChatListener((chat, local) -> chat.addMessageListener((ch, m) -> received.add(m)));

        Phone phone = StandIn.loggedIn("13800000002", "123456");
        // The incoming message needs the app's XMPP session, so the test waits for it to be
        // authenticated before entering the room.
        StandIn.until(() -> App.getApp().getXmppConnection() != null && App.getApp().getXmppConnection().isAuthenticated());
        assertTrue(phone.run("tap rv_livelist " + row(phone, "tv_nick TextView \"小美\"")).contains("started WatchLiveActivity"));
        phone.run("wait 2000");

        // The chat is addressed to the JID 10002@localhost, where this test expects the phone user
        // to receive it.
        Chat chat = ChatManager.getInstanceFor(other).createChat("10002@localhost");
        chat.sendMessage(text("主播唱得真好"));
        phone.run("wait 1000");
        String s = phone.run("screen");
        assertTrue(s, s.contains("tv_unread TextView \"1\""));

        s = phone.run("tap iv_private") + phone.run("wait 500") + phone.run("screen");
        // The nickname shown comes from the userinfo extension set in text(), not from the account
        // name room18.
        assertTrue(s, s.contains("ConversationDialog") && s.contains("tv_nick TextView \"网友乙\"") && s.contains("tv_unread TextView \"1\""));
        phone.run("tap rv_list " + row(phone, "\"主播唱得真好\""));
        s = phone.run("wait 500") + phone.run("screen");
        assertTrue(s, s.contains("ChatDialog") && s.contains("\"主播唱得真好\""));
        phone.run("type et_input 谢谢捧场");
        phone.run("tap tv_send");
        // poll returns null after 10 seconds with no reply, and the test then fails on getBody.
        assertEquals("谢谢捧场", received.poll(10, TimeUnit.SECONDS).getBody());
        chat.sendMessage(text("明天还来"));
        phone.run("wait 1000");
        s = phone.run("screen");
        assertTrue(s, s.contains("\"谢谢捧场\"") && s.contains("\"明天还来\""));

        phone.run("tap iv_back");
        phone.run("wait 500");
        phone.run("tap iv_back");
        s = phone.run("wait 500") + phone.run("screen");
        // Two backs close ChatDialog and then ConversationDialog, and because the messages were
        // read no unread badge may remain.
        assertFalse(s, s.contains("Dialog") || s.contains("tv_unread TextView"));
        other.disconnect();
        anchor.closeBlocking();
    }

    /** The list row (as the screen numbers it) that shows that text. */
    private static String row(Phone phone, String text) {
        String row = null;
        for (String l : phone.run("screen").split("\n")) {
            if (l.trim().startsWith("#")) {
                row = l.trim().substring(1);
            } else if (l.contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Builds a chat message whose body has the empty language tag and that carries a userinfo
     * extension with avatar "0" and the display name the app shows for the sender.
     */
    private static Message text(String body) {
        Message m = new Message();
        m.addBody("", body);
        DefaultExtensionElement info = new DefaultExtensionElement("userinfo", UserInfoXML.NAMESPACE);
        info.setValue("avatar", "0");
        info.setValue("name", "网友乙");
        m.addExtension(info);
        return m;
    }
}
