/*
 * Walks the blacklist end to end: searching a user, blacklisting from the profile, then listing,
 * opening and removing the entry in Settings → 黑名单.
 */
package com.brivania.app.module.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The blacklist: 小粉 (13900001605) blacklists 榜星 from her profile, then removes her in Settings → 黑名单. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone
public class BlackListActivityTest {

    /**
     * Captures the output during one second of app time, during which the server's toast shows.
     */
    private static String act(Phone phone, String tap) {
        return phone.run(tap) + phone.run("wait 1000");
    }

    @Test
    public void blacklistedUsersAreListedOpenedAndRemoved() throws Exception {
        // Logs in on a fixed account so that the searched user is not already blacklisted.
        Phone phone = StandIn.loggedIn("13900001605", "123456");
        phone.run("tap tv_search");
        phone.run("type et_search 榜星");
        phone.run("ime et_search");
        act(phone, "wait 500");
        act(phone, "tap rv_users 0");
        phone.run("tap iv_more");
        assertTrue(act(phone, "tap tv_lahei").contains("拉黑成功"));
        // Two backs leave the profile and the search and return to the main screen.
        phone.run("back");
        phone.run("back");
        phone.run("tap tv_personal");
        phone.run("tap iv_setting");
        act(phone, "tap blackLL");
        assertTrue(phone.run("screen").contains("tv_nick TextView \"榜星\""));
        // A row opens that user's profile, and its own remove button deletes the entry.
        assertTrue(act(phone, "tap rv_users 0").contains("started UserInfoDetailActivity"));
        phone.run("back");
        assertTrue(act(phone, "tap rv_users 0 tv_remove").contains("删除成功"));
        assertFalse(phone.run("screen").contains("榜星"));
    }
}
