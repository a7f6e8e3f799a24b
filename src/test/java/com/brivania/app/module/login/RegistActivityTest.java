/*
 * Registers through Login and 注册: the server's SMS code is read from its console via Sms and typed
 * back. A correct code lands on MainActivity, while an already registered mobile and an altered
 * code are each refused with a toast.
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
public class RegistActivityTest {

    /** Registers the mobile through Login → 注册 with the code the SMS brings; the phone lands on the main screen. */
    static void register(Phone phone, String mobile, String password) throws Exception {
        // Console capture must start before the code is requested, or Sms.code finds no line for
        // the mobile.
        Sms.listen();
        phone.run("tap login_iv_phone");
        phone.run("tap tv_regist");
        phone.run("type et_mobile " + mobile);
        // The sent-code toast follows the server's reply, so the wait output is appended before
        // checking.
        assertTrue((phone.run("tap tv_sendcode") + phone.run("wait 1000")).contains("toast: 验证码已发送，请注意查收"));
        phone.run("type et_code " + Sms.code(mobile));
        phone.run("type et_pwd " + password);
        phone.run("tap tv_regist");
        phone.run("wait 2000");
    }

    @Test
    public void registeringWithTheSmsCodeLogsIn() throws Exception {
        Phone phone = StandIn.phone();
        register(phone, "13906000001", "abc123");
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void aRegisteredMobileAndAWrongCodeAreRefused() throws Exception {
        Sms.listen();
        Phone phone = StandIn.phone();
        phone.run("tap login_iv_phone");
        phone.run("tap tv_regist");
        phone.run("type et_mobile 13800000001");
        assertTrue((phone.run("tap tv_sendcode") + phone.run("wait 1000")).contains("toast: 该手机号已注册"));
        phone.run("type et_mobile 13906000002");
        phone.run("tap tv_sendcode");
        phone.run("wait 1000");
        String code = Sms.code("13906000002");
        // Keeps the first five characters and sets the sixth to '1' if it was '0', else to '0', so
        // the typed code always differs: 123450 gives 123451, and 123456 gives 123450. The code
        // needs at least six characters.
        phone.run("type et_code " + code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        phone.run("type et_pwd abc123");
        assertTrue((phone.run("tap tv_regist") + phone.run("wait 1000")).contains("toast: 验证码错误"));
        assertTrue(phone.top() instanceof RegistActivity);
    }
}
