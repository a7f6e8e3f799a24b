/*
 * Checks the about screen: the contact and terms web pages, and the version check for an installed
 * version older than, equal to or far below the server's. about() sets the installed versionName
 * through Robolectric's package manager shadow before opening the screen, so the check compares
 * the server's version with that value. SettingActivityTest also uses about() to put a downloaded
 * APK into the cache.
 */
package com.brivania.app.module.setting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brivania.app.config.DIR;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** The about screen of an installed app of that version. */
    static Phone about(String version) throws Exception {
        // Logs in through settings first, because the about screen is reached from there.
        Phone phone = SettingActivityTest.inSettings();
        // The version has to be set before about opens, since the check reads it from the package
        // info.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
        phone.run("tap aboutLL");
        return phone;
    }

    @Test
    public void contactAndTermsPagesOpen() throws Exception {
        Phone phone = about("1.0");
        phone.run("tap lianxi");
        String page = phone.run("screen");
        // Each page is checked both by its title and by the help_page id in the URL it loads.
        assertTrue(page, page.contains("tv_title TextView \"联系我们\"") && page.contains("help_page.php?id=6&type=new"));
        phone.run("back");
        phone.run("tap tiaokuan");
        page = phone.run("screen");
        assertTrue(page, page.contains("tv_title TextView \"服务条款\"") && page.contains("help_page.php?id=4&type=new"));
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Phone phone = about("1.0");
        phone.run("tap check");
        // Lets the server's version answer arrive before the dialog is read.
        phone.run("wait 1000");
        assertTrue(phone.run("screen").contains("tv_content TextView \"发现新版，是否更新？\""));
        String out = phone.run("tap tv_confirm") + phone.run("wait 2000");
        assertTrue(out, out.contains("typ=application/vnd.android.package-archive"));
        // The download is saved as 1.1.apk and must be larger than 256 KB, that is 262,144 bytes.
        assertTrue(new File(DIR.TEMP_APK, "1.1.apk").length() > 256 * 1024);
    }

    @Test
    public void theNewestVersionSaysSo() throws Exception {
        Phone phone = about("1.1");
        assertTrue((phone.run("tap check") + phone.run("wait 1000")).contains("toast: 当前是最新版本"));
    }

    @Test
    public void aRefusedForcedUpdateExitsTheApp() throws Exception {
        // 0.7 is old enough that the server marks the update as forced.
        Phone phone = about("0.7");
        phone.run("tap check");
        phone.run("wait 1000");
        phone.run("tap tv_cancel");
        // Cancelling a forced update finishes every screen, so the phone has no top activity left.
        assertNull(phone.top());
    }
}
