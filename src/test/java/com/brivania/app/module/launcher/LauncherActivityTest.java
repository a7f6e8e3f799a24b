/*
 * Starts LauncherActivity under Robolectric against a freshly prepared server and checks both
 * permission outcomes. When the permissions are granted, the launcher stores the server config and
 * the level table, then opens PreLoginActivity after a delay and finishes. When they are refused,
 * it shows a toast and finishes.
 */
package com.brivania.app.module.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivania.app.StandIn;
import com.brivania.app.base.App;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.module.login.PreLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets the server in a known state before the activity starts fetching from it.
        StandIn.server();
    }

    @Test
    public void grantedStartKeepsConfigAndOpensPreLogin() throws Exception {
        // Granting before setup means the launcher needs no permission dialog and goes straight to
        // loading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Waits until the level table has been written, since config and levels arrive
        // asynchronously.
        StandIn.until(() -> LevelTableManager.getInstance().isExit());

        assertEquals(12.0, App.getApp().getConfigInfoFromPrefrence().getRMB_XNB(), 0);
        assertEquals(5, LevelTableManager.getInstance().findAll().size());
        assertEquals("2", LevelTableManager.getInstance().findByRankId("2").getLevel());
        // The next screen is started after a delay, and idling the main looper for 1.5 s runs that
        // delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(PreLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionShowsToastAndExits() {
        // Without granted permissions, setup leaves a permission request recorded on the shadow,
        // which the next line answers as denied.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("获取权限失败，程序自动退出", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }
}
