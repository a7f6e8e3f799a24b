/*
 * Registers a fresh mobile, logs out, and resets its password through the forgot-password screen,
 * using the SMS code read from the server console. Afterwards the old password must be refused and
 * the new one must log in.
 */
package com.brivania.app.module.login;

import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.app.module.main.MainActivity;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PwdActivityTest {

    @Test
    public void aResetPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        Phone phone = StandIn.phone();
        // register() also calls Sms.listen, so the reset code sent later is captured as well.
        RegistActivityTest.register(phone, "13906000011", "old111");
        phone.run("tap tv_personal");
        phone.run("wait 1000");
        phone.run("tap iv_setting");
        phone.run("tap tv_loginout");
        phone.run("tap login_iv_phone");
        phone.run("tap tv_forget");
        phone.run("type et_mobile 13906000011");
        phone.run("tap tv_sendcode");
        phone.run("wait 1000");
        // Sms.code returns the last code for this mobile, which is the reset code and not the
        // registration one.
        phone.run("type et_code " + Sms.code("13906000011"));
        phone.run("type et_pwd new222");
        assertTrue((phone.run("tap tv_submit") + phone.run("wait 1000")).contains("toast: 密码重置成功"));
        assertTrue(phone.top() instanceof LoginActivity);
        phone.run("type et_mobile 13906000011");
        phone.run("type et_pwd old111");
        assertTrue((phone.run("tap tv_login") + phone.run("wait 1000")).contains("toast: 密码错误"));
        phone.run("type et_pwd new222");
        phone.run("tap tv_login");
        phone.run("wait 2000");
        assertTrue(phone.top() instanceof MainActivity);
    }
}
