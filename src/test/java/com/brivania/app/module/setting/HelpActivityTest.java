/*
 * Checks the help list's order and that a question opens its answer page under the title of its
 * category.
 */
package com.brivania.app.module.setting;

import static org.junit.Assert.assertTrue;

import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void aQuestionOpensItsAnswerUnderItsCategory() throws Exception {
        Phone phone = SettingActivityTest.inSettings();
        phone.run("tap helpLL");
        phone.run("wait 1000");
        String list = phone.run("screen");
        assertTrue(list, list.matches("(?s).*如何注册账号？.*忘记密码怎么办？.*充值后金币没到账？.*积分如何提现？.*如何开始直播？.*"));
        // Row 2 is the third question, the one about coins after recharge, which belongs to
        // category id 3.
        phone.run("tap rv_questions 2");
        String page = phone.run("screen");
        assertTrue(page, page.contains("tv_title TextView \"充值与提现\""));
        assertTrue(page, page.contains("help_page.php?id=3&type=new"));
    }
}
