/*
 * Robolectric tests of the viewer side of a live room. One account watches on the scripted phone
 * while the anchor account is a RoomClient in the same room, so each test can both read the
 * phone's screen and wait for the frames the anchor receives. watching sets this up. leave runs
 * after every test and passes whatever phone and anchor hold to RoomClient.leave, so tests that
 * enter by themselves assign the same fields.
 */
package com.brivania.app.module.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.R;
import com.brivania.app.StandIn;
import com.brivania.app.base.App;
import com.brivania.app.module.main.MainActivity;
import com.brivania.phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/** Watching, chatting, following and sharing as a viewer (看客) in 小美's room, 小美 being a room client of the test. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {
    /**
     * These are fields rather than locals so that leave can reach them. In the test that enters a
     * room without its anchor, anchor stays null.
     */
    private RoomClient anchor;
    private Phone phone;

    private Phone watching() throws Exception {
        phone = StandIn.loggedIn("13900000901", "123456");
        anchor = RoomClient.into("13800000001", "123456", "600001");
        // The viewer enters by the anchor's name, then the test waits until the anchor client sees
        // the viewer's user id 10091, so the room knows the viewer before the test acts.
        RoomClient.enter(phone, "小美");
        anchor.await(phone, "\"userid\":\"10091\"");
        return phone;
    }

    @After
    public void leave() throws Exception {
        RoomClient.leave(phone, anchor);
    }

    @Test
    public void watchesTheLiveAnchorAndLeavesThroughClose() throws Exception {
        phone = watching();
        assertTrue(phone.top() instanceof WatchLiveActivity);
        String screen = phone.run("screen");
        assertTrue(screen, screen.contains("tv_nick TextView \"小美\"") && screen.contains("tv_roomnumber TextView \"600001\"")
                && screen.contains("\"欢迎 看客 ") && screen.contains("rv_viewers RecyclerView\n        #0"));
        assertFalse(screen, screen.contains("closeRL"));
        // Playback is read from the activity's view itself, since the screen dump does not show
        // whether video plays.
        assertTrue(((IjkVideoView) phone.top().findViewById(R.id.vv_live)).isPlaying());
        assertTrue(phone.run("wait 10000").contains("toast: 喜欢主播可以点左上方关注哦"));
        // A plain back does not leave the room; leaving takes the close button and its confirm.
        phone.run("back");
        assertTrue(phone.top() instanceof WatchLiveActivity);
        phone.run("tap iv_close_living");
        assertTrue(phone.run("screen").contains("您确定要离开房间吗?"));
        phone.run("tap tv_confirm");
        assertTrue(phone.top() instanceof MainActivity);
        anchor.await(phone, "\"bye\"");
    }

    @Test
    public void lostNetworkTellsTheViewerAndLeaveClosesTheRoom() throws Exception {
        phone = watching();
        // The network goes off by broadcast, and the test polls until the disconnect dialog
        // appears.
        phone.run("network off");
        StandIn.until(phone, () -> phone.run("screen").contains("您的网络已断开"));
        assertTrue(phone.run("screen").contains("tv_confirm TextView \"离开\""));
        phone.run("tap tv_confirm");
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void roomWithoutItsAnchorShowsTheRestPanel() throws Exception {
        phone = StandIn.loggedIn("13900000901", "123456");
        // The output of enter and a fresh dump are checked together for the rest panel.
        String screen = RoomClient.enter(phone, "小美") + phone.run("screen");
        assertTrue(screen, screen.contains("closeRL") && screen.contains("tv_backhome"));
        // The heart tap is refused in a room without its anchor.
        RoomClient.shows(phone, "tap heartPL", "您已经不能点亮");
    }

    @Test
    public void chatFlyAndLabaReachTheRoom() throws Exception {
        phone = watching();
        // The balance is read first so the cost can be checked: the chat, fly message and laba
        // together take 110 coins.
        long balance = Long.parseLong(App.getApp().getUserInfo().getBalance());
        phone.run("tap iv_openchat");
        phone.run("type et_msg 你好主播");
        phone.run("tap tv_send");
        anchor.await(phone, "10091-看客-");
        assertTrue(anchor.got("\"msg\":\"你好主播\""));
        phone.run("tap iv_flymsg");
        phone.run("type et_msg 飞一个");
        phone.run("tap tv_send");
        anchor.await(phone, ",|飞一个,|");
        phone.run("type et_msg 喇叭喊一声");
        phone.run("tap iv_laba");
        anchor.await(phone, "SAN600001,|喇叭喊一声");
        // The short wait lets the balance update after the last send before it is compared.
        phone.run("wait 500");
        assertEquals(String.valueOf(balance - 110), App.getApp().getUserInfo().getBalance());
        assertTrue(phone.run("screen").contains("看客：你好主播"));
    }

    @Test
    public void chatChecksBlankAndLength() throws Exception {
        phone = watching();
        phone.run("tap iv_openchat");
        phone.run("type et_msg 你好");
        assertTrue(phone.run("ime et_msg").contains("pressed the keyboard's action key")); // sends nothing, and the room stays
        // A message of spaces only counts as blank.
        phone.run("type et_msg    ");
        String blank = phone.run("tap tv_send");
        assertTrue(blank, blank.contains("发送内容不能为空"));
        // Chat allows 15 characters, so these 16 (ten plus six) are refused. The fly message and
        // laba allow 30, so the 31 that follow are refused by both.
        phone.run("type et_msg 一二三四五六七八九十一二三四五六");
        assertTrue(phone.run("tap tv_send").contains("您最多可发送15个字，成为VIP，发言更自由哦~"));
        phone.run("tap iv_flymsg");
        phone.run("type et_msg 一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertTrue(phone.run("tap tv_send").contains("您最多可发送30个字"));
        assertTrue(phone.run("tap iv_laba").contains("您最多可发送30个字"));
    }

    @Test
    public void heartTapLightsTheAnchor() throws Exception {
        phone = watching();
        phone.run("tap heartPL");
        anchor.await(phone, "SKK600001,|10091,|看客");
        PlayLiveActivityTest.see(phone, "看客点亮了"); // the phone's own copy of the frame may come a moment later
    }

    @Test
    public void followsTheAnchorInTheRoomReportsAndUnfollowsOnHerCard() throws Exception {
        phone = watching();
        String token = App.getApp().getUserInfo().getToken();
        phone.run("tap tv_follow");
        // Following is checked on the server through the anchor's user detail (id 10001), polled
        // until is_follow is 1.
        StandIn.until(() -> RoomClient.http("users/detail/10001?", token, null).get("is_follow").getAsString().equals("1"));
        phone.run("tap iv_avatar");
        String card = phone.run("wait 500") + phone.run("screen");
        // Tapping the anchor's avatar opens her card as a UserInfoDialog, with a report action and
        // the follow already shown as done.
        assertTrue(card, card.contains("UserInfoDialog") && card.contains("tv_guanli TextView \"举报\"")
                && card.contains("tv_follow TextView \"已关注\""));
        RoomClient.shows(phone, "tap tv_guanli", "举报成功");
        RoomClient.shows(phone, "tap tv_follow", "取消关注成功");
        assertEquals("0", RoomClient.http("users/detail/10001?", token, null).get("is_follow").getAsString());
    }

    @Test
    public void sharesToAnInstalledClientOnly() throws Exception {
        phone = watching();
        phone.run("tap iv_share");
        // Sharing to Sina Weibo asks for its client to be installed, while WeChat starts
        // UMClientActivity.
        String sina = phone.run("tap sinaLL") + phone.run("wait 300");
        assertTrue(sina, sina.contains("请先安装新浪微博客户端"));
        phone.run("tap iv_share");
        assertTrue(phone.run("tap wxLL").contains("started UMClientActivity"));
    }

    @Test
    public void mutedViewerCannotChatUntilUnmuted() throws Exception {
        phone = StandIn.loggedIn("13900000901", "123456");
        anchor = RoomClient.into("13800000001", "123456", "600001");
        // switchChat toggles: sent once before entry it mutes the viewer, and sent again it lifts
        // the mute.
        anchor.send("action2", "switchChat", "userid", "10091");
        assertTrue(RoomClient.enter(phone, "小美").contains("您已被禁言"));
        phone.run("tap iv_openchat");
        phone.run("type et_msg 你好");
        assertTrue(phone.run("tap tv_send").contains("您已被禁言"));
        anchor.send("action2", "switchChat", "userid", "10091");
        // The text typed before the unmute is still in et_msg and goes out with the next tap.
        RoomClient.shows(phone, "wait 100", "您已被管理员解除禁言");
        phone.run("tap tv_send");
        anchor.await(phone, "\"msg\":\"你好\"");
    }

    @Test
    public void kickedViewerIsRefusedAtTheDoor() throws Exception {
        phone = StandIn.loggedIn("13900000901", "123456");
        anchor = RoomClient.into("13800000001", "123456", "600001");
        // The kick is sent before entry. The tip is read first and the kick lifted over HTTP
        // before the assert, so a failing assert does not leave 10091 kicked for later tests.
        anchor.send("action2", "kickOut", "userid", "10091");
        RoomClient.enter(phone, "小美");
        String tip = phone.run("screen");
        RoomClient.http("live/unkickout/600001/10091?", anchor.token, null);
        assertTrue(tip, tip.contains("您已被管理员踢出房间"));
        phone.run("tap tv_confirm");
        assertTrue(phone.top() instanceof MainActivity);
    }
}
