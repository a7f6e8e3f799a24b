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
    public void phoneLoginOpensTheMainScreen() throws Exception {
        Phone phone = StandIn.loggedIn("13800000002", "123456");
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("10002", App.getApp().getUserInfo().getUserid());
    }
}
