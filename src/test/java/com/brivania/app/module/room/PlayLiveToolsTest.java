/*
 * Checks the anchor's camera tools and co-hosting, using Robolectric shadows for the camera and
 * dialogs and a RoomClient as the co-host. The camera test reads which camera was opened and which
 * drawable each toggle shows in the latest dialog through icon(). The co-host test runs the full
 * handshake: the anchor's request, the viewer's agree and announcement, the second video view, and
 * the anchor ending it. leave() closes the viewer after each test.
 */
package com.brivania.app.module.room;

import static com.brivania.app.module.room.PlayLiveActivityTest.live;
import static com.brivania.app.module.room.PlayLiveActivityTest.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;

import com.brivania.app.R;
import com.brivania.phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** The anchor's camera, beauty and flash, and co-hosting with 观众八, a room client of the test). */
@RunWith(RobolectricTestRunner.class)
public class PlayLiveToolsTest {
    /**
     * Only the co-host test connects a viewer, so leave() skips the close when it is still null.
     */
    private RoomClient viewer;

    @After
    public void leave() throws Exception {
        if (viewer != null) {
            viewer.closeBlocking();
        }
    }

    /**
     * Reads the resource id that the icon's drawable was created from in the most recently shown
     * dialog, since the toggle state is visible only through its icon.
     */
    private static int icon(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesCameraBeautyAndFlash() throws Exception {
        Phone phone = live("");
        // The room opens camera 1 first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        phone.run("tap iv_function");
        // The flash entry stays disabled while camera 1 is in use.
        assertTrue(phone.run("screen").contains("lightLL LinearLayout [disabled]"));
        phone.run("tap cameraLL");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        phone.run("tap iv_function");
        // After switching to camera 0, no entry in the function sheet is disabled.
        assertFalse(phone.run("screen").contains("[disabled]"));
        phone.run("tap lightLL");
        // One tap on each entry turns the flash on and the beauty filter off.
        assertEquals(R.drawable.anchor_light_on, icon(R.id.iv_light));
        phone.run("tap beautyLL");
        assertEquals(R.drawable.anchor_beauty_off, icon(R.id.iv_beauty));
    }

    @Test
    public void coHostsWithAViewerUntilTheAnchorEndsIt() throws Exception {
        Phone phone = live("");
        viewer = PlayLiveActivityTest.viewer(phone);
        phone.run("tap rv_viewers 0");
        see(phone, "tv_haoma TextView \"600082\""); // the dialog has the viewer's detail
        // The toast comes from the room's background thread, so shows() keeps polling in 100 ms
        // waits until the text appears.
        RoomClient.shows(phone, "tap tv_contact", "连麦请求已发出"); // told from the room's background thread
        viewer.await(phone, "\"lianmai_message\",\"data\":\"10081,|600081,|主播八\"");
        viewer.send("action2", "micOpt", "action", "lianmai_info", "usernumber", "600081", "position", "agree");
        viewer.await(phone, "\"lianmai_success\"");
        viewer.send("action2", "micOpt", "action", "lianmai_ann");
        // The announcement from the viewer makes the anchor's screen add the second video view and
        // the end-co-host button.
        see(phone, "vv_live1 IjkVideoView");
        assertTrue(phone.run("screen").contains("iv_contact"));
        // The clear makes the next await match only the frame sent by the anchor ending the
        // session.
        viewer.frames.clear();
        phone.run("tap iv_contact");
        viewer.await(phone, "\"lianmai_user\",\"data\":\"\"");
        // The 500 ms wait lets the screen take down the co-host views before they are checked.
        String screen = phone.run("wait 500") + phone.run("screen");
        assertFalse(screen, screen.contains("vv_live1") || screen.contains("iv_contact"));
    }
}
