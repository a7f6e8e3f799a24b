/*
 * Logs in with QQ from the pre-login screen twice, with a logout through settings in between, and
 * both logins must give the same user id. The clause link must open the terms page, showing its
 * title and the help-page address.
 */
package com.brivania.app.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.app.base.App;
import com.brivania.app.module.main.MainActivity;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreLoginActivityTest {

    @Test
    public void qqLoginOpensTheMainScreenAsTheSameAccountEachTime() throws Exception {
        Phone phone = StandIn.phone();
        phone.run("tap login_iv_qq");
        phone.run("wait 1000");
        assertTrue(phone.top() instanceof MainActivity);
        // The id is kept for comparison after logging out and back in.
        String id = App.getApp().getUserInfo().getUserid();
        phone.run("tap tv_personal");
        phone.run("wait 1000");
        phone.run("tap iv_setting");
        // Logging out from the settings screen must return to PreLoginActivity.
        phone.run("tap tv_loginout");
        assertTrue(phone.top() instanceof PreLoginActivity);
        phone.run("tap login_iv_qq");
        phone.run("wait 1000");
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals(id, App.getApp().getUserInfo().getUserid());
    }

    @Test
    public void theClauseOpensTheTermsPage() throws Exception {
        Phone phone = StandIn.phone();
        phone.run("tap login_tv_clause");
        String screen = phone.run("screen");
        // The dump is passed as the failure message, so a failing check prints the whole screen.
        assertTrue(screen, screen.contains("tv_title TextView \"群星服务和隐私条款\""));
        assertTrue(screen, screen.contains("/iumobile_beibei/apis/help_page.php?id=4&type=new"));
    }
}
