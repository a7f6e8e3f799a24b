/*
 * Runs the settings screen: it shows the bound mobile number, a push switch and the disk cache
 * size, opens the binding, blacklist, help and about screens, and handles logout. Cache size is
 * measured and cleared on AsyncTask background threads, and each task writes its result to
 * tv_cache in onPostExecute. The push switch posts its new state to the server. On any failure it
 * flips itself back through mHandler without firing its listener again. EventBus registration
 * lasts from afterOnCreate to onDestroy, and during that time onUserInfoChanged refreshes the
 * number and the switch. Six taps on the title reveal a hidden switch that rewrites NetConfig
 * fields and logs out.
 */
package com.brivania.app.module.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.config.DIR;
import com.brivania.app.config.NetConfig;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.module.login.PreLoginActivity;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.framelayout)
    private FrameLayout framelayout;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.clearcacheLL)
    private LinearLayout clearcacheLL;
    @Inject(R.id.tv_loginout)
    private TextView tv_loginout;
    @Inject(R.id.tv_mobile)
    private TextView tv_mobile;
    @Inject(R.id.tv_cache)
    private TextView tv_cache;
    @Inject(R.id.sb_push)
    private SwitchButton sb_push;
    @Inject(R.id.bindLL)
    private LinearLayout bindLL;
    @Inject(R.id.blackLL)
    private LinearLayout blackLL;
    @Inject(R.id.helpLL)
    private LinearLayout helpLL;
    @Inject(R.id.aboutLL)
    private LinearLayout aboutLL;
    @Inject(R.id.testLL)
    private LinearLayout testLL;
    @Inject(R.id.sb_debug)
    private SwitchButton sb_debug;
    /**
     * This Handler is created with the activity on the main thread, so it runs on the main looper.
     * Message 0 reverts the push switch after a failed request. toggleNoEvent flips it back
     * without calling togglePushOn again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sb_push.toggleNoEvent();
                    break;
            }
        }
    };
    /**
     * Counts taps on the title. The debug row appears only when the count is exactly 6. The count
     * is never reset, so later taps do nothing more.
     */
    private int click = 0;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_loginout.setOnClickListener(this);
        clearcacheLL.setOnClickListener(this);
        bindLL.setOnClickListener(this);
        helpLL.setOnClickListener(this);
        aboutLL.setOnClickListener(this);
        blackLL.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        // Every user change of the switch sends a request. Code-driven changes use
        // setCheckedNoEvent or toggleNoEvent so they do not re-enter this listener.
        sb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                togglePushOn(isChecked);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_title:
                titleClick();
                break;
            case R.id.bindLL:
                startActivity(BindMobileActivity.class);
                break;
            case R.id.blackLL:
                startActivity(BlackListActivity.class);
                break;
            case R.id.clearcacheLL:
                clearCache();
                break;
            case R.id.helpLL:
                startActivity(HelpActivity.class);
                break;
            case R.id.aboutLL:
                startActivity(AboutActivity.class);
                break;
            case R.id.tv_loginout:
                // The account is cancelled and the exit call made before the pre-login screen is
                // started from this activity.
                App.getApp().cancelAccount(this);// 注销账号
                App.getApp().exitApplication();
                startActivity(PreLoginActivity.class);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy, so events arrive only while
        // the activity exists. The direct onUserInfoChanged(null) call fills the views once at
        // startup, which works because that method ignores its argument.
        EventBus.getDefault().register(this);
        cacheSize();
        onUserInfoChanged(null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Ignores the event payload and rereads user info from App. A null or empty bound number shows
     * as blank text. setCheckedNoEvent keeps this refresh from sending a push request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        String mobile = App.getApp().getUserInfo().getBindMobile();
        if (CommonUtil.isEmpty(mobile)) {
            tv_mobile.setText("");
        } else {
            tv_mobile.setText(mobile);
        }
        sb_push.setCheckedNoEvent(App.getApp().getUserInfo().isPushOn());
    }

    /**
     * The placeholder text stays until GetCacheSizeTask finishes and replaces it with the
     * formatted size.
     */
    private void cacheSize() {
        tv_cache.setText("正在计算缓存空间");
        new GetCacheSizeTask().execute();
    }

    /**
     * Disk deletion runs in the background, while the memory cache is cleared here on the main
     * thread straight away. The size is measured again only after the disk task ends.
     */
    private void clearCache() {
        tv_cache.setText("正在清理缓存");
        new ClearCacheTask().execute();
        Utils.clearMemoryCache(this);
    }

    /**
     * Clears the disk cache through Utils and deletes DIR.CACHE off the main thread. The Boolean
     * result is not read; onPostExecute only starts a new measurement.
     */
    private class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            Utils.clearDiskCache(SettingActivity.this);
            return CommonUtil.deleteFile(DIR.CACHE);
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            new GetCacheSizeTask().execute();
        }
    }


    private class GetCacheSizeTask extends AsyncTask<Void, Void, String> {

        /**
         * Picks the largest unit the byte count strictly exceeds. For example, 3,670,016 bytes is
         * above 1,048,576, which gives 3.5 and "3.5M". Sizes of 1024 bytes or less still use K, so
         * 512 bytes shows as "0.5K" and exactly 1024 shows as "1.0K".
         */
        @Override
        protected String doInBackground(Void... voids) {
            String s = "";
            long size = CommonUtil.getFileSize(DIR.CACHE);
            long k = 1024;
            long m = k * k;
            long g = k * k * k;
            if (size > g) {
                float sizef = size / (float) g;
                s = fixSize(sizef, "G");
            } else if (size > m) {
                float sizef = size / (float) m;
                s = fixSize(sizef, "M");
            } else if (size > k) {
                float sizef = size / (float) k;
                s = fixSize(sizef, "K");
            } else {
                float sizef = size / (float) k;
                s = fixSize(sizef, "K");
            }
            return s;
        }

        @Override
        protected void onPostExecute(String size) {
            tv_cache.setText(size);
        }
    }

    /**
     * Truncates, without rounding, the float's text to at most two decimals and appends the unit.
     * With dw "M", 2.34567 gives "2.34M" and 1.5 gives "1.5M". Text without exactly one dot is
     * returned whole plus the unit.
     */
    private String fixSize(float size, String dw) {
        String s = String.valueOf(size);
        String[] strings = s.split("\\.");
        String s1;
        if (strings.length != 2) {
            s1 = s + dw;
        } else {
            String xiaoshu = strings[1];
            if (xiaoshu.length() > 2) {
                xiaoshu = xiaoshu.substring(0, 2);
            }
            s1 = strings[0] + "." + xiaoshu + dw;
        }
        return s1;
    }

    /**
     * 推送开关
     */
    private void togglePushOn(final boolean isOn) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("on_off", isOn ? "1" : "0");
        HttpUtils.getInstance().interfaceapi("user/switch/push?")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable exception) {
                        super.onException(exception);
                        showToastShort("网络异常");
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onHttpSuccess(String loginMsg) {
                        try {
                            Gson gson = new Gson();
                            ResponseResult result = gson.fromJson(loginMsg, ResponseResult.class);
                            if (result.getApi_code().equals("200")) {
                                // Reads the switch's current state rather than isOn, so the stored
                                // flag matches what is on screen.
                                App.getApp().getUserInfo().setPushOn(sb_push.isChecked());
                            } else {
                                showToastShort(result.getApi_msg());
                                mHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            mHandler.sendEmptyMessage(0);
                            showToastShort("操作失败");
                        }
                    }
                });

    }

    private void titleClick() {
        click++;
        // Runs only on the sixth tap. The test row is shown with the switch preset to
        // NetConfig.DEBUG without firing events. Toggling it rewrites the NetConfig host fields
        // and then logs out the same way tv_loginout does.
        if (click == 6) {
            testLL.setVisibility(View.VISIBLE);
            sb_debug.setCheckedNoEvent(NetConfig.DEBUG);
            sb_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NetConfig.DEBUG = isChecked;
                    NetConfig.HOST = NetConfig.DEBUG ? "http://test.example/" : "http://live.example/";
                    NetConfig.IMAGE = NetConfig.DEBUG ? "http://img.test.example/" : "http://live.example/";
                    NetConfig.ROOM_SERVER = "ws://room.test.example:1935/";
                    NetConfig.CHAT_SERVER = "chat.test.example";
                    App.getApp().cancelAccount(SettingActivity.this);
                    App.getApp().exitApplication();
                    startActivity(PreLoginActivity.class);
                }
            });
        }
    }
}
