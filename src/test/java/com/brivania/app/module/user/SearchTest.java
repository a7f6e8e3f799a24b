/*
 * Checks the main screen's user search: by keyword or number, the filter by gender, online time,
 * star sign, city and age, and the automatic star sign match. results() submits the current
 * filter, captures the result screen and goes back so the filter can be changed again. The star
 * sign test computes the expected sign of today's date to compare with what the app shows.
 */
package com.brivania.app.module.user;

import static com.brivania.app.module.user.UserInfoDetailActivityTest.act;
import static com.brivania.app.module.user.UserInfoDetailActivityTest.searched;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/**
 * Search, filter and the star sign match from the main screen's search. 星语: girl, 31, 金牛座, 杭州, seen 10 minutes ago; 晚风: boy,
 * 41, 狮子座, 北京, seen 2 hours ago; 无生日 (13900001606) has no birthday.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone
public class SearchTest {
    /**
     * Ordered from 白羊座 at index 0, the order the sign arithmetic below relies on.
     */
    private static final String[] SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    @Test
    public void searchByNicknameOrNumberAndClear() throws Exception {
        Phone phone = searched("13900001603", "榜");
        assertTrue(phone.run("screen").matches("(?s).*\"榜一哥\".*\"榜二姐\".*\"榜星\".*"));
        phone.run("type et_search 600161");
        phone.run("ime et_search");
        phone.run("wait 1000");
        String screen = phone.run("screen");
        assertTrue(screen, screen.contains("tv_nick TextView \"星语\"") && !screen.contains("榜星"));
        // Typing an empty keyword clears the results.
        phone.run("type et_search ");
        assertFalse(phone.run("screen").contains("星语"));
    }

    /** The results of the filter as it is set: SearchResultActivity's screen, then back. */
    private static String results(Phone phone) {
        act(phone, "tap tv_submit");
        String screen = phone.run("screen");
        phone.run("back");
        // Returns an empty string when the submit does not open the result screen.
        return screen.contains("SearchResultActivity") ? screen : "";
    }

    @Test
    public void filterByGenderOnlineTimeStarSignCityAndAge() throws Exception {
        Phone phone = StandIn.loggedIn("13900001603", "123456");
        phone.run("tap tv_search");
        phone.run("tap tv_gender_girl");
        // Fifteen minutes includes the girl seen 10 minutes ago.
        phone.run("tap tv_time_15m");
        String girls = results(phone);
        assertTrue(girls, girls.contains("\"星语\"") && !girls.contains("\"晚风\""));
        // Online now is stricter than 10 minutes ago, so she drops out.
        phone.run("tap tv_time_now");
        assertFalse(results(phone).contains("\"星语\""));
        phone.run("tap tv_gender_all");
        phone.run("tap tv_time_1d");
        String day = results(phone);
        assertTrue(day, day.contains("\"星语\"") && day.contains("\"晚风\""));
        phone.run("tap tv_star");
        phone.run("tap star_btn_leo");
        phone.run("tap tv_confirm");
        String leo = results(phone);
        assertTrue(leo, leo.contains("\"晚风\"") && !leo.contains("\"星语\""));
        phone.run("tap tv_star");
        // The city result below expects a user who is not 狮子座, so closing the picker with back
        // leaves no sign in the filter.
        phone.run("back");
        phone.run("tap tv_city");
        phone.run("wait 500");
        phone.run("tap rv_city 4");
        assertTrue(phone.run("screen").contains("tv_city TextView \"杭州\""));
        // Row 4 of the city list was just confirmed to be 杭州.
        String hangzhou = results(phone);
        assertTrue(hangzhou, hangzhou.contains("\"星语\"") && !hangzhou.contains("\"晚风\""));
        phone.run("tap tv_city");
        phone.run("back");
        phone.run("tap tv_age");
        // 35 and above keeps the user aged 41 and leaves out the one aged 31.
        phone.run("tap tv_35above");
        String older = results(phone);
        assertTrue(older, older.contains("\"晚风\"") && !older.contains("\"星语\""));
    }

    @Test
    public void starSignAsksTheBirthdayFirstThenAutoMatches() throws Exception {
        Phone phone = StandIn.loggedIn("13900001606", "123456");
        phone.run("tap tv_search");
        phone.run("tap tv_star");
        assertTrue(phone.run("screen").contains("tv_mystar TextView \"未知\""));
        phone.run("tap star_btn_automatch");
        assertTrue(phone.run("screen").contains("DateDialog"));
        // The user has no birthday yet, so the match opens the date dialog, and confirming it
        // saves today's date.
        act(phone, "tap tv_confirm"); // today, the dialog's first date
        LocalDate d = LocalDate.now();
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}; // the day each month's second sign begins
        // Adds 8 before the month's second sign begins and 9 from it onward, then wraps at 12; on
        // 10 May, 5 + 8 = 13 and 13 % 12 = 1 gives 金牛座, while on 25 May, 5 + 9 = 14 gives 2, 双子座.
        int mine = (d.getMonthValue() + (d.getDayOfMonth() < starts[d.getMonthValue() - 1] ? 8 : 9)) % 12; // 0 白羊座
        assertTrue(phone.run("screen").contains("tv_mystar TextView \"" + SIGNS[mine] + "\""));
        act(phone, "tap star_btn_automatch");
        // The match is four signs on, so 金牛座 at 1 matches 处女座 at 5.
        String match = SIGNS[(mine + 4) % 12];
        assertTrue(phone.run("screen").contains("tv_mystar TextView \"" + match + "\""));
        // Once a birthday is saved, the button matches again without asking for the date, and the
        // sign stays the same.
        act(phone, "tap star_btn_automatch"); // once matched, the button still matches
        String again = phone.run("screen");
        assertTrue(again, !again.contains("DateDialog") && again.contains("tv_mystar TextView \"" + match + "\""));
        phone.run("tap tv_confirm");
        assertTrue(phone.run("screen").contains("tv_star TextView \"" + match + "\""));
    }
}
