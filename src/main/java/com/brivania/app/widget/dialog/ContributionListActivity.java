/*
 * Shows a user's contribution ranking on three swipeable pages (day, month and total) with that
 * user's profile in a header above them. The user id comes in the "userinfo" intent extra and goes
 * into each RankListFragment's arguments. It is also used for a users/detail request, whose parsed
 * result is kept in mUserInfo and drawn by showInfo through a Handler message. Tapping a tab text
 * moves the banner's pager, and page scrolling slides and flattens the iv_banyuan indicator under
 * the tabs. A new intent with another id re-targets the existing fragments and fetches the profile
 * again.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseFragmentAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.module.ranking.RankListFragment;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.banner.ConvenientBanner;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

public class ContributionListActivity extends BaseActivity {

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;

    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;

    @Inject(R.id.tv_totalpoint)
    private TextView tv_totalpoint;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.tv_level)
    private TextView tv_level;

    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.tv_month)
    private TextView tv_month;
    @Inject(R.id.tv_total)
    private TextView tv_total;
    @Inject(R.id.iv_banyuan)
    private ImageView iv_banyuan;

    /**
     * The three pages are kept as fields so onNewIntent can push a new user id into them after
     * afterOnCreate has built them.
     */
    private RankListFragment mDayFragment;
    private RankListFragment mMonthFragment;
    private RankListFragment mTotalFragment;
    private String mUserId;
    /**
     * The last parsed detail response, written by getUserInfo's callback and read by showInfo.
     */
    private UserDetailResponse mUserInfo;


    /**
     * The Handler is created with the activity on the main thread, so message 1 sent from the
     * network callback runs showInfo on the thread where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showInfo();
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialogactivity_contributionlist);
    }

    @Override
    protected void initViews() {
        // Stretches the root layout to the full display width in pixels.
        parentLL.getLayoutParams().width = CommonUtil.getDisplayMetrics(this).widthPixels;
        tv_title.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //signal 在三页之间从0变化到2，位于第1页时指示条不偏移，每翻一页偏移一个标签间距
                float signal = position + positionOffset;
                // Worked example, with d as CommonUtil.getViewDistX(tv_month, tv_day): signal 0
                // (day page) gives -d, signal 1 (month page) gives 0 and signal 2 (total page)
                // gives +d. Halfway from day to month, signal is 0.5 and the shift is -d/2.
                iv_banyuan.setTranslationX((signal - 1) * CommonUtil.getViewDistX(tv_month, tv_day));
                // The pivot sits on the bottom edge, so the scale below shrinks the indicator
                // toward its base rather than its centre.
                iv_banyuan.setPivotY(iv_banyuan.getHeight());
                // The height factor is 1 at offset 0, falls to 0 at offset 0.5 and returns to
                // nearly 1 as the offset nears 1, so the indicator flattens mid-swipe and regrows
                // under the next tab.
                iv_banyuan.setScaleY(Math.abs(0.5f - positionOffset) * 2);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab indices 0, 1 and 2 match the order in which the fragments are added to the adapter.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_day:
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_month:
                cb_banner.setCurrentItem(1);
                break;
            case R.id.tv_total:
                cb_banner.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent i) {
        // The extra holds the user id string despite its key name; it is later put into the detail
        // URL and passed to the fragments.
        mUserId = i.getStringExtra("userinfo");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mUserId = intent.getStringExtra("userinfo");
        // Relies on afterOnCreate having created all three fragments; each one is given the new id
        // instead of being rebuilt.
        mDayFragment.notifyUser(mUserId);
        mMonthFragment.notifyUser(mUserId);
        mTotalFragment.notifyUser(mUserId);
        getUserInfo();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The profile request starts before the pages are built; the header fills in whenever the
        // response arrives.
        getUserInfo();
        //初始化
        mDayFragment = new RankListFragment();
        Bundle daybundle = new Bundle();
        // "type" picks the day (0), month (1) or total (2) ranking and equals the fragment's page
        // index.
        daybundle.putInt("type", 0);
        daybundle.putString("userinfo", mUserId);
        mDayFragment.setArguments(daybundle);

        mMonthFragment = new RankListFragment();
        Bundle monthbundle = new Bundle();
        monthbundle.putInt("type", 1);
        monthbundle.putString("userinfo", mUserId);
        mMonthFragment.setArguments(monthbundle);

        mTotalFragment = new RankListFragment();
        Bundle totalbundle = new Bundle();
        totalbundle.putInt("type", 2);
        totalbundle.putString("userinfo", mUserId);
        mTotalFragment.setArguments(totalbundle);

        ArrayList<RankListFragment> fragments = new ArrayList<>();
        fragments.add(mDayFragment);
        fragments.add(mMonthFragment);
        fragments.add(mTotalFragment);
        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);

        // Opens on the month page, where signal is 1 and the indicator is not translated.
        cb_banner.setCurrentItem(1);
        // With three pages, a limit of 3 keeps every page within reach of the current one, so all
        // fragments stay created for onNewIntent.
        cb_banner.getViewPager().setOffscreenPageLimit(3);
    }

    /**
     * Adds nothing to BaseFragmentAdapter beyond fixing the fragment type.
     */
    private class Adapter extends BaseFragmentAdapter<RankListFragment> {

        public Adapter(Context context, FragmentManager fm, ArrayList<RankListFragment> fragments) {
            super(context, fm, fragments);
        }
    }

    private void getUserInfo() {
        // Sends a GET to users/detail/<id>?. A failure reaches onException, which does nothing, so
        // the header keeps whatever it showed before.
        HttpUtils.getInstance().interfaceapi("users/detail/" + mUserId + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    mUserInfo = gson.fromJson(string, type);
                    // api_code is compared as a string. Only "200" leads to display; any other
                    // code shows api_msg as a short toast. A parse or null error here is caught
                    // below and only logged.
                    if (mUserInfo.getApi_code().equals("200")) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        // Concatenating with "" turns a null message into the text "null" rather
                        // than throwing.
                        showToastShort("" + mUserInfo.getApi_msg());
                    }

                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * Fills a new UserInfo from the response through userInfoTrans, so showInfo and
     * NetConfig.getAvatar work with the entity type.
     */
    private UserInfo valueTrans(UserDetailResponse userInfoResponse) {
        UserInfo userInfo = new UserInfo();
        userInfo = userInfoTrans(userInfo, userInfoResponse);
        return userInfo;
    }

    /**
     * 显示用户信息
     */
    private void showInfo() {
        UserInfo userInfo = valueTrans(mUserInfo);
        tv_totalpoint.setText(userInfo.getTotalpoint());
        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
        if (userInfo.isMan())
            iv_gender.setImageResource(R.drawable.gender_boy);
        else
            iv_gender.setImageResource(R.drawable.gender_girl);
        tv_nick.setText(userInfo.getNickName());
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
        if (levelTable == null) {
            // INVISIBLE rather than GONE keeps the level row's space, so the header does not shift
            // when the rank id has no table entry.
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            Utils.showImage(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }
        // vip_util is multiplied by 1000 in long arithmetic to compare it with
        // CommonUtil.getCurrentMS. For example, 2,000 becomes 2,000,000, which lies before the
        // current time, so the badge is hidden.
        long viptime = userInfo.getVip_util() * 1000L;
        // The badge shows only while the expiry is strictly later than now; a zero or negative
        // value and a past expiry both hide it.
        if (viptime > 0) {
            long current = CommonUtil.getCurrentMS();
            if(viptime-current>0) {
                iv_isvip.setVisibility(View.VISIBLE);
            }else{
                iv_isvip.setVisibility(View.GONE);
            }
        }else{
            iv_isvip.setVisibility(View.GONE);
        }

    }
}
