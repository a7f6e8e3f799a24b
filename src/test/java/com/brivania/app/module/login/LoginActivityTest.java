/*
 * Checks phone login. A valid login reaches MainActivity as user 10002, and a new Phone launched
 * afterwards reaches the main screen again without logging in, so the session outlives the
 * restart. Empty fields and a wrong password each get their own toast and keep LoginActivity open.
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
public class LoginActivityTest {

    @Test
    public void phoneLoginOpensTheMainScreenAlsoAfterARestart() throws Exception {
        Phone phone = StandIn.loggedIn("13800000002", "123456");
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("10002", App.getApp().getUserInfo().getUserid());
        // A second Phone launched on the same app state acts as a restart, and after 2 s it must
        // have skipped the login screens.
        Phone restarted = new Phone(false);
        restarted.launch();
        restarted.run("wait 2000");
        assertTrue(restarted.top() instanceof MainActivity);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        Phone phone = StandIn.phone();
        phone.run("tap login_iv_phone");
        assertTrue(phone.run("tap tv_login").contains("toast: 请输入手机号"));
        phone.run("type et_mobile 13800000002");
        assertTrue(phone.run("tap tv_login").contains("toast: 请输入密码"));
        phone.run("type et_pwd 000000");
        // The wrong-password toast depends on the server's reply, so the wait's output is appended
        // before checking.
        assertTrue((phone.run("tap tv_login") + phone.run("wait 1000")).contains("toast: 密码错误"));
        assertTrue(phone.top() instanceof LoginActivity);
    }
}
