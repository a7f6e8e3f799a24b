/*
 * Checks the main screen's tabs, the "+" sheet, the search and rank entries, and the unread badge.
 * The tab checks look for marker view ids in the screen dump that screenAfter takes 300 ms after a
 * command. The badge test writes conversation rows into the local chat table, posts the recount
 * event, then reads the badge view directly.
 */
package com.brivania.app.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.StandIn;
import com.brivania.app.db.chat.ConversationTable;
import com.brivania.app.db.chat.ConversationTableManager;
import com.brivania.app.entity.event.CalculationUnreadEvent;
import com.brivania.app.module.found.dynamic.PublishActivity;
import com.brivania.app.module.ranking.RankListActivity;
import com.brivania.app.module.room.PlayLiveActivity;
import com.brivania.app.module.user.SearchActivity;
import com.brivania.phone.Phone;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: tabs, the "+" sheet, search and rankings, the message badge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns only the dump, not the command's own output; the 300 ms wait lets the new tab's
     * views settle.
     */
    private static String screenAfter(Phone phone, String command) {
        phone.run(command);
        phone.run("wait 300");
        return phone.run("screen");
    }

    @Test
    public void tabsSwitchAndTheLiveTabKeepsItsList() throws Exception {
        Phone phone = StandIn.loggedIn("13800000002", "123456");
        assertTrue(screenAfter(phone, "tap tv_new").contains("cityLL"));
        assertTrue(screenAfter(phone, "tap tv_found").contains("tv_market"));
        String personal = screenAfter(phone, "tap tv_personal");
        // The personal tab must show the user's room number 600002 and must not contain titleLL.
        assertTrue(personal.contains("600002") && !personal.contains("titleLL"));
        assertTrue(screenAfter(phone, "tap tv_message").contains("noticeRL"));
        // Back on the live tab: the new list that was left, not the hot one.
        String live = screenAfter(phone, "tap tv_live");
        // cityLL belongs to the new list and advLL to the hot list, so finding one without the
        // other tells which list is showing.
        assertTrue(live.contains("cityLL") && !live.contains("advLL"));
        assertTrue(screenAfter(phone, "tap tv_hot").contains("advLL"));
    }

    @Test
    public void plusSheetSearchAndRankingOpenTheirScreens() throws Exception {
        Phone phone = StandIn.loggedIn("13800000002", "123456");
        phone.run("tap tv_plus");
        phone.run("tap picLL");
        assertTrue(phone.top() instanceof PublishActivity);
        phone.run("back");
        phone.run("tap tv_plus");
        // closeLL closes the sheet and leaves the main screen with tv_plus.
        assertTrue(screenAfter(phone, "tap closeLL").contains("tv_plus"));
        phone.run("tap tv_plus");
        phone.run("tap liveLL");
        assertTrue(phone.top() instanceof PlayLiveActivity);
        // Starting a live show opens PlayLiveActivity with the user's own room number.
        assertEquals("600002", phone.top().getIntent().getStringExtra("roomnumber"));

        // A fresh login, so search and rank are tapped from a plain main screen rather than from
        // the live show.
        phone = StandIn.loggedIn("13800000002", "123456");
        phone.run("tap tv_search");
        assertTrue(phone.top() instanceof SearchActivity);
        phone.run("back");
        phone.run("tap tv_rank");
        assertTrue(phone.top() instanceof RankListActivity);
    }

    @Test
    public void messageTabBadgeCountsTheUnreadMessages() throws Exception {
        Phone phone = StandIn.loggedIn("13800000003", "654321");
        TextView badge = phone.top().findViewById(R.id.tv_unread);
        // Logged in as 10003, the badge must be hidden before any unread rows exist.
        assertFalse(badge.getVisibility() == View.VISIBLE);
        ConversationTable[] chats = new ConversationTable[2];
        for (int i = 0; i < 2; i++) {
            // What the chat service stores for incoming messages, then its event.
            chats[i] = new ConversationTable();
            // Remote ids 99990 and 99991 with self id 10003 tie both rows to the logged-in user,
            // and their unread counts 2 and 3 add up to 5.
            chats[i].setRemoteid("9999" + i);
            chats[i].setSelfid("10003");
            chats[i].setUnreadcount(2 + i);
            ConversationTableManager.getInstance().insertWithId(chats[i]);
        }
        EventBus.getDefault().post(new CalculationUnreadEvent());
        // The short wait lets the subscriber recount and update the badge.
        phone.run("wait 100");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        // The rows are deleted so later logins of the same user start with no unread messages;
        // this is reached only when the checks above pass.
        for (ConversationTable c : chats) {
            ConversationTableManager.getInstance().delete(c);
        }
    }
}
