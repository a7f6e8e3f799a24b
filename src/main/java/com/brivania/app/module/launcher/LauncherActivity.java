/*
 * Launcher screen that waits for runtime permissions and then moves on to the login flow after a
 * short delay. afterOnCreate calls checkPermission, and each granted permission callback calls it
 * again until the storage and read-phone-state checks both pass. A denial shows a toast and exits
 * the app 1.5 seconds later. Once permissions pass, permissionOk starts the config request, sets
 * up the crash handler and schedules a handler message that opens PreLoginActivity after
 * DELAY_TIME. The config request runs apart from that timer and saves the exchange rate and the
 * level table when it succeeds.
 */
package com.brivania.app.module.launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.CrashHandler;
import com.brivania.app.config.DIR;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.ConfigInfo;
import com.brivania.app.module.login.PreLoginActivity;
import com.brivania.app.pojo.level.ConfigResponse;
import com.brivania.app.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

public class LauncherActivity extends BaseActivity {
    @Inject(R.id.iv_launcher)
    private ImageView iv_launcher;
    /**
     * Message codes for mHandler; both cases in handleMessage open PreLoginActivity and finish
     * this screen, so the first-use result changes only which code is sent.
     */
    private static final int STARTLOGIN = 0;
    private static final int STARTGUIDE = 1;
    /**
     * Milliseconds the launcher stays on screen before the scheduled message fires.
     */
    private static final long DELAY_TIME = 1500;
    /**
     * Returned by checkFirstUse after an upgrade; as it is set to true, an upgrade counts as first
     * use.
     */
    private boolean isNeedGuide=true;//是否需要引导

    /**
     * Request codes passed to the permission checks; checkPermission uses PERMISSON_STORAGE and
     * PERMISSON_READPHONESTATE.
     */
    private static final int PERMISSON_STORAGE = 0;
    private static final int PERMISSON_RECORDAUDIO = 1;
    private static final int PERMISSON_CAMERA = 2;
    private static final int PERMISSON_READPHONESTATE = 4;
    private static final int PERMISSON_LOCATION = 3;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STARTLOGIN:
                    startActivity(PreLoginActivity.class);
                    // finish removes the launcher from the back stack, so Back from the login
                    // screen does not return here.
                    finish();
                    break;
                case STARTGUIDE:
                    startActivity(PreLoginActivity.class);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The network request, crash handler and navigation all wait until checkPermission sees
        // both checks pass.
        checkPermission();
    }

    private void queryLevelList() {
        // The request is not awaited: failures go to the default onException handling, and
        // navigation is scheduled whether or not this response arrives.
        HttpUtils.getInstance().interfaceapi("config?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            TypeToken<ConfigResponse> typeToken = new TypeToken<ConfigResponse>() {
                            };
                            Type type = typeToken.getType();

                            ConfigResponse responseResult = gson.fromJson(string, type);
                            if (responseResult.getApi_code().equals("200")) {
                                //保存汇率
                                ConfigResponse.Config config= responseResult.getConfig();
                                if(config!=null){
                                    ConfigInfo configInfo=new ConfigInfo();
                                    configInfo.setRMB_XNB(config.getRMB_XNB());
                                    App.getApp().saveConfigInfoToPrefrence(configInfo);
                                }

                                // Levels are written only when isExit() returns false. The table
                                // is dropped first so the inserts replace old rows, and an empty
                                // list leaves the table untouched.
                                if(!LevelTableManager.getInstance().isExit()){
                                    ArrayList<ConfigResponse.Level> dataList = responseResult.getData();
                                    if (!CommonUtil.isEmpty(dataList)) {
                                        LevelTableManager.getInstance().dropTable();
                                        for (ConfigResponse.Level level : dataList) {
                                            LevelTable levelTable = new LevelTable();
                                            levelTable.setRankid(level.getId());
                                            levelTable.setImg(level.getImg());
                                            levelTable.setLevel(level.getLevel());
                                            levelTable.setMax(level.getMax());
                                            levelTable.setMin(level.getMin());
                                            levelTable.setName(level.getName());
                                            levelTable.setType(level.getType());
                                            LevelTableManager.getInstance().insert(levelTable);
                                        }
                                    }
                                }

                            }

                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }

    /**
     * 是否第一使用
     */
    private boolean checkFirstUse() {
        boolean firstUse = false;
        SharedPreferences shre=getSharedPreferences("version", MODE_PRIVATE);
        // A stored 0, the default when the key is absent, means first launch. Example: stored 0
        // saves the current code and returns true; stored 12 with current 13 saves 13 and returns
        // isNeedGuide; stored 13 with current 13 returns false.
        int version=shre.getInt("version", 0);
        int currentVersion= CommonUtil.getVersionCode(this);
        if (version==0) {//第一次运行
            firstUse = true;
            SharedPreferences.Editor editor=shre.edit();
            editor.putInt("version",currentVersion);
            editor.commit();
        } else if(currentVersion>version){//版本有变化
            SharedPreferences.Editor edit=shre.edit();
            edit.putInt("version",currentVersion);
            edit.commit();
            firstUse=isNeedGuide;
        }
        return firstUse;
    }

    private void checkPermission() {
        // && short-circuits, so the read-phone-state check runs only after the storage check
        // returns true; when a check returns false, the matching callback reruns this method if
        // the permission is granted.
        if (checkStoragePermission(PERMISSON_STORAGE)
                && checkReadPhoneStatePermission(PERMISSON_READPHONESTATE)
                ) {
            permissionOk();
        }
    }

    private void permissionOk() {
        // The request is started before the timer, so it overlaps with the DELAY_TIME wait.
        queryLevelList();
        CrashHandler.getInstance().init(this, DIR.LOG_CRASH);

        // First use and later launches differ only in the message code sent; both lead to
        // PreLoginActivity.
        if (checkFirstUse()) {
            startGuideDelay();
        } else {
            startLoginDelay();
        }

    }

    private void startLoginDelay() {
        mHandler.sendEmptyMessageDelayed(STARTLOGIN, DELAY_TIME);
    }

    private void startGuideDelay() {
        mHandler.sendEmptyMessageDelayed(STARTGUIDE, DELAY_TIME);
    }

    private void permissonNo() {
        Toast.makeText(this, "获取权限失败，程序自动退出", Toast.LENGTH_SHORT).show();
        //用handler实现1.5秒后关闭程序
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                App.getApp().exitApplication();
            }
        };
        // The exit is delayed 1500 ms so the toast can be seen before exitApplication runs.
        handler.postDelayed(runnable, 1500);
    }

    @Override
    public void onStoragePermission(int result_code, boolean result) {
        // Each permission callback follows the same rule: a grant rechecks the full set through
        // checkPermission, and a denial exits through permissonNo.
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onRecordAudioPermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onCameraPermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onReadPhoneStatePermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    //防止延时跳转
    @Override
    public void onBackPressed() {
        // Drops the pending STARTLOGIN message, so the delayed jump to PreLoginActivity does not
        // fire while the app exits.
        mHandler.removeMessages(STARTLOGIN);
        App.getApp().exitApplication(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
