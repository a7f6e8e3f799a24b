/*
 * Drives the app's shop through a scripted Phone against the test server: a logged-in user opens
 * the market pages for cars, VIP and special numbers, buys, activates and renews, and each test
 * checks the toasts and rows in the screen dump. Each test starts from shop() or a login, then
 * chains phone.run commands in the order a user would tap. act() is used wherever a server reply
 * decides the outcome, so the toast posted during the wait is part of the checked text. One number
 * test also buys through the HTTP API directly, so the buy screen already open on the phone meets
 * a number that is no longer free.
 */
package com.brivania.app.module.found.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.StandIn;
import com.brivania.app.base.App;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The shop (店主 13900001301 buys; 穷小子 13900001302, number 600132, has 100 coins and no car). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Logs in, goes from the found tab to the market and then to the given page tab, and waits a
     * second so the page's list has loaded before the caller taps its rows.
     */
    private static Phone shop(String mobile, String page) throws Exception {
        Phone phone = StandIn.loggedIn(mobile, "123456");
        act(phone, "tap tv_found");
        act(phone, "tap tv_market");
        phone.run("tap " + page);
        phone.run("wait 1000");
        return phone;
    }

    @Test
    public void buyCarsThenActivateAndRenew() throws Exception {
        Phone phone = shop("13900001301", "tv_zuojia");
        // Rows 1 and 2 of the car list are bought in turn, and each submit must answer with the
        // purchase-success toast.
        phone.run("tap rv_zuojia 1");
        assertTrue(act(phone, "tap tv_submit").contains("购买成功"));
        phone.run("tap rv_zuojia 2");
        assertTrue(act(phone, "tap tv_submit").contains("购买成功"));
        phone.run("tap tv_personal");
        phone.run("tap horseLL");
        phone.run("wait 1500");
        // The my-cars screen must show the bicycle row with 29 days and its validity marker;
        // tapping row 1 must answer that the car is already activated.
        assertTrue(phone.run("screen").contains("自行车\"\n        tv_day TextView \"29\"\n        iv_valid"));
        assertTrue(act(phone, "tap rv_horselist 1").contains("该座驾已被激活"));
        // tv_plus and then confirm on the renew dialog; afterwards the motorcycle row must read 59
        // days.
        phone.run("tap tv_plus");
        assertTrue(act(phone, "tap tv_confirm").contains("续费成功"));
        assertTrue(phone.run("screen").contains("摩托车\"\n        tv_day TextView \"59\"\n        iv_valid"));
    }

    @Test
    public void emptyMyCarsLeadsToTheCarShopWhereTheBalanceIsShort() throws Exception {
        // The poor user from the class comment owns no car, so the my-cars screen shows its empty
        // view, and tapping that view must open the car shop listing the motorcycle.
        Phone phone = StandIn.loggedIn("13900001302", "123456");
        phone.run("tap tv_personal");
        phone.run("tap horseLL");
        phone.run("wait 1000");
        phone.run("tap noHorseRL");
        phone.run("wait 1000");
        assertTrue(phone.run("screen").contains("tv_name TextView \"摩托车\""));
        // With 100 coins the motorcycle in row 2 cannot be paid for, so submit must answer with
        // the short-balance toast.
        phone.run("tap rv_zuojia 2");
        assertTrue(act(phone, "tap tv_submit").contains("余额不足"));
    }

    @Test
    public void buyVipForYourselfAndForAnother() throws Exception {
        Phone phone = shop("13900001301", "tv_vip");
        act(phone, "tap tv_personal");
        // The balance is read from the app's user info after the personal tab has had its wait,
        // and it serves as the baseline for the check below.
        long before = Long.parseLong(App.getApp().getUserInfo().getBalance());
        phone.run("tap tv_found");
        phone.run("tap rv_viplist 0");
        phone.run("tap otherLL");
        // The unknown number 999 must be refused with the no-such-user toast, and the buy must
        // succeed once the poor user's number 600132 is typed.
        phone.run("type et_usernumber 999");
        assertTrue(act(phone, "tap tv_submit").contains("用户不存在"));
        phone.run("type et_usernumber 600132");
        assertTrue(act(phone, "tap tv_submit").contains("购买成功"));
        // The first VIP row is bought a second time, and the test then expects the phone's own VIP
        // days to show.
        phone.run("tap rv_viplist 0");
        assertTrue(act(phone, "tap tv_submit").contains("购买成功"));
        phone.run("tap tv_personal");
        // Both buys together must take 600 coins off the baseline: a baseline of 1000 must show
        // 400.
        assertEquals(String.valueOf(before - 600), ((TextView) phone.top().findViewById(R.id.tv_balance)).getText().toString());
        phone.run("tap tv_found");
        assertTrue(phone.run("screen").contains("tv_viptime TextView \"29\""));
    }

    @Test
    public void filterSearchBuyAndManageNumbers() throws Exception {
        Phone phone = shop("13900001301", "tv_lianghao");
        phone.run("tap sizeLL");
        phone.run("tap tv_5");
        phone.run("wait 1500");
        // Passes when at least three five-digit numbers appear in the dump and no six-digit number
        // follows the last of them.
        assertTrue(phone.run("screen").matches("(?s)(.*tv_haoma TextView \"\\d{5}\"){3}(?!.*tv_haoma TextView \"\\d{6}).*"));
        phone.run("tap sortLL");
        phone.run("wait 1500");
        // After sorting, the dump must list 52013 before 88888 and 88888 before 66666.
        assertTrue(phone.run("screen").matches("(?s).*\"52013\".*\"88888\".*\"66666\".*"));
        // Typing 520 and sending the IME action runs the search, and the results must list
        // 1314520, 520520 and 52013 in that order.
        phone.run("type et_search 520");
        phone.run("ime et_search");
        phone.run("wait 1500");
        assertTrue(phone.run("screen").matches("(?s).*\"1314520\".*\"520520\".*\"52013\".*"));
        phone.run("tap rv_haoma 1");
        // Row 1 (520520) is bought through the API while its buy screen is open, so the app's
        // submit must get the already-bought toast.
        haomaBoughtElsewhere("520520");
        assertTrue(act(phone, "tap tv_submit").contains("该靓号已被购买"));
        phone.run("back");
        // Back out and buy row 2 (52013) instead.
        phone.run("tap rv_haoma 2");
        assertTrue(act(phone, "tap tv_submit").contains("购买成功"));
        phone.run("tap tv_personal");
        phone.run("tap mylianghaoLL");
        phone.run("wait 1000");
        // In my numbers, row 1 must already be active; renewing through tv_plus and confirm must
        // leave 52013 showing 179天.
        assertTrue(act(phone, "tap rv_lianghaolist 1").contains("该靓号已被激活"));
        phone.run("tap tv_plus");
        assertTrue(act(phone, "tap tv_confirm").contains("续费成功"));
        phone.run("wait 1000");
        assertTrue(phone.run("screen").contains("tv_haoma TextView \"52013\"\n        tv_day TextView \"179天\""));
    }

    /** A tap and the app's time for the server's answer: what the phone showed meanwhile. */
    private static String act(Phone phone, String tap) {
        // The 1500 ms wait's output is part of the returned text, so toasts posted when the
        // server's reply arrives are included.
        return phone.run(tap) + phone.run("wait 1500");
    }

    /** Another device of the same user buys the number for 600132 while the buy screen is open. */
    private static void haomaBoughtElsewhere(String haoma) throws Exception {
        // The token is the one of the user logged in on the phone, so the purchase counts as that
        // user's; the brivania.host system property gives the server root.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("brivania.host") + "interfaceapi/haoma/buy/" + haoma
                + "?token=" + App.getApp().getUserInfo().getToken()).openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the form body written below,
        // and the stream is closed before the response is read.
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write("bb_id=600132".getBytes(StandardCharsets.UTF_8));
        }
        // The reply must contain "200" in quotes, or the purchase the next submit depends on did
        // not happen.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"200\""));
    }
}
