/*
 * Drives the anchor flow for room 600081: going live from the Main "+" menu, a viewer joining as a
 * RoomClient, and ending the show. Results are checked both on screen and through get_room_info.
 * The static helpers create the live phone first and then the viewer, because the viewer's welcome
 * must appear on the live screen.
 */
package com.brivania.app.module.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.phone.Phone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Going live and ending the show as the anchor 主播八 (room 600081), 观众八 a room client of the test. */
@RunWith(RobolectricTestRunner.class)
public class PlayLiveActivityTest {
    /**
     * Set only by tests that add a viewer, and closed after each test.
     */
    private RoomClient viewer;

    /** 主播八 live from Main "+" → 直播 with that title, and 观众八 in the room. */
    static Phone live(String title) throws Exception {
        Phone phone = StandIn.loggedIn("13900000801", "123456");
        phone.run("tap tv_plus");
        phone.run("tap liveLL");
        // The "+" → live path must open PlayLiveActivity before the title is typed.
        assertTrue(phone.run("screen"), phone.top() instanceof PlayLiveActivity);
        phone.run("type et_title " + title);
        phone.run("tap tv_beginlive");
        phone.run("wait 2000");
        return phone;
    }

    static RoomClient viewer(Phone phone) throws Exception {
        RoomClient viewer = RoomClient.into("13900000802", "123456", "600081");
        // Returns only after the anchor's screen shows the viewer's welcome, so later frames reach
        // a joined viewer.
        see(phone, "欢迎 观众八 进入房间");
        return viewer;
    }

    /** Lets the phone's clock run until its screen shows the text. */
    static void see(Phone phone, String text) throws Exception {
        StandIn.until(phone, () -> phone.run("screen").contains(text));
    }

    /** The room as get_room_info (index.php) tells it to the user of that token. */
    static JsonObject room(String token) throws Exception {
        // Uses the brivania.host system property as the base URL; a null token is sent as the
        // literal text "null".
        URL url = new URL(System.getProperty("brivania.host") + "iumobile/apis/index.php?action=get_room_info&roomnumber=600081&token=" + token);
        try (InputStream in = url.openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @After
    public void leave() throws Exception {
        if (viewer != null) {
            viewer.closeBlocking();
        }
    }

    @Test
    public void goesLiveAndTheRoomSeesIt() throws Exception {
        Phone phone = live("八号开播");
        String screen = phone.run("screen");
        // Once live, the pre-live panel is gone and the room number is shown.
        assertTrue(screen, !screen.contains("beforeliveRL") && screen.contains("tv_roomnumber TextView \"600081\""));
        JsonObject room = room(null);
        assertEquals("八号开播", room.get("showtitle").getAsString());
        // An empty endtime means the show is still running.
        assertEquals("", room.get("endtime").getAsString());
        viewer = viewer(phone);
        viewer.send("action2", "sendMessage", "to", "ALL", "msg", "主播好");
        see(phone, "主播好");
    }

    @Test
    public void endingShowsTheSummaryOfThisShowOnly() throws Exception {
        Phone phone = live("");
        viewer = viewer(phone);
        viewer.send("action2", "clientAction", "action", "add_fav");
        viewer.send("action2", "sendGift", "giftid", "2", "giftnum", "9", "touserid", "10081");
        viewer.await(phone, "SGG600081");
        phone.run("tap iv_close_living");
        // The first close only asks for confirmation, tv_continue dismisses it, and the second
        // close with tv_close really ends the show.
        assertTrue(phone.run("screen").contains("tv_close TextView \"结束直播\""));
        phone.run("tap tv_continue");
        phone.run("tap iv_close_living");
        phone.run("tap tv_close");
        String screen = phone.run("wait 1000") + phone.run("screen");
        assertTrue(screen, phone.top() instanceof PlayLiveFinishActivity);
        // Counts for this show: 2 viewers, 1 new fan from add_fav, and 9 from the nine gifts of id
        // 2.
        assertTrue(screen, screen.contains("tv_viewercount TextView \"2\"") && screen.contains("tv_newfans TextView \"1\"")
                && screen.contains("tv_newxingzuan TextView \"9\""));
        // Ending the show sends END600081 to the room.
        viewer.await(phone, "END600081");
        JsonObject room = room(null);
        // After ending, the title is read back as "开播啦" even though the show started with an empty
        // title, and endtime is now set.
        assertEquals("开播啦", room.get("showtitle").getAsString());
        assertTrue(!room.get("endtime").getAsString().isEmpty());
        phone.run("tap tv_backhome");
        assertTrue(phone.run("screen").contains("MainActivity"));
    }
}
