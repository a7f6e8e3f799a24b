/*
 * Checks what a profile opened from search allows for another user and for oneself. searched()
 * logs in and runs a keyword search, and act() captures a tap with a second of app time for the
 * server's answer; SearchTest and FanFavListTest use both.
 */
package com.brivania.app.module.user;

import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Profiles from the main screen's search: 问星 (13900001603) opens 榜星's profile and his own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone
public class UserInfoDetailActivityTest {

    /** 问星 logged in, on the search results of a keyword. */
    static Phone searched(String mobile, String keyword) throws Exception {
        // All seeded accounts used with this helper share one password.
        Phone phone = StandIn.loggedIn(mobile, "123456");
        phone.run("tap tv_search");
        phone.run("type et_search " + keyword);
        phone.run("ime et_search");
        // The wait of 1.5 seconds lets the results load before the caller reads the list.
        phone.run("wait 1500");
        return phone;
    }

    /** A tap and the app's time for the server's answer: what the phone showed meanwhile. */
    static String act(Phone phone, String tap) {
        // The toast or the started activity appears in this captured output and not in a later
        // screen dump.
        return phone.run(tap) + phone.run("wait 1000");
    }

    @Test
    public void followChatReportAndBlacklistFromAProfile() throws Exception {
        Phone phone = searched("13900001603", "榜星");
        act(phone, "tap rv_users 0");
        assertTrue(phone.run("screen").contains("tv_number TextView \"600144\""));
        assertTrue(act(phone, "tap tv_follow").contains("关注成功"));
        // Following raises the profile's fan count to 1, which assumes the user had no fans
        // before.
        assertTrue(phone.run("screen").contains("tv_fannum TextView \"1\""));
        assertTrue(act(phone, "tap tv_follow").contains("取消关注成功"));
        phone.run("tap iv_more");
        assertTrue(act(phone, "tap tv_report").contains("举报成功"));
        phone.run("tap iv_more");
        assertTrue(act(phone, "tap tv_lahei").contains("拉黑成功"));
        // The chat screen still opens right after blacklisting.
        assertTrue(act(phone, "tap tv_chat").contains("started ChatActivity"));
        phone.run("back");
        assertTrue(act(phone, "tap contributionLL").contains("started ContributionListActivity"));
    }

    @Test
    public void youCannotFollowChatReportOrBlacklistYourself() throws Exception {
        // Searching one's own nickname puts oneself in row 0, so every action is tried on one's
        // own profile.
        Phone phone = searched("13900001603", "问星");
        assertTrue(act(phone, "tap rv_users 0 iv_status").contains("您不能关注自己"));
        act(phone, "tap rv_users 0");
        assertTrue(act(phone, "tap tv_follow").contains("您不能关注自己"));
        assertTrue(act(phone, "tap tv_chat").contains("您不能给自己发私信"));
        phone.run("tap iv_more");
        assertTrue(act(phone, "tap tv_report").contains("您不能举报自己"));
        phone.run("tap iv_more");
        assertTrue(act(phone, "tap tv_lahei").contains("您不能拉黑自己"));
    }
}
