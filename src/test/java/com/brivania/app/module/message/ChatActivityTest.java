/*
 * Exercises private chat between user 10003 on the phone and a second user, who signs up through
 * the server's external login and connects with Smack's XMPPTCPConnection. Messages the phone
 * sends arrive through a listener that otherUser() installs and land in the received queue, which
 * tests poll with a 10 s timeout. otherUser() also stores each connection's token in tokens, which
 * upload() needs. Each test resets the server, connects the other user, logs the phone in, and
 * waits until the app's XMPP connection is authenticated before any chat traffic. JUnit builds a
 * new instance for each test, so received and tokens start empty every time.
 */
package com.brivania.app.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.brivania.app.R;
import com.brivania.app.StandIn;
import com.brivania.app.base.App;
import com.brivania.app.config.NetConfig;
import com.brivania.app.entity.chat.FileXML;
import com.brivania.phone.Phone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

/** Private chat between the phone's user and a second user on another XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Filled from Smack's listener threads; a blocking queue lets the test thread wait on it with
     * poll.
     */
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    /** A second user (a new WeChat account) logged in to the chat server on its own client. */
    private XMPPTCPConnection otherUser(String uid) throws Exception {
        // An external login (type=4) with the uid as both id and name; the JSON reply gives the
        // user's id and token.
        String json = new String(new URL(NetConfig.HOST + "interfaceapi/users/oauth?type=4&external_uid=" + uid
                + "&external_name=" + uid).openStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        // The user id is the XMPP username and the token the password, with TLS required on the
        // local server at port 5222.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(o.getAsJsonObject("user").get("id").getAsString(), o.get("token").getAsString())
                .setHost("localhost").setServiceName("localhost").setPort(5222).setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        c.connect();
        c.login();
        tokens.put(c, o.get("token").getAsString());
        // The listener is added to every chat, whether the peer or this client created it, so the
        // phone's replies land in received.
        ChatManager.getInstanceFor(c).addChatListener((chat, local) -> chat.addMessageListener((ch, m) -> received.add(m)));
        return c;
    }

    @Test
    public void aMessageAppearsOnTheMessageTabAndIsAnswered() throws Exception {
        StandIn.server();
        XMPPTCPConnection other = otherUser("chat45a");
        Phone phone = StandIn.loggedIn("13800000003", "654321");
        StandIn.until(() -> App.getApp().getXmppConnection() != null && App.getApp().getXmppConnection().isAuthenticated());

        Message m = new Message();
        // The body is added with an empty language tag, and the userinfo extension carries the
        // sender's avatar and name.
        m.addBody("", "你好呀");
        DefaultExtensionElement info = new DefaultExtensionElement("userinfo", "bbvr:chat:userinfo");
        info.setValue("avatar", "0");
        info.setValue("name", "小王");
        m.addExtension(info);
        // The phone user's address is its user id at localhost.
        ChatManager.getInstanceFor(other).createChat("10003@localhost").sendMessage(m);
        phone.run("wait 1000");
        phone.run("tap tv_message");
        phone.run("wait 500");
        String s = phone.run("screen");
        // The message tab row must show the text and an unread count of 1.
        assertTrue(s, s.contains("tv_message TextView \"你好呀\"") && s.contains("tv_unread TextView \"1\""));

        // The tap's output must report that ChatActivity was started.
        s = phone.run("tap rv_list 0");
        assertTrue(s, s.contains("started ChatActivity"));
        phone.run("type et_input 收到");
        phone.run("tap tv_send");
        // poll returns null on timeout, and getBody then throws, which fails the test.
        Message reply = received.poll(10, TimeUnit.SECONDS);
        assertEquals("收到", reply.getBody());
        phone.run("wait 500"); // the sent row joins the list on the main thread
        s = phone.run("screen");
        assertTrue(s, s.contains("\"你好呀\"") && s.contains("\"收到\""));

        phone.run("tap iv_voice");
        // iv_voice switches to voice input, and the button is held for 1.5 s to record.
        press(phone, R.id.tv_voice, 1500);
        // The sent message must carry a fileinfo extension with type 2, a duration of at least 500
        // ms, and a file URL the server answers with 200.
        DefaultExtensionElement file = (DefaultExtensionElement) received.poll(10, TimeUnit.SECONDS).getExtension("fileinfo", FileXML.NAMESPACE);
        assertEquals("2", file.getValue("type"));
        assertTrue(Long.parseLong(file.getValue("time")) >= 500);
        assertEquals(200, ((HttpURLConnection) new URL(file.getValue("filename")).openConnection()).getResponseCode());
        phone.run("back");
        // Back on the message tab, the unread badge is gone because the chat was opened.
        assertFalse(phone.run("screen").contains("tv_unread"));
        other.disconnect();
    }

    @Test
    public void aPhotoAndAVoiceArriveAndOpen() throws Exception {
        StandIn.server();
        XMPPTCPConnection other = otherUser("chat45b");
        Phone phone = StandIn.loggedIn("13800000003", "654321");
        StandIn.until(() -> App.getApp().getXmppConnection() != null && App.getApp().getXmppConnection().isAuthenticated());
        Chat chat = ChatManager.getInstanceFor(other).createChat("10003@localhost");
        // Uploads four bytes opening a PNG header as type 1 with time 0, then three bytes as type
        // 2 with time 2700.
        chat.sendMessage(fileMessage(1, upload(other, new byte[] {(byte) 0x89, 'P', 'N', 'G'}), 0));
        chat.sendMessage(fileMessage(2, upload(other, new byte[] {1, 2, 3}), 2700));
        phone.run("wait 1000");
        phone.run("tap tv_message");
        phone.run("wait 500");
        String s = phone.run("screen");
        // The last message is the voice, so the preview reads [语音], and both are unread.
        assertTrue(s, s.contains("\"[语音]\"") && s.contains("tv_unread TextView \"2\""));
        phone.run("tap rv_list 0");
        s = phone.run("screen");
        // The chat shows the photo view and the voice row, with 2700 ms shown as 2".
        assertTrue(s, s.contains("iv_pic") && s.contains("tv_interval TextView \"2\"\""));
        phone.run("tap rv_list 1");
        assertTrue(phone.run("screen").contains("iv_anim")); // the voice plays
        // After 1.5 s the three-byte voice has finished and its animation is gone.
        phone.run("wait 1500");
        assertFalse(phone.run("screen").contains("iv_anim"));
        assertTrue(phone.run("tap rv_list 0").contains("started LargePhotoActivity"));
        other.disconnect();
    }

    @Test
    public void aFailedSendIsMarkedAndResentAndAShortRecordingIsDropped() throws Exception {
        StandIn.server();
        XMPPTCPConnection other = otherUser("chat45c");
        Phone phone = StandIn.loggedIn("13800000003", "654321");
        StandIn.until(() -> App.getApp().getXmppConnection() != null && App.getApp().getXmppConnection().isAuthenticated());
        // A plain text message creates the conversation so it appears at row 0 of the message tab.
        ChatManager.getInstanceFor(other).createChat("10003@localhost").sendMessage("嗨");
        phone.run("wait 1000");
        phone.run("tap tv_message");
        phone.run("wait 500");
        phone.run("tap rv_list 0");
        XMPPTCPConnection conn = (XMPPTCPConnection) App.getApp().getXmppConnection();
        // Dropping the app's own connection makes the next send fail.
        conn.disconnect();
        phone.run("type et_input 在吗");
        phone.run("tap tv_send");
        phone.run("wait 1000");
        assertTrue(phone.run("screen").contains("v_resend"));
        conn.connect();
        // Row 1 is the outgoing message below the received one; the connection is restored first
        // so the resend goes through.
        phone.run("tap rv_list 1 v_resend");
        assertEquals("在吗", received.poll(10, TimeUnit.SECONDS).getBody());
        phone.run("wait 500");
        assertFalse(phone.run("screen").contains("v_resend"));

        phone.run("tap iv_voice");
        // A 100 ms hold must be rejected with the too-short toast.
        assertTrue(press(phone, R.id.tv_voice, 100).contains("toast: 录音时间太短"));
        other.disconnect();
    }

    @Test
    public void olderMessagesComeFifteenAtATimeByAPullAtTheTop() throws Exception {
        StandIn.server();
        XMPPTCPConnection other = otherUser("chat45d");
        Phone phone = StandIn.loggedIn("13800000003", "654321");
        StandIn.until(() -> App.getApp().getXmppConnection() != null && App.getApp().getXmppConnection().isAuthenticated());
        Chat chat = ChatManager.getInstanceFor(other).createChat("10003@localhost");
        // Twenty numbered messages are sent, and the 1500 ms wait lets them all arrive.
        for (int i = 1; i <= 20; i++) {
            chat.sendMessage("第" + i + "条");
        }
        phone.run("wait 1500");
        phone.run("tap tv_message");
        phone.run("wait 500");
        String s = phone.run("screen");
        assertTrue(s, s.contains("tv_unread TextView \"20\""));
        phone.run("tap rv_list 0");
        android.support.v7.widget.RecyclerView list = phone.top().findViewById(R.id.rv_list);
        // Opening the chat loads the newest 15 messages, 第6条 through 第20条.
        assertEquals(15, list.getAdapter().getItemCount());
        // The finger drags the list down until it is at its top, and once more: the pull.
        View pull = phone.top().findViewById(R.id.pullView);
        // Up to ten drags, stopping once the count changes; each drag is DOWN at y=50, MOVE from
        // 50 to 650 in 50 px steps, and UP at 650 with time 700.
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() == 15; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
            for (int y = 50; y <= 650; y += 50) {
                pull.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 650, 0));
            phone.run("wait 1000");
        }
        // The pull loads the remaining five, 第1条 through 第5条.
        assertEquals(20, list.getAdapter().getItemCount());
        s = phone.run("screen"); // the five older ones above, the reader's place kept
        assertTrue(s, s.contains("\"第6条\"") && !s.contains("\"第1条\""));
        other.disconnect();
    }

    /**
     * Maps each of the other user's connections to its server token for upload().
     */
    private final java.util.Map<XMPPTCPConnection, String> tokens = new java.util.HashMap<>();

    /** message_upload as the app does it: the file's URL. */
    private String upload(XMPPTCPConnection c, byte[] bytes) throws Exception {
        // A multipart form with the token and a file part named file, filename f, with no media
        // type.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("token", tokens.get(c)).addFormDataPart("file", "f", okhttp3.RequestBody.create(null, bytes)).build();
        String json = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(NetConfig.HOST + "iumobile/apis/index.php?action=message_upload").post(body).build()).execute().body().string();
        // The url field of the server's JSON reply is what fileMessage then puts into filename.
        return JsonParser.parseString(json).getAsJsonObject().get("url").getAsString();
    }

    /**
     * Builds a message with no body, only the fileinfo extension; in these tests type 1 is a photo
     * and 2 a voice, and time is in milliseconds.
     */
    private static Message fileMessage(int type, String url, long time) {
        Message m = new Message();
        DefaultExtensionElement file = new DefaultExtensionElement("fileinfo", FileXML.NAMESPACE);
        file.setValue("filename", url);
        file.setValue("type", String.valueOf(type));
        file.setValue("time", String.valueOf(time));
        m.addExtension(file);
        return m;
    }

    /** A finger held on a view for ms (the voice button records while held). */
    static String press(Phone phone, int id, long ms) {
        View v = phone.top().findViewById(id);
        // DOWN at (5,5) at time 0 starts the press, the wait holds it for ms, and UP comes at time
        // ms; the hold's output plus one more second is returned, so a toast posted on release is
        // included.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        String s = phone.run("wait " + ms);
        v.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 5, 5, 0));
        return s + phone.run("wait 1000");
    }
}
