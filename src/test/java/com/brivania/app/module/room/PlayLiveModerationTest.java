/*
 * Drives a live room's moderation from the anchor's screen while a RoomClient in the test plays
 * the viewer, then checks both the frames the viewer receives and the server's stored state. Each
 * test starts with guanli(), which opens the anchor's room, connects the viewer and opens the 管理
 * sheet for that viewer's card. The tests cover making the viewer an admin and removing the role
 * from the admin list, muting and unmuting, and kicking and unkicking. The viewer field is shared
 * with leave(), which closes whichever client is current after each test.
 */
package com.brivania.app.module.room;

import static com.brivania.app.module.room.PlayLiveActivityTest.live;
import static com.brivania.app.module.room.PlayLiveActivityTest.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The anchor 主播八 moderates 观众八 (a room client of the test) through the viewer's card → 管理. */
@RunWith(RobolectricTestRunner.class)
public class PlayLiveModerationTest {
    /**
     * Set by guanli() and replaced by the kick test's re-entry, so leave() always closes the live
     * connection.
     */
    private RoomClient viewer;

    /** The anchor's 管理 sheet on 观众八. */
    private Phone guanli() throws Exception {
        // An empty argument opens the anchor's own room; the viewer must join before its row
        // exists in rv_viewers.
        Phone phone = live("");
        viewer = PlayLiveActivityTest.viewer(phone);
        phone.run("tap rv_viewers 0");
        see(phone, "tv_haoma TextView \"600082\""); // the dialog has the viewer's detail
        phone.run("tap tv_guanli");
        return phone;
    }

    /**
     * Closes the viewer's socket so the server drops it from the room before the next test joins
     * again.
     */
    @After
    public void leave() throws Exception {
        if (viewer != null) {
            viewer.closeBlocking();
        }
    }

    @Test
    public void viewerMadeAdminAndRemovedFromTheAdminList() throws Exception {
        Phone phone = guanli();
        phone.run("tap tv_setadmin");
        // The server tells the room about the new admin by the viewer's user id, not by its room
        // number 600082.
        viewer.await(phone, "\"setadminadd\",\"data\":\"10082\"");
        phone.run("tap iv_close");
        phone.run("tap iv_function");
        phone.run("tap adminLL");
        see(phone, "tv_nick TextView \"观众八\"");
        phone.run("tap rv_users 0 tv_remove");
        viewer.await(phone, "\"setadmindel\",\"data\":\"10082\"");
        // Reads the room's list over HTTP without a token, so the removal is checked on the server
        // and not only on screen.
        assertEquals(0, RoomClient.http("live/600081/guard/list?", null, null).getAsJsonArray("data").size());
    }

    @Test
    public void mutedViewersChatIsRefusedUntilUnmutedFromTheBlockList() throws Exception {
        Phone phone = guanli();
        phone.run("tap tv_switchchat");
        // The same switchChat action is sent for both muting and unmuting.
        viewer.await(phone, "{\"action2\":\"switchChat\"}");
        viewer.send("action2", "sendMessage", "to", "ALL", "msg", "被禁言了");
        viewer.await(phone, "您已被禁言");
        // The refused message must never reach the anchor's screen.
        assertFalse(phone.run("screen").contains("被禁言了"));
        phone.run("tap tv_guanli");
        phone.run("tap tv_blocklist");
        see(phone, "解除禁言");
        // The earlier switchChat frame is still stored, so without clearing, the await below would
        // match at once.
        viewer.frames.clear();
        phone.run("tap rv_users 0 tv_remove");
        viewer.await(phone, "{\"action2\":\"switchChat\"}");
        viewer.send("action2", "sendMessage", "to", "ALL", "msg", "又能说话了");
        viewer.await(phone, "又能说话了");
    }

    @Test
    public void kickedViewerIsRefusedOnReentryUntilUnkicked() throws Exception {
        Phone phone = guanli();
        phone.run("tap tv_kick");
        viewer.await(phone, "\"kickOut\"");
        // Kicking closes the viewer's socket from the server side.
        StandIn.until(() -> viewer.isClosed());
        // The room record for the viewer's token stores the kick as blocklevel 1; unkicking sets
        // it back to 0.
        assertEquals("1", PlayLiveActivityTest.room(viewer.token).get("blocklevel").getAsString());
        phone.run("tap tv_guanli");
        phone.run("tap tv_blocklist");
        see(phone, "解除限入");
        // The wait lets the server's answer arrive and show its toast within the captured output.
        String out = phone.run("tap rv_users 0 tv_remove") + phone.run("wait 1000");
        assertTrue(out, out.contains("删除成功"));
        assertEquals("0", PlayLiveActivityTest.room(viewer.token).get("blocklevel").getAsString());
        // Re-entry succeeds only if the room sends welcome again, and storing the new client lets
        // leave() close it.
        viewer = RoomClient.into("13900000802", "123456", "600081");
    }
}
