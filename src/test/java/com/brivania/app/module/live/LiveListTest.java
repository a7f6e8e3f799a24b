/*
 * Checks the live tab's hot, new and city lists against what the test server holds. Helpers read
 * rows straight from a RecyclerView's BaseAdapter, so a test can find an anchor's row index by
 * nickname and then tap that index through Phone. The opened screen is checked by its class and
 * its intent extras. The last test seeds extra anchors through the server's HTTP API to exercise
 * paging and pull-to-refresh.
 */
package com.brivania.app.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.brivania.app.R;
import com.brivania.app.StandIn;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.module.live.city.CityLiveListActivity;
import com.brivania.app.module.room.WatchLiveActivity;
import com.brivania.app.module.user.UserInfoDetailActivity;
import com.brivania.app.pojo.home.LiveListResponse;
import com.brivania.app.widget.activity.WebViewActivity;
import com.brivania.phone.Phone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import library.mlibrary.view.banner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hot, new and city lists: what the server holds, row taps, paging and empty lists. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest {

    /**
     * The rows as held by the list's BaseAdapter, cast to LiveItem rows; callers tap by index into
     * this same list.
     */
    private static List<LiveListResponse.LiveItem> rows(Phone phone, int list) {
        RecyclerView rv = phone.top().findViewById(list);
        return ((BaseAdapter<?, LiveListResponse.LiveItem>) rv.getAdapter()).getDatas();
    }

    /**
     * Returns the first row whose anchor nickname matches exactly; a missing nickname fails the
     * test with an AssertionError rather than returning -1.
     */
    private static int rowOf(Phone phone, int list, String nick) {
        List<LiveListResponse.LiveItem> rows = rows(phone, list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getAnchor().getNickname().equals(nick)) {
                return i;
            }
        }
        throw new AssertionError(nick + " not in the list");
    }

    /**
     * Reads from the top activity's launching intent, so call it right after the tap that opened
     * the screen.
     */
    private static String extra(Phone phone, String key) {
        return phone.top().getIntent().getStringExtra(key);
    }

    @Test
    public void hotListOpensLiveRoomsProfilesAndBanners() throws Exception {
        Phone phone = StandIn.loggedIn("13800000002", "123456");
        int live = rowOf(phone, R.id.rv_livelist, "小美");
        // The live anchor's row has an empty end time, and tapping it must open the watch screen
        // for room 600001.
        assertEquals("", rows(phone, R.id.rv_livelist).get(live).getEndtime());
        phone.run("tap rv_livelist " + live);
        assertTrue(phone.top() instanceof WatchLiveActivity);
        assertEquals("600001", extra(phone, "roomnumber"));

        // After a fresh login, the other anchor's row must open a profile (user 10003) rather than
        // a room.
        phone = StandIn.loggedIn("13800000002", "123456");
        phone.run("tap rv_livelist " + rowOf(phone, R.id.rv_livelist, "路人甲"));
        assertTrue(phone.top() instanceof UserInfoDetailActivity);
        assertEquals("10003", extra(phone, "userinfo"));
        phone.run("back");
        // Tapping the detailLL child inside the live row opens the anchor's profile (10001), not
        // the room.
        phone.run("tap rv_livelist " + live + " detailLL");
        assertEquals("10001", extra(phone, "userinfo"));
        phone.run("back");
        // The ad image opens a web view whose url extra is the banner's address.
        phone.run("tap iv_adv");
        assertTrue(phone.top() instanceof WebViewActivity);
        assertEquals("http://live.example/", extra(phone, "url"));
        phone.run("back");
        ConvenientBanner banner = phone.top().findViewById(R.id.cb_adv);
        // After waiting 5.1 s, the banner must have moved on its own by exactly one page.
        int page = banner.getViewPager().getCurrentItem();
        phone.run("wait 5100");
        assertEquals(page + 1, banner.getViewPager().getCurrentItem());
    }

    /** The anchors of that list, by id. */
    private static Set<String> anchors(Phone phone, int list) {
        // Ids are collected into a set so duplicates collapse, and callers compare the result with
        // Set.of.
        Set<String> anchors = new HashSet<>();
        for (LiveListResponse.LiveItem item : rows(phone, list)) {
            anchors.add(item.getAnchor().getId());
        }
        return anchors;
    }

    @Test
    public void newListOpensRoomsAndTheCityList() throws Exception {
        Phone phone = StandIn.loggedIn("13800000002", "123456");
        phone.run("tap tv_new");
        phone.run("wait 500");
        // The nearby strip holds the anchors of the phone's city (its setting's default, 深圳): 小美, not 北京's 路人甲.
        assertEquals(Set.of("10001"), anchors(phone, R.id.rv_nears));
        // cityLL opens the city list; after the 2 s wait, iv_back returns to the new list, which
        // must still open the room.
        phone.run("tap cityLL");
        assertTrue(phone.top() instanceof CityLiveListActivity);
        phone.run("wait 2000");
        phone.run("tap iv_back");
        phone.run("tap rv_newlist " + rowOf(phone, R.id.rv_newlist, "小美"));
        assertTrue(phone.top() instanceof WatchLiveActivity);
        assertEquals("600001", extra(phone, "roomnumber"));
    }

    @Test
    public void cityPickerSetsTheCityAndItsListLoads() throws Exception {
        Phone phone = StandIn.loggedIn("13800000002", "123456");
        phone.run("tap tv_new");
        phone.run("tap cityLL");
        phone.run("wait 2000");
        // The list opens on the phone's city (深圳) with its rooms...
        assertTrue(phone.run("screen").contains("tv_city TextView \"深圳\""));
        assertEquals(Set.of("10001"), anchors(phone, R.id.rv_livelist));
        // The row index remembered here is reused after the picker has changed the city twice.
        int row = rowOf(phone, R.id.rv_livelist, "小美");
        // ...and the picker sets another city, from a search or from the list; a city without anchors gives an empty list.
        phone.run("tap locationLL");
        // Searching "lasa" and taking the first result sets that city, and since it has no anchors
        // the list must be empty.
        phone.run("type et_search lasa");
        phone.run("tap rv_search 0");
        phone.run("wait 500");
        assertTrue(phone.run("screen").contains("\"拉萨\""));
        assertEquals(0, rows(phone, R.id.rv_livelist).size());
        phone.run("tap locationLL");
        // Row 3 of the city list must lead to a city whose list holds the same room at the
        // remembered row, since that tap must open room 600001.
        phone.run("tap rv_city 3");
        phone.run("wait 500");
        phone.run("tap rv_livelist " + row);
        assertEquals("600001", extra(phone, "roomnumber"));
    }

    /**
     * A GET on the server host; the whole body is read as UTF-8 and parsed as one JSON object, and
     * a failed request throws.
     */
    private static JsonObject get(String url) throws Exception {
        return JsonParser.parseString(new String(new URL(NetConfig.HOST + url).openStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void hotListPagesByFifteenAndRefreshesFromTheFirstPage() throws Exception {
        // A fresh server, so the sixteen seeded anchors are the only extra rows.
        StandIn.server();
        // Sixteen anchors whose shows have ended: more than one page.
        for (int i = 0; i < 16; i++) {
            // Each pass makes an external-account login (type=4) with a unique uid, which gives a
            // new user, and that user's token then starts and ends a show.
            String token = get("interfaceapi/users/oauth?type=4&external_uid=page7_" + i + "&external_name=" + URLEncoder.encode("翻页" + i, "UTF-8"))
                    .get("token").getAsString();
            get("iumobile/apis/index.php?action=startshow&token=" + token);
            get("iumobile/apis/index.php?action=endshow&token=" + token);
        }
        Phone phone = StandIn.loggedIn("13800000002", "123456");
        RecyclerView rv = phone.top().findViewById(R.id.rv_livelist);
        // The first page holds 15 rows.
        assertEquals(15, rows(phone, R.id.rv_livelist).size());
        // Scrolling to the end loads the next page, only once for a short page.
        for (int i = 0; i < 2; i++) {
            // The list is scrolled to its last row twice; the second page is shorter than 15, so
            // no third load is expected, and the second pass only gives the pager a second chance.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            phone.run("wait 1500");
        }
        List<LiveListResponse.LiveItem> all = rows(phone, R.id.rv_livelist);
        Set<String> anchors = new HashSet<>();
        for (LiveListResponse.LiveItem item : all) {
            anchors.add(item.getAnchor().getId());
        }
        // More than one page but fewer than two full ones, each anchor once, and the sixteenth
        // seeded anchor must be among them.
        assertTrue(all.size() > 15 && all.size() < 30);
        assertEquals(all.size(), anchors.size());
        rowOf(phone, R.id.rv_livelist, "翻页15");
        // A finger pulling the top of the list down reloads the first page only.
        rv.scrollToPosition(0);
        phone.run("wait 300");
        View pull = phone.top().findViewById(R.id.pullView);
        // Trace: DOWN at y=100, MOVE at 200 through 600, UP at 700, each with event time equal to
        // y, making a 600 px downward drag from the top of the list.
        for (int y = 100, action = MotionEvent.ACTION_DOWN; y <= 700; y += 100, action = y < 700 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, y, action, 200, y, 0));
        }
        phone.run("wait 1500");
        // The refresh replaces the rows with the first page alone, so the count is 15 again.
        assertEquals(15, rows(phone, R.id.rv_livelist).size());
    }
}
