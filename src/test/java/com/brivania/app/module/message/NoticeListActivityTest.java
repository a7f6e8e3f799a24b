/*
 * Checks two message-tab flows against a running test server: a follow made over the HTTP API
 * becomes an unread system notice that reading then clears, and a followed anchor starting her
 * show raises a notification that opens her room. Each test first calls StandIn.server(), then
 * drives the phone through text commands and reads back its screen dump.
 */
package com.brivania.app.module.message;

import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brivania.app.StandIn;
import com.brivania.app.base.App;
import com.brivania.app.config.NetConfig;
import com.brivania.phone.Phone;
import com.google.gson.JsonParser;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The system notices (someone followed you) with their unread badge on the Message tab; the room notice of admin@. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    /**
     * Issues a GET under interfaceapi/ and returns the whole body decoded as UTF-8, so callers can
     * parse JSON or ignore the result.
     */
    private static String get(String path) throws Exception {
        return new String(new URL(NetConfig.HOST + "interfaceapi/" + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aFollowShowsAsANoticeAndIsThenRead() throws Exception {
        StandIn.server();
        // Creates a third-party-login user whose display name is the URL-encoded nickname the
        // notice must later show, and keeps its token so the follow is made by that user.
        String token = JsonParser.parseString(get("users/oauth?type=3&external_uid=notice44&external_name=" + URLEncoder.encode("关注者甲", "UTF-8")))
                .getAsJsonObject().get("token").getAsString();
        get("follow/10003?token=" + token);
        Phone phone = StandIn.loggedIn("13800000003", "654321");
        phone.run("tap tv_message");
        phone.run("wait 500");
        String s = phone.run("screen");
        // Any positive count with no leading zero passes, such as "1" or "12", so other unread
        // notices cannot break the test; "0" or a missing badge fails.
        assertTrue(s, s.matches("(?s).*tv_count TextView \"[1-9]\\d*\".*"));
        s = phone.run("tap noticeRL");
        assertTrue(s, s.contains("started NoticeListActivity"));
        s = phone.run("screen");
        assertTrue(s, s.contains("tv_who TextView \"关注者甲\"") && s.contains("tv_do TextView \"关注了\""));
        phone.run("tap iv_back");
        // Leaving the notice list must mark the notices read, so the test waits until the badge
        // view is gone from the screen dump.
        StandIn.until(phone, () -> !phone.run("screen").contains("tv_count TextView"));
    }

    @Test
    public void aShowStartTellsTheFanAndTheNotificationOpensTheRoom() throws Exception {
        StandIn.server();
        Phone phone = StandIn.loggedIn("13800000002", "123456");
        // The show-start notice reaches the app over its XMPP connection, so the show must not
        // start before that connection is authenticated.
        StandIn.until(() -> App.getApp().getXmppConnection() != null && App.getApp().getXmppConnection().isAuthenticated());
        // 小美, whom 阿杰 follows, starts her show.
        String token = JsonParser.parseString(get("users/login?username=13800000001&password=123456")).getAsJsonObject().get("token").getAsString();
        new URL(NetConfig.HOST + "iumobile/apis/index.php?action=startshow&token=" + token).openStream().close();
        StringBuilder shown = new StringBuilder();
        // Each "wait 200" output is appended to one buffer, so a notification line printed during
        // any earlier wait still matches; checking only the latest output could miss it.
        StandIn.until(() -> shown.append(phone.run("wait 200")).toString().contains("> notification: 开播提醒 | 小美开播啦，快来看看吧"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getNotification(600001);
        // Firing the content intent does what tapping the notification would do, so the room that
        // starts is the one the notification targets.
        n.contentIntent.send();
        String s = phone.run("wait 2000") + phone.run("screen");
        assertTrue(s, s.contains("started WatchLiveActivity") && s.contains("tv_roomnumber TextView \"600001\""));
    }
}
