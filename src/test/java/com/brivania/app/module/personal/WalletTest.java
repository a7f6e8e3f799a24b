/*
 * Robolectric tests of the wallet screens, driven by the same scripted phone. They cover recharge
 * limits and an unpaid WeChat order, the identity, mobile and WeChat checks before a withdrawal, a
 * withdrawal and its record, exchanging points for coins, and gifts sent in a live room showing in
 * the bill. Some tests register with PersonalTest.fresh and others log into existing accounts
 * whose points they spend. The gift test first acts through two room clients and only then logs
 * the phone in.
 */
package com.brivania.app.module.personal;

import static com.brivania.app.module.personal.PersonalTest.fresh;
import static com.brivania.app.module.personal.PersonalTest.shows;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.app.module.personal.verify.IdentityActivity;
import com.brivania.app.module.room.RoomClient;
import com.brivania.app.module.setting.BindMobileActivity;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Main → 我的: recharge and bills, withdraw with its steps and records, exchange points for coins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone
public class WalletTest {

    /**
     * Taps withdraw, then the WeChat option, and returns that tap's output joined with a
     * one-second wait's, so toasts from a late reply are included.
     */
    private static String withdraw(Phone phone) {
        phone.run("tap tv_withdraw");
        return phone.run("tap wxLL") + phone.run("wait 1000");
    }

    @Test
    public void anUnpaidRechargeAddsNothing() throws Exception {
        Phone phone = fresh("13915000101");
        phone.run("tap shellLL");
        phone.run("wait 1000");
        // With no amount chosen nothing is ordered, and Alipay is refused outright.
        assertTrue(phone.run("tap tv_confirm").contains("toast: 请选择充值金额"));
        assertTrue(phone.run("tap alipayLL").contains("toast: 暂不支持支付宝"));
        // Both large amounts get the same refusal. The second is past Integer.MAX_VALUE
        // (2147483647), so the amount check must cope with a number that does not fit in an int.
        phone.run("type et_rmb 500000");
        assertTrue(phone.run("tap tv_confirm").contains("toast: 大额充值请联系客服"));
        phone.run("type et_rmb 5000000000"); // past int
        assertTrue(phone.run("tap tv_confirm").contains("toast: 大额充值请联系客服"));
        phone.run("type et_rmb 10");
        phone.run("tap tv_confirm");
        phone.run("wait 1000");
        // WeChat took the order (and left it unpaid): its request carried every parameter.
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.contains("ended unpaid")));
        phone.run("tap tv_bill");
        phone.run("wait 1000");
        // The unpaid order stays in the bill as failed, and the coin balance remains 0.
        assertTrue(shows(phone, "tv_status TextView \"充值失败\"", "tv_rmb TextView \"10\"", "tv_shell TextView \"120\""));
        phone.run("back");
        phone.run("wait 1000");
        assertTrue(shows(phone, "tv_balance TextView \"0\""));
    }

    @Test
    public void withdrawAsksForIdentity() throws Exception {
        Phone phone = fresh("13915000102");
        phone.run("tap earnLL");
        phone.run("wait 1000");
        assertTrue(withdraw(phone).contains("toast: 请通过身份认证"));
        // After the refusal, the identity form is the activity on top.
        assertTrue(phone.top() instanceof IdentityActivity);
    }

    @Test
    public void withdrawAsksForAPhoneFirst() throws Exception {
        Phone phone = StandIn.phone();
        phone.run("tap login_iv_qq"); // no mobile on this account
        phone.run("wait 2000");
        phone.run("tap tv_personal");
        phone.run("tap earnLL");
        phone.run("wait 1000");
        assertTrue(withdraw(phone).contains("toast: 请绑定手机号"));
        assertTrue(phone.top() instanceof BindMobileActivity);
    }

    @Test
    public void withdrawBindsWeChatThenTakesThePoints() throws Exception {
        Phone phone = StandIn.loggedIn("13900001501", "123456");
        phone.run("tap tv_personal");
        phone.run("tap earnLL");
        phone.run("wait 1000");
        String out = withdraw(phone);
        // The first withdrawal asks for WeChat and binds it within the same tap's output; the
        // second withdrawal then goes through.
        assertTrue(out.contains("toast: 请绑定微信号") && out.contains("toast: 绑定微信成功"));
        assertTrue(withdraw(phone).contains("toast: 提现申请已提交，请等待审核"));
        assertTrue(shows(phone, "tv_point TextView \"0\"", "tv_done TextView \"1\"", "tv_remain TextView \"2\""));
        phone.run("tap tv_withdrawrecord");
        phone.run("wait 1000");
        assertTrue(shows(phone, "tv_shell TextView \"300\"", "tv_status TextView \"提现中\""));
    }

    @Test
    public void exchangeTakesPointsAndAddsCoins() throws Exception {
        Phone phone = StandIn.loggedIn("13900001502", "123456");
        phone.run("tap tv_personal");
        phone.run("tap earnLL");
        phone.run("wait 1000");
        phone.run("tap tv_exchange");
        phone.run("wait 1000");
        // Item 0 is exchanged, leaving 900 points. Item 4 is then refused for lack of balance, and
        // the record lists 100 in its rmb column against 50 coins.
        assertTrue((phone.run("tap rv_list 0") + phone.run("wait 1000")).contains("toast: 兑换申请成功"));
        assertTrue(shows(phone, "tv_point TextView \"900\""));
        assertTrue((phone.run("tap rv_list 4") + phone.run("wait 1000")).contains("toast: 余额不足"));
        phone.run("tap tv_exchangerecord");
        phone.run("wait 1000");
        assertTrue(shows(phone, "tv_rmb TextView \"100\"", "tv_shell TextView \"50\""));
        phone.run("back");
        phone.run("back");
        phone.run("back");
        phone.run("tap shellLL");
        phone.run("wait 1000");
        assertTrue(shows(phone, "tv_balance TextView \"50\""));
    }

    @Test
    public void sentGiftsShowInTheBill() throws Exception {
        // Both clients join room 600001, the anchor account first, and the sender sends two gifts
        // to the anchor's user id; only the second carries words.
        RoomClient anchor = RoomClient.into("13800000001", "123456", "600001"), sender = RoomClient.into("13900001503", "123456", "600001");
        sender.send("action2", "sendGift", "giftid", "2", "giftnum", "1", "giftwords", "", "touserid", "10001", "tousername", "小美");
        sender.send("action2", "sendGift", "giftid", "3", "giftnum", "1", "giftwords", "账单", "touserid", "10001", "tousername", "小美");
        // Waits until the sender's client has received frames with both of these room codes before
        // closing, so the gifts are in place before the phone reads the bill.
        StandIn.until(() -> sender.got("SGG600001") && sender.got("SFM600001"));
        sender.closeBlocking();
        anchor.closeBlocking();
        Phone phone = StandIn.loggedIn("13900001503", "123456");
        phone.run("tap tv_personal");
        phone.run("tap shellLL");
        phone.run("wait 1000");
        phone.run("tap tv_bill");
        phone.run("tap tv_send");
        phone.run("wait 1000");
        String sent = phone.run("screen");
        assertTrue(sent, sent.contains("tv_flymsg TextView \"1\"") && sent.contains("tv_what TextView \"飞屏\"")
                && sent.contains("tv_what TextView \"玫瑰\"") && sent.contains("tv_who TextView \"小美\""));
    }
}
