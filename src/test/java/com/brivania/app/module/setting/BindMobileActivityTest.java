/*
 * Binds a mobile number from settings using the code from Sms, which must start listening before
 * the code is requested.
 */
package com.brivania.app.module.setting;

import static org.junit.Assert.assertTrue;

import com.brivania.app.module.login.Sms;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    @Test
    public void aBoundMobileShowsInSettings() throws Exception {
        // Starts capturing outgoing codes before the tap on tv_sendcode, so Sms.code() can read
        // this number's code.
        Sms.listen();
        Phone phone = SettingActivityTest.inSettings();
        phone.run("tap bindLL");
        phone.run("type et_mobile 13906000031");
        phone.run("tap tv_sendcode");
        phone.run("wait 1000");
        phone.run("type et_code " + Sms.code("13906000031"));
        assertTrue((phone.run("tap tv_bind") + phone.run("wait 1000")).contains("toast: 绑定手机成功"));
        String screen = phone.run("screen");
        assertTrue(screen, screen.contains("SettingActivity") && screen.contains("tv_mobile TextView \"13906000031\""));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Sms.listen();
        Phone phone = SettingActivityTest.inSettings();
        phone.run("tap bindLL");
        phone.run("type et_mobile 13906000032");
        phone.run("tap tv_sendcode");
        phone.run("wait 1000");
        String code = Sms.code("13906000032");
        // Keeps the first five characters and swaps the sixth between '0' and '1', so the code
        // always differs from the real one; for "123456" it types "123450".
        phone.run("type et_code " + code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        assertTrue((phone.run("tap tv_bind") + phone.run("wait 1000")).contains("toast: 验证码错误"));
        // A refused code leaves the user on the bind screen.
        assertTrue(phone.top() instanceof BindMobileActivity);
    }
}
