/*
 * Checks the fans, follows and friends lists of one seeded account: following back a fan, the
 * order of follows and unfollowing, then friend search. The friend search expects only users who
 * follow and are followed in both directions.
 */
package com.brivania.app.module.user;

import static com.brivania.app.module.user.UserInfoDetailActivityTest.act;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Fans, follows and friends: 追星 (13900001604) follows 晚风 and has one fan, 小粉. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone
public class FanFavListTest {

    @Test
    public void fansFollowsAndFriendSearch() throws Exception {
        Phone phone = StandIn.loggedIn("13900001604", "123456");
        phone.run("tap tv_personal");
        act(phone, "tap fansLL");
        String fans = phone.run("screen");
        assertTrue(fans, fans.contains("我的粉丝") && fans.contains("tv_nick TextView \"小粉\""));
        // Following back the only fan from the list row makes the follow mutual.
        assertTrue(act(phone, "tap rv_users 0 iv_status").contains("关注成功"));
        phone.run("back");
        act(phone, "tap focusLL");
        String follows = phone.run("screen");
        // The earlier follow is row 0 and the fan followed back just now is row 1.
        assertTrue(follows, follows.matches("(?s).*#0.*\"晚风\".*#1.*\"小粉\".*"));
        assertTrue(act(phone, "tap rv_users 0 iv_status").contains("取消关注成功"));
        phone.run("back");
        act(phone, "tap friendLL");
        // A one-character keyword is enough to match the mutual follower.
        phone.run("type et_search 小");
        phone.run("ime et_search");
        phone.run("wait 1000");
        assertTrue(phone.run("screen").matches("(?s).*framelayout FrameLayout.*\"小粉\".*"));
        phone.run("type et_search 晚风");
        phone.run("ime et_search");
        phone.run("wait 1000");
        // The user unfollowed above is not a friend, so the search finds nothing.
        assertFalse(phone.run("screen").matches("(?s).*framelayout FrameLayout.*\"晚风\".*"));
    }
}
