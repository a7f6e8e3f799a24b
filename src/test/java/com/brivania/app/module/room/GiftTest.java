/*
 * Exercises gifts, the backpack, red packs and games in 小美's room 600001. Each room test logs a
 * viewer in on the phone, puts 小美 in the room as a RoomClient, and enters through the UI. Effects
 * are then checked in three places: frames seen by the anchor client, the balance the app holds,
 * and server API responses. The @After method leaves the room with the phone and anchor that the
 * test stored in the fields.
 */
package com.brivania.app.module.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.app.base.App;
import com.brivania.app.config.DIR;
import com.brivania.phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** Gifts, the bag, red packs and games in 小美's room (小美 a room client of the test): 看客 is rich, 穷观众 has 5 coins and one rose in the bag. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    /**
     * Set by watching() or directly by a test, and read by leave() after each test.
     */
    private RoomClient anchor;
    private Phone phone;

    /**
     * The viewer logs in first, then the anchor enters the room, and only then does the phone open
     * the room, so the anchor is present when the viewer arrives.
     */
    private Phone watching(String mobile) throws Exception {
        phone = StandIn.loggedIn(mobile, "123456");
        anchor = RoomClient.into("13800000001", "123456", "600001");
        RoomClient.enter(phone, "小美");
        return phone;
    }

    /**
     * Reads the app's cached balance string as a number; a non-numeric value throws
     * NumberFormatException.
     */
    private static long balance() {
        return Long.parseLong(App.getApp().getUserInfo().getBalance());
    }

    @After
    public void leave() throws Exception {
        RoomClient.leave(phone, anchor);
    }

    @Test
    public void sendsFiftyRosesResendsWithComboAndTopsTheContributionList() throws Exception {
        phone = watching("13900000901");
        long before = balance();
        String point = RoomClient.http("users/detail/10001?", null, null).get("total_ticket").getAsString();
        phone.run("tap iv_gift");
        phone.run("tap rv_gifts 1");
        phone.run("tap countLL");
        phone.run("tap rv_num 1");
        phone.run("tap tv_sendgif");
        anchor.await(phone, ",|50,|10001-");
        phone.run("tap giftplusLL");
        // The combo tap resends the same 50 roses, so exactly two matching frames are expected.
        StandIn.until(() -> anchor.frames.stream().filter(f -> f.contains(",|50,|10001-")).count() == 2);
        phone.run("wait 500");
        // Two sends of 50 roses cost 100 coins, one coin a rose here.
        assertEquals(before - 100, balance());
        phone.run("back");
        String screen = phone.run("screen");
        assertTrue(screen, screen.contains("看客送了小美100个玫瑰") && screen.contains("tv_totalpoint TextView \"" + (Long.parseLong(point) + 100)));
        phone.run("tap totalpointLL");
        String list = phone.run("wait 1000") + phone.run("screen");
        assertTrue(list, list.contains("ContributionListActivity") && list.contains("看客"));
    }

    @Test
    public void luxuryGiftDownloadsItsFilesAndPlays() throws Exception {
        phone = watching("13900000901");
        phone.run("tap iv_gift");
        phone.run("tap rv_gifts 3");
        phone.run("tap tv_sendgif");
        // The player logs to the cocos2dcpp tag once it loads 4.plist, and the image and sound
        // files must then be in DIR.ROOM.
        StandIn.until(phone, () -> ShadowLog.getLogsForTag("cocos2dcpp").stream().anyMatch(l -> l.msg.contains("4.plist")));
        assertTrue(new File(DIR.ROOM, "4.png").exists() && new File(DIR.ROOM, "4.mp3").exists());
    }

    @Test
    public void backpackGiftsCostNoCoinsAndCountDown() throws Exception {
        phone = watching("13900000901");
        long before = balance();
        phone.run("tap iv_gift");
        phone.run("tap tv_bag");
        String bag = phone.run("wait 500") + phone.run("screen");
        // Takes the first tv_count shown after rv_bag; for `tv_count TextView "3"` the count is 3,
        // and the server must then report 2.
        int count = Integer.parseInt(bag.replaceAll("(?s).*rv_bag.*?tv_count TextView \"(\\d+)\".*", "$1"));
        phone.run("tap rv_bag 0");
        phone.run("tap tv_sendgif");
        anchor.await(phone, "SGG600001,|img/gift/2.png,|1,|");
        assertEquals(count - 1, RoomClient.http("user/backpack/list?", App.getApp().getUserInfo().getToken(), null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("item_num").getAsInt());
        // A backpack gift must leave the coin balance unchanged.
        assertEquals(before, balance());
    }

    @Test
    public void shortBalanceIsRefusedByTheAppAndByTheServer() throws Exception {
        // 13900000902 is the viewer with 5 coins, so both a fly message and 50 roses exceed the
        // balance.
        phone = watching("13900000902");
        phone.run("tap iv_openchat");
        phone.run("tap iv_flymsg");
        phone.run("type et_msg 飞一个");
        RoomClient.shows(phone, "tap tv_send", "余额不足");
        phone.run("tap iv_gift");
        phone.run("tap rv_gifts 1");
        phone.run("tap countLL");
        phone.run("tap rv_num 1");
        assertTrue(phone.run("tap tv_sendgif").contains("余额不足！"));
        phone.run("tap tv_bag");
        phone.run("wait 500");
        phone.run("tap rv_bag 0");
        RoomClient.shows(phone, "tap tv_sendgif", "余额不足");
        // Every refused attempt must leave all 5 coins.
        assertEquals(5, balance());
    }

    @Test
    public void sendsARoomRedPackThatEachUserGrabsOnce() throws Exception {
        phone = watching("13900000901");
        long before = balance();
        phone.run("tap iv_gift");
        phone.run("tap rv_gifts 0");
        phone.run("type et_count 600");
        phone.run("type et_total 5");
        String fhb = phone.run("tap tv_confirm") + phone.run("screen");
        // Typing 600 packs and 5 coins is corrected on confirm: the count is capped to 500 and the
        // total raised to the minimum of 10, with a notice.
        assertTrue(fhb, fhb.contains("最少发放10") && fhb.contains("et_count EditText \"500\"") && fhb.contains("et_total EditText \"10\""));
        phone.run("type et_count 3");
        phone.run("type et_total 30");
        phone.run("tap tv_confirm");
        anchor.await(phone, "\"HBF\"");
        // The HBF frame carries JSON escaped inside a string, so the regex matches uuid\":\" and
        // takes characters up to the next backslash.
        String uuid = anchor.frames.stream().filter(f -> f.contains("HBF")).findFirst().get().replaceAll(".*uuid\\\\\":\\\\\"([^\\\\]+).*", "$1");
        phone.run("tap tv_open");
        anchor.await(phone, "\"HBQ\",\"data\":\"看客,|");
        // The amount the viewer grabbed, read from the "看客,|<n>" part of the HBQ frame.
        long got = Long.parseLong(anchor.frames.stream().filter(f -> f.contains("HBQ")).findFirst().get().replaceAll(".*看客,\\|(\\d+).*", "$1"));
        anchor.send("action2", "hongbao", "action", "qiang", "par1", uuid);
        anchor.await(phone, "\"HBQ\",\"data\":\"小美,|");
        // A second grab by the same user must be refused with "already grabbed".
        anchor.send("action2", "hongbao", "action", "qiang", "par1", uuid);
        anchor.await(phone, "您已经抢过这个红包了");
        phone.run("wait 500");
        // The viewer paid 30 and got back what was grabbed, so for example a grab of 12 leaves
        // before − 18.
        assertEquals(before - 30 + got, balance());
    }

    @Test
    public void sendsAWholeServerRedPackForAFee() throws Exception {
        phone = watching("13900000901");
        long before = balance();
        phone.run("tap iv_gift");
        phone.run("tap rv_gifts 0");
        phone.run("type et_count 1");
        phone.run("type et_total 10");
        phone.run("tap serviceLL");
        phone.run("tap tv_confirm");
        anchor.await(phone, "\"alluserInfoUpdate\",\"action\":\"HBF\"");
        // A whole-server pack of 10 coins costs 110, which is 10 for the pack plus a fee of 100.
        assertEquals(before - 110, balance());
        String screen = phone.run("wait 500") + phone.run("screen");
        // The dump indents children under their parent, so this checks that tv_open is the direct
        // first child of the server red-pack layout.
        assertTrue(screen, screen.contains("serviceredpackFL ServiceRedPackFramLayout\n      tv_open TextView"));
    }

    @Test
    public void playsAGameFromTheGiftDialog() throws Exception {
        phone = watching("13900000901");
        phone.run("tap iv_gift");
        phone.run("tap tv_game");
        phone.run("wait 500");
        phone.run("tap rv_game 0 tv_play");
        String game = phone.run("wait 500") + phone.run("screen");
        // The game page URL must carry the user's current token.
        assertTrue(game, game.contains("WebViewDialog") && game.contains("/game/1.html?token=" + App.getApp().getUserInfo().getToken()));
    }

    @Test
    public void playsAGameFromFound() throws Exception {
        // No room is entered here; the game is opened from the Found tab.
        phone = StandIn.loggedIn("13900000901", "123456");
        phone.run("tap tv_found");
        phone.run("wait 500");
        phone.run("tap tv_game");
        phone.run("wait 500");
        String game = phone.run("tap rv_games 0 tv_play") + phone.run("wait 500") + phone.run("screen");
        assertTrue(game, game.contains("started WebViewActivity") && game.contains("/game/1.html?token="));
    }
}
