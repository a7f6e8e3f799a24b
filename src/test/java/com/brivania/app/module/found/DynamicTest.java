/*
 * Drives the app's found screen through Phone text commands against the test server StandIn
 * starts. Most assertions check substrings of the screen dumps and toasts that Phone.run returns,
 * and some check the top activity. The tests cover publishing with photos and a tag, input checks,
 * likes, reports, deletes, comments, tag filtering, the photo and video screens, and the personal
 * list and grid. found logs in and opens the screen. publish, submit, act and tag wrap repeated
 * sequences, and tag and submit advance the clock until a condition holds.
 */
package com.brivania.app.module.found;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivania.app.R;
import com.brivania.app.StandIn;
import com.brivania.app.module.found.dynamic.PublishActivity;
import com.brivania.app.widget.activity.LargePhotoActivity;
import com.brivania.app.widget.activity.VideoPlayActivity;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/** Dynamics as 路人丙 (10121): feed tags 最新 (all) / 旅行 / 美食 (小美's photo post) / 生活 (her replay). */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

    private static Phone found() throws Exception {
        Phone phone = StandIn.loggedIn("13900001201", "123456");
        phone.run("tap tv_found");
        phone.run("wait 1000");
        return phone;
    }

    /** A tap and what the phone showed until the server's answer came back. */
    private static String act(Phone phone, String command) {
        // Joining both outputs finds a toast whether it appeared on the tap or during the wait.
        return phone.run(command) + phone.run("wait 500");
    }

    /** Publishes text with the first N gallery photos under the default tag (最新). */
    private static void publish(Phone phone, String text, int photos) throws Exception {
        phone.run("tap iv_publish");
        phone.run("type et_text " + text);
        phone.run("tap rv_photo 0");
        phone.run("tap tv_dcim");
        phone.run("wait 500");
        // Taps the first photos of the opened gallery by index, starting at 0.
        for (int i = 0; i < photos; i++) {
            phone.run("tap rv_image " + i);
        }
        phone.run("tap tv_ok");
        submit(phone);
    }

    /** Sends the post and lets the phone's clock run until the publish screen has closed. */
    private static void submit(Phone phone) throws Exception {
        phone.run("tap tv_submit");
        // The publish screen stays open for no fixed time, so the clock runs in 100 ms steps until
        // it has closed.
        StandIn.until(phone, () -> !(phone.top() instanceof PublishActivity));
        phone.run("wait 1000");
    }

    @Test
    public void publishedPostShowsUnderItsTagOnly() throws Exception {
        Phone phone = found();
        phone.run("tap iv_publish");
        phone.run("type et_text 周末去爬山");
        phone.run("tap rv_photo 0");
        phone.run("tap tv_dcim");
        phone.run("wait 500");
        phone.run("tap rv_image 0");
        phone.run("tap rv_image 1");
        phone.run("tap tv_ok");
        phone.run("tap tv_tag");
        phone.run("tap wv_tag 3");
        phone.run("back");
        // The tag screen must confirm the choice before it is accepted.
        assertTrue(phone.run("screen").contains("您已选择了旅行"));
        phone.run("tap tv_confirm");
        submit(phone);
        String feed = phone.run("screen");
        // iv_img2 shows the post carries more than one image.
        assertTrue(feed.contains("周末去爬山") && feed.contains("iv_img2"));
        // The new post must show under tag 1 and not under tag 2, while tag 2 shows its seeded
        // post instead.
        tag(phone, 1, "周末去爬山", "今天的下午茶");
        tag(phone, 2, "今天的下午茶", "周末去爬山");
    }

    @Test
    public void publishChecksTextPhotosAndNineAtMost() throws Exception {
        Phone phone = found();
        phone.run("tap iv_publish");
        // Empty text is refused before any photo check, and a missing photo is refused next.
        assertTrue(phone.run("tap tv_submit").contains("toast: 请输入动态内容"));
        phone.run("type et_text 没有照片");
        assertTrue(phone.run("tap tv_submit").contains("toast: 选择一张照片吧"));
        phone.run("tap rv_photo 0");
        phone.run("tap tv_dcim");
        phone.run("wait 500");
        for (int i = 0; i < 9; i++) {
            phone.run("tap rv_image " + i);
        }
        // The tenth tap is refused with the limit toast.
        assertTrue(phone.run("tap rv_image 9").contains("toast: 最多选择9张图片"));
        phone.run("tap tv_ok");
        String form = phone.run("screen");
        assertTrue(form.contains("#8") && !form.contains("#9"));
    }

    @Test
    public void likeReportAndDeleteFromTheFeed() throws Exception {
        Phone phone = found();
        publish(phone, "点赞删除测试", 1);
        assertTrue(act(phone, "tap rv_dynamic 0 zanLL").contains("toast: 点赞成功"));
        assertTrue(phone.run("screen").contains("tv_zan TextView \"1\""));
        // A second like of the same post is refused and the count stays at 1.
        assertTrue(act(phone, "tap rv_dynamic 0 zanLL").contains("toast: 您已经赞过这条说说"));
        phone.run("tap rv_dynamic 0 iv_more");
        // iv_more followed by tv_confirm deletes the post.
        assertTrue(act(phone, "tap tv_confirm").contains("toast: 删除成功"));
        assertFalse(phone.run("screen").contains("点赞删除测试"));
        // The report is made on the first post under tag 2.
        phone.run("tap rv_tags 2");
        phone.run("wait 1000");
        phone.run("tap rv_dynamic 0 iv_more");
        assertTrue(act(phone, "tap tv_report").contains("toast: 举报成功"));
    }

    @Test
    public void detailLikeUnlikeCommentAndDeleteComment() throws Exception {
        Phone phone = found();
        publish(phone, "评论测试", 1);
        phone.run("tap rv_dynamic 0");
        phone.run("wait 1000");
        // An empty comment is refused with a toast.
        assertTrue(phone.run("tap tv_publish").contains("toast: 请输入评论内容"));
        phone.run("type et_comment 第一条评论");
        act(phone, "tap tv_publish");
        assertTrue(act(phone, "tap iv_like").contains("toast: 点赞成功"));
        String detail = phone.run("screen");
        assertTrue(detail.contains("tv_likenum TextView \"1\"") && detail.contains("tv_comment TextView \"第一条评论\""));
        phone.run("back");
        String feed = phone.run("screen");
        // After going back, the feed row shows the counts changed in the detail screen.
        assertTrue(feed.contains("tv_comment TextView \"1\"") && feed.contains("tv_zan TextView \"1\""));
        phone.run("tap rv_dynamic 0");
        phone.run("wait 1000");
        // A long press on the first comment brings up the delete confirmation.
        phone.run("hold rv_comments 0");
        assertTrue(act(phone, "tap tv_confirm").contains("toast: 删除成功"));
        // Tapping iv_like again takes the like back.
        assertTrue(act(phone, "tap iv_like").contains("toast: 取消点赞"));
        assertTrue(phone.run("screen").contains("tv_likenum TextView \"0\""));
        phone.run("back");
        feed = phone.run("screen");
        // The feed row reflects the removed comment and like.
        assertTrue(feed.contains("tv_comment TextView \"0\"") && feed.contains("tv_zan TextView \"0\""));
    }

    /** Taps a tag and lets the phone's clock run until its list shows one seeded post and not the other. */
    private static void tag(Phone phone, int tag, String shown, String gone) throws Exception {
        phone.run("tap rv_tags " + tag);
        StandIn.until(phone, () -> {
            String screen = phone.run("screen");
            return screen.contains(shown) && !screen.contains(gone);
        });
    }

    @Test
    public void largePhotoAndReplay() throws Exception {
        Phone phone = found();
        // Each tag switch waits until the list has changed, so the later tap on row 0 hits a post
        // from the intended list.
        tag(phone, 3, "昨晚直播的回放来啦", "今天的下午茶");
        tag(phone, 2, "今天的下午茶", "昨晚直播的回放来啦");
        phone.run("tap rv_dynamic 0 iv_img1");
        assertTrue(phone.top() instanceof LargePhotoActivity);
        phone.run("back");
        tag(phone, 3, "昨晚直播的回放来啦", "今天的下午茶");
        phone.run("tap rv_dynamic 0");
        phone.run("wait 1000");
        phone.run("tap videoRL");
        phone.run("wait 1000");
        assertTrue(phone.top() instanceof VideoPlayActivity);
        // The video view must be playing, not just shown.
        assertTrue(((IjkVideoView) phone.top().findViewById(R.id.videoview)).isPlaying());
    }

    @Test
    public void myPostsInListAndGrid() throws Exception {
        // Another account, whose own posts include a seeded one.
        Phone phone = StandIn.loggedIn("13800000001", "123456");
        phone.run("tap tv_personal");
        phone.run("tap publishLL");
        phone.run("wait 1000");
        String list = phone.run("screen");
        assertTrue(list.contains("tv_content TextView \"今天的下午茶\""));
        phone.run("tap iv_mode");
        String grid = phone.run("screen");
        // Grid mode leaves out the content text and shows the viewer count.
        assertFalse(grid.contains("tv_content"));
        assertTrue(grid.contains("tv_viewer TextView \"128\""));
    }
}
