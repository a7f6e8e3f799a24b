/*
 * Checks the ranking pages and an anchor's contribution lists, using gifts sent into room 600144
 * through RoomClient before the first test. Each test logs in a user, taps through the pages, and
 * matches the screen dump against regexes. Their order of names and amounts asserts the ranking
 * order, while absent names assert the time window.
 */
package com.brivania.app.module.ranking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.app.module.room.RoomClient;
import com.brivania.phone.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rankings and contribution lists. In 榜星's room (600144) this week 榜一哥 sends a 跑车 (1000) and 榜二姐 50 玫瑰 (50);
 * 40 days ago 老金主 sent her two 跑车 (2000, seeded).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone
public class RankListTest {
    private static boolean sent;

    @Before
    public void sendGifts() throws Exception {
        if (!sent) {
            sent = true;
            // Gift "4" ×1 and gift "2" ×50 give the 1000 and 50 the class comment expects.
            send("13900001401", "4", "1");
            send("13900001402", "2", "50");
        }
    }

    private static void send(String mobile, String gift, String num) throws Exception {
        RoomClient c = RoomClient.into(mobile, "123456", "600144");
        c.send("action2", "sendGift", "giftid", gift, "giftnum", num, "giftwords", "", "touserid", "10144", "showid", "0",
                "tousername", "", "fromuserid", "", "fromusername", "", "sofaid", "0");
        // Closing before the SGG600144 frame arrives could cut off the gift, so the client waits
        // for the room's confirmation first.
        StandIn.until(() -> c.got("SGG600144"));
        c.closeBlocking();
    }

    /**
     * Runs one tap, waits 1.5 s for the list to load, and returns the screen dump.
     */
    private static String shown(Phone phone, String tap) {
        phone.run(tap);
        phone.run("wait 1500");
        return phone.run("screen");
    }

    @Test
    public void weekEventAndGiftRankingsByAmount() throws Exception {
        Phone phone = StandIn.loggedIn("13900001603", "123456");
        String senders = shown(phone, "tap tv_rank");
        assertTrue(senders, senders.matches("(?s).*\"榜一哥\".*\"1000\".*\"榜二姐\".*\"50\".*") && !senders.contains("老金主"));
        assertTrue(shown(phone, "tap tv_receive").contains("tv_nick TextView \"榜星\""));
        phone.run("tap eventRL");
        phone.run("tap tagLL");
        // The tag list is indexed from 0, and index 1 selects 跑车 over the whole event, which is
        // why 老金主's 40-day-old 2000 appears here but not in the weekly list.
        String event = shown(phone, "tap rv_tags 1"); // 跑车, since the event began
        assertTrue(event, event.matches("(?s).*tv_tag TextView \"跑车\".*\"老金主\".*\"2000\".*\"榜一哥\".*\"1000\".*"));
        phone.run("tap typeLL");
        // The star rank total for 榜星 is 3000 = 2000 seeded + 1000 this week.
        assertTrue(shown(phone, "tap tv_receive").matches("(?s).*tv_send TextView \"明星榜\".*\"榜星\".*\"3000\".*"));
        String roses = shown(phone, "tap giftRL"); // 玫瑰, this week
        assertTrue(roses, roses.matches("(?s).*tv_tag TextView \"玫瑰\".*\"榜二姐\".*\"50\".*") && !roses.contains("榜一哥"));
        assertTrue(shown(phone, "tap rv_users 0").contains("UserInfoDetailActivity"));
    }

    @Test
    public void contributionsOfTheDayMonthAndEver() throws Exception {
        Phone phone = StandIn.loggedIn("13900001404", "123456");
        phone.run("tap tv_personal");
        String month = shown(phone, "tap contributionLL");
        assertTrue(month, month.matches("(?s).*\"榜一哥\".*\"1000\".*\"榜二姐\".*\"50\".*") && !month.contains("老金主"));
        // The day list asserts names only, without amounts.
        String day = shown(phone, "tap tv_day");
        assertTrue(day, day.matches("(?s).*\"榜一哥\".*\"榜二姐\".*") && !day.contains("老金主"));
        String total = shown(phone, "tap tv_total");
        // The all-time list includes the old 2000 and puts 老金主 first.
        assertTrue(total, total.matches("(?s).*\"老金主\".*\"2000\".*\"榜一哥\".*\"1000\".*\"榜二姐\".*\"50\".*"));
    }
}
