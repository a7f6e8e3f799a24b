/*
 * Robolectric tests that register a new account per test through a scripted phone and then check
 * the personal tab. They cover the summary and level, daily sign-in and its coins, a task reward
 * claimed once, profile and avatar edits, the live cover, and identity verification before anchor
 * verification. Each test passes fresh its own mobile number, because fresh registers a new
 * account with it. Results are read from the text each phone.run returns, the toasts and screen
 * dumps included.
 */
package com.brivania.app.module.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.app.base.App;
import com.brivania.app.config.NetConfig;
import com.brivania.app.module.login.Sms;
import com.brivania.app.module.personal.verify.IdentitingActivity;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/** Main → 我的: the summary, my level, sign-in, tasks, editing the profile and the cover, the verifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone
public class PersonalTest {

    /** A new account registered through Login → 注册, on the Personal tab. */
    static Phone fresh(String mobile) throws Exception {
        // Sms.listen is called before tv_sendcode is tapped, and afterwards the value Sms.code
        // returns for the same number is typed in as the verification code.
        Sms.listen();
        Phone phone = StandIn.phone();
        phone.run("tap login_iv_phone");
        phone.run("tap tv_regist");
        phone.run("type et_mobile " + mobile);
        phone.run("tap tv_sendcode");
        // The waits let the app's asynchronous replies arrive before the next step reads the
        // screen.
        phone.run("wait 1000");
        phone.run("type et_code " + Sms.code(mobile));
        phone.run("type et_pwd abc123");
        phone.run("tap tv_regist");
        phone.run("wait 2000");
        phone.run("tap tv_personal");
        phone.run("wait 1000");
        return phone;
    }

    /**
     * The current window is dumped once and every text must appear in it as a plain substring.
     * Quoting the id and class with the value, as in tv_balance TextView "0", ties a match to that
     * view's line.
     */
    static boolean shows(Phone phone, String... texts) {
        String screen = phone.run("screen");
        return Arrays.stream(texts).allMatch(screen::contains);
    }

    @Test
    public void summaryAndLevelShowTheAccount() throws Exception {
        Phone phone = fresh("13915000001");
        // The masked number keeps the first three and last four digits of 13915000001, and a new
        // account's balance is 0.
        assertTrue(shows(phone, "\"139****0001\"", "tv_numbertype TextView \"群星号:\"", "tv_balance TextView \"0\""));
        phone.run("tap mylevelLL");
        // A new account starts at level 1 with 0 of 99 experience.
        assertTrue(shows(phone, "tv_level TextView \"LV 1\"", "tv_levelname TextView \"平民\"", "tv_exp TextView \"0/99\""));
    }

    @Test
    public void signInOnceADayWithItsReward() throws Exception {
        Phone phone = fresh("13915000002");
        phone.run("tap signLL");
        phone.run("wait 1000");
        phone.run("tap tv_status");
        phone.run("wait 1000");
        assertTrue(shows(phone, "签到成功，获得10金币", "tv_status TextView \"已签到\""));
        phone.run("back");
        // A second sign-in on the same day must leave the status signed. The later balance of 10
        // shows the reward was paid only once.
        phone.run("tap signLL");
        phone.run("wait 1000");
        phone.run("tap tv_status");
        phone.run("wait 1000");
        assertTrue(shows(phone, "tv_status TextView \"已签到\""));
        phone.run("back");
        phone.run("tap shellLL");
        phone.run("wait 1000");
        assertTrue(shows(phone, "tv_balance TextView \"10\""));
    }

    @Test
    public void aTaskRewardIsClaimedOnce() throws Exception {
        Phone phone = fresh("13915000003");
        phone.run("tap taskLL");
        phone.run("wait 1000");
        assertTrue(shows(phone, "tv_status TextView \"去完成\""));
        // Tapping task 0's status leads to a screen with nickLL, and setting the nickname there
        // completes the task. The two backs return to the personal tab before the task list is
        // reopened.
        phone.run("tap rv_tasks 0 tv_status");
        phone.run("tap nickLL");
        phone.run("type et_content 小任务");
        phone.run("tap tv_confirm");
        phone.run("wait 1000");
        phone.run("back");
        phone.run("back");
        phone.run("tap taskLL");
        phone.run("wait 1000");
        // The output of the tap and of the following wait are joined, because the reward toast may
        // be reported by either run call.
        assertTrue((phone.run("tap rv_tasks 0 tv_status") + phone.run("wait 1000")).contains("toast: 成功领取奖励"));
        assertTrue(shows(phone, "tv_status TextView \"已领取\" [disabled]"));
        // By now the status view is disabled, and the phone refuses taps on disabled views, so no
        // second reward toast can appear.
        assertFalse(phone.run("tap rv_tasks 0 tv_status").contains("成功领取奖励"));
        phone.run("back");
        phone.run("tap shellLL");
        phone.run("wait 1000");
        // The account is new and did not sign in, so the balance of 50 comes from this one task.
        assertTrue(shows(phone, "tv_balance TextView \"50\""));
    }

    @Test
    public void editTheProfileAndTheAvatar() throws Exception {
        Phone phone = fresh("13915000004");
        phone.run("tap iv_edit");
        phone.run("tap nickLL");
        phone.run("type et_content 新名字");
        phone.run("tap tv_confirm");
        phone.run("tap genderLL");
        phone.run("tap tv_girl");
        phone.run("tap emotionLL");
        phone.run("tap tv_single");
        phone.run("tap jobLL");
        phone.run("type et_content 教师");
        phone.run("tap tv_confirm");
        phone.run("tap summaryLL");
        phone.run("type et_content 你好");
        phone.run("tap tv_confirm");
        phone.run("tap addressLL");
        phone.run("tap tv_confirm");
        phone.run("wait 1000");
        assertTrue(shows(phone, "\"新名字\"", "tv_gender TextView \"女\"", "\"单身贵族\"", "\"教师\"", "\"你好\"", "tv_address TextView \"北京 北京\""));
        phone.run("tap avatarLL");
        // tv_dcim takes the gallery path, which hands back the device's newest picture.
        phone.run("tap tv_dcim");
        assertTrue((phone.run("tap tv_confirm") + phone.run("wait 1000")).contains("toast: 头像上传成功"));
        // The avatar served at the URL built from the logged-in user's info must begin with FF D8,
        // the JPEG start-of-image marker.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head(NetConfig.getAvatar(App.getApp().getUserInfo())));
        phone.run("tap avatarLL");
        phone.run("tap tv_camera"); // the camera app gets where to save the photo
        assertTrue((phone.run("tap tv_confirm") + phone.run("wait 1000")).contains("toast: 头像上传成功"));
    }

    @Test
    public void changeTheLiveCover() throws Exception {
        Phone phone = fresh("13915000005");
        phone.run("tap iv_edit");
        phone.run("tap coverLL");
        phone.run("tap iv_cover");
        phone.run("tap tv_camera");
        phone.run("tap tv_confirm");
        assertTrue((phone.run("tap tv_submit") + phone.run("wait 1000")).contains("toast: 封面上传成功"));
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head(NetConfig.getCover(App.getApp().getUserInfo().getShowcover())));
    }

    @Test
    public void identityThenAnchorVerification() throws Exception {
        Phone phone = fresh("13915000006");
        phone.run("tap iv_edit");
        // Anchor verification is refused while identity is not verified.
        assertTrue(phone.run("tap beibeiLL").contains("toast: 请先通过身份认证"));
        phone.run("tap idenLL");
        phone.run("type et_name 张三");
        phone.run("type et_job 教师");
        phone.run("type et_mobile 13915000006");
        phone.run("tap tv_sendcode");
        phone.run("wait 1000");
        phone.run("type et_code " + Sms.code("13915000006"));
        phone.run("tap iv_id_1");
        phone.run("tap iv_id_2");
        // The two ID numbers differ only in the last character. Under the national ID check rule,
        // the weighted sum of the first 17 digits here is 167, and 167 mod 11 = 2, which maps to
        // X, so 1 is refused and X is accepted.
        phone.run("type et_identify 110105194912310021");
        assertTrue(shows(phone, "身份证号格式不正确"));
        phone.run("back"); // the error's popup
        // Submit stays disabled while the ID number is invalid.
        assertTrue(shows(phone, "tv_submit TextView \"提交\" [disabled]"));
        phone.run("type et_identify 11010519491231002X");
        assertTrue((phone.run("tap tv_submit") + phone.run("wait 1000")).contains("toast: 提交信息成功"));
        assertTrue(shows(phone, "tv_iden TextView \"审核中\""));
        phone.run("tap idenLL");
        // While the review is pending, idenLL leads to IdentitingActivity instead of the form.
        assertTrue(phone.top() instanceof IdentitingActivity);
        phone.run("back");
        phone.run("back");
        phone.run("wait 8000"); // the reviewer passes it
        phone.run("tap shellLL");
        phone.run("wait 1000");
        phone.run("back");
        phone.run("tap iv_edit");
        phone.run("tap beibeiLL");
        phone.run("wait 1000");
        phone.run("type et_wx wx_zhang");
        phone.run("type et_mobile 13915000006");
        phone.run("tap tv_sendcode");
        phone.run("wait 1000");
        phone.run("type et_code " + Sms.code("13915000006"));
        // The first tag in rv_tags is chosen before submitting.
        phone.run("tap rv_tags 0");
        assertTrue((phone.run("tap tv_submit") + phone.run("wait 1000")).contains("toast: 提交信息成功"));
        assertTrue(shows(phone, "tv_iden TextView \"认证通过\"", "tv_beibei TextView \"审核中\""));
    }

    /**
     * Opens the URL and returns its first two bytes. A stream shorter than two bytes gives -1 from
     * read, which casts to 0xFF.
     */
    private static byte[] head(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new byte[] {(byte) in.read(), (byte) in.read()};
        }
    }
}
