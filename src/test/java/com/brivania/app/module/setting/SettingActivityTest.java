/*
 * Covers the settings screen: the push switch as saved by the server and when the server cannot be
 * reached, clearing the cache, logging out, and the hidden debug switch. inSettings() logs in a
 * new QQ user and opens settings, and the other setting tests use it too. Tests that change the
 * static NetConfig fields put them back in finally, since later tests in the same run read them.
 */
package com.brivania.app.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.app.config.DIR;
import com.brivania.app.config.NetConfig;
import com.brivania.app.module.login.PreLoginActivity;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** A new QQ user (this phone's own QQ account) on the settings screen: Main → 我的 → settings. */
    static Phone inSettings() throws Exception {
        // The QQ login button signs in this phone's own QQ account as a new user.
        Phone phone = StandIn.phone();
        phone.run("tap login_iv_qq");
        phone.run("wait 1000");
        phone.run("tap tv_personal");
        phone.run("wait 1000");
        phone.run("tap iv_setting");
        return phone;
    }

    @Test
    public void pushOffIsKeptByTheServer() throws Exception {
        Phone phone = inSettings();
        assertTrue(phone.run("screen").contains("sb_push SwitchButton [checked]"));
        phone.run("tap sb_push");
        phone.run("wait 1000");
        phone.run("tap tv_loginout");
        phone.run("tap login_iv_qq");
        phone.run("wait 1000");
        phone.run("tap tv_personal");
        phone.run("wait 1000");
        phone.run("tap iv_setting");
        String screen = phone.run("screen");
        // A newline right after the type, with no [checked], means the switch came back off from
        // the server after a new login.
        assertTrue(screen, screen.contains("sb_push SwitchButton\n"));
    }

    @Test
    public void pushSwitchRevertsWhenTheServerCannotBeReached() throws Exception {
        Phone phone = inSettings();
        String host = NetConfig.HOST;
        // Port 1 on localhost refuses the connection, so the push change fails.
        NetConfig.HOST = "http://127.0.0.1:1/";
        try {
            assertTrue((phone.run("tap sb_push") + phone.run("wait 1000")).contains("toast: 网络异常"));
        } finally {
            // Restored before the switch is read, so only the tapped request met the unreachable
            // host.
            NetConfig.HOST = host;
        }
        assertTrue(phone.run("screen").contains("sb_push SwitchButton [checked]"));
    }

    @Test
    public void clearingTheCacheShowsTheSizeBeforeAndAfter() throws Exception {
        Phone phone = AboutActivityTest.about("1.0");
        phone.run("tap check");
        phone.run("wait 1000");
        phone.run("tap tv_confirm");
        phone.run("wait 2000");
        // Two backs close the about screen and settings; opening settings again makes the cache
        // size include the downloaded APK.
        phone.run("back");
        phone.run("back");
        phone.run("tap iv_setting");
        phone.run("wait 500");
        String screen = phone.run("screen");
        // The size must be shown and must not already be 0.0K before the clear.
        assertTrue(screen, screen.contains("tv_cache TextView \"") && !screen.contains("tv_cache TextView \"0.0K\""));
        phone.run("tap clearcacheLL");
        phone.run("wait 1000");
        assertTrue(phone.run("screen").contains("tv_cache TextView \"0.0K\""));
        assertFalse(new File(DIR.TEMP_APK, "1.1.apk").exists());
    }

    @Test
    public void logOutLeadsToTheLoginChoiceAlsoAfterARestart() throws Exception {
        Phone phone = inSettings();
        phone.run("tap tv_loginout");
        assertTrue(phone.top() instanceof PreLoginActivity);
        // A second Phone launches the app again, and the saved login state must still send it to
        // the login choice.
        Phone restarted = new Phone(false);
        restarted.launch();
        restarted.run("wait 2000");
        assertTrue(restarted.top() instanceof PreLoginActivity);
    }

    @Test
    public void sixTapsOnTheTitleShowTheDebugSwitchWhichChangesServersAndLogsOut() throws Exception {
        Phone phone = inSettings();
        String host = NetConfig.HOST, image = NetConfig.IMAGE, room = NetConfig.ROOM_SERVER, chat = NetConfig.CHAT_SERVER;
        try {
            // Five taps must not yet show the debug switch; the sixth does.
            for (int i = 0; i < 5; i++) {
                phone.run("tap tv_title");
            }
            assertFalse(phone.run("screen").contains("sb_debug"));
            phone.run("tap tv_title");
            phone.run("tap sb_debug");
            assertTrue(phone.top() instanceof PreLoginActivity);
            assertEquals("http://test.example/", NetConfig.HOST);
        } finally {
            // Debug mode and all four server addresses go back even when an assertion fails, since
            // the switch rewrites them.
            NetConfig.DEBUG = false;
            NetConfig.HOST = host;
            NetConfig.IMAGE = image;
            NetConfig.ROOM_SERVER = room;
            NetConfig.CHAT_SERVER = chat;
        }
    }
}
