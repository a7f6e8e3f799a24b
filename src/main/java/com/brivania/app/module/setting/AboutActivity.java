/*
 * Shows the installed version name and lets the user open two help web pages or check for an app
 * update. A check first starts a background thread that deletes downloaded APKs no newer than the
 * current version, then sends a GET to the update API. A "200" code stores the download URL,
 * target version and mandatory flag, then posts a message to mHandler so the confirm dialog
 * appears. Confirming installs an existing copy or downloads the APK into the temp directory under
 * a version-based name, showing percent progress; cancelling a mandatory update exits the whole
 * app. mCurrentVersion must be set in afterOnCreate before any check runs.
 */
package com.brivania.app.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.config.DIR;
import com.brivania.app.config.NetConfig;
import com.brivania.app.pojo.setting.AppUpdate;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.widget.activity.WebViewActivity;
import com.brivania.app.widget.dialog.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

public class AboutActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.lianxi)
    private TextView lianxi;
    @Inject(R.id.tiaokuan)
    private TextView tiaokuan;
    @Inject(R.id.check)
    private TextView check;
    @Inject(R.id.tv_version)
    private TextView tv_version;
    /**
     * Version name with any "_" suffix cut off; used for display, as the request's version
     * parameter and to compare against file names in the temp directory.
     */
    private String mCurrentVersion;
    /**
     * Filled from a successful update response; downLoadApk fetches from this URL.
     */
    private String mApkUrl;
    /**
     * Filled from the update response and used by getApkFile to name the downloaded file.
     */
    private String mUpdateVersion;
    /**
     * Only ever switched to true in this class, so once a mandatory response arrives it stays set
     * for the rest of this activity's life.
     */
    private boolean isForceUpDate = false;
    /**
     * Created lazily on the first prompt and reused afterwards, so its texts and listener are set
     * only once.
     */
    private ConfirmDialog mUpdateTip;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        lianxi.setOnClickListener(this);
        tiaokuan.setOnClickListener(this);
        check.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.check:
                checkVersonUpdate();
                break;
            case R.id.tiaokuan:
                // Both help entries open the same help_page.php script in WebViewActivity and
                // differ only in the id query value and the title extra.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url",NetConfig.HOST+"iumobile_beibei/apis/help_page.php?id=4&type=new");
                intent.putExtra("title","服务条款");
                startActivity(intent);
                break;
            case R.id.lianxi:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("url",NetConfig.HOST+"iumobile_beibei/apis/help_page.php?id=6&type=new");
                intent1.putExtra("title","联系我们");
                startActivity(intent1);
                break;
        }
    }
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Example: a version name "2.3.1_beta" becomes "2.3.1"; a name without "_" is kept whole.
        mCurrentVersion = CommonUtil.getVersionName(this).split("_")[0];
        tv_version.setText(mCurrentVersion);
    }
    /**
     * 检查版本更新
     */
    private void checkVersonUpdate() {
        // 删除版本不高于当前版本的已下载安装包
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread and is not joined, so the request below may start before
                // this cleanup finishes.
                File dir = new File(DIR.TEMP_APK);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.getName().contains(".apk")) {
                            // Downloaded files are named "<version>.apk" by getApkFile, so
                            // stripping the extension gives the version to compare, e.g. "1.2.apk"
                            // gives "1.2".
                            String ver = file.getName().replace(".apk", "");
                            int result = CommonUtil.compareVersionName(mCurrentVersion, ver);
                            if (result == 1 || result == 0) {
                                CommonUtil.deleteFile(file);
                            }
                        }
                    }
                }
            }
        }).start();

        // The progress dialog stays up until one of the two callbacks dismisses it.
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("app_update");
        params.add("platform", "android");
        params.add("version", mCurrentVersion);
        params.add("u", "10055");

        HttpUtils.getInstance()
                .url(NetConfig.HOST + "iumobile/apis/index.php?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String response) {
                        dismissBbProgress();
                        try {
                                Gson gson = new Gson();
                                TypeToken<AppUpdate> typeToken = new TypeToken<AppUpdate>(){};
                                Type type = typeToken.getType();
                                AppUpdate responseResult = gson.fromJson(response, type);
                            // Any other code is treated as already up to date; a parse failure or
                            // missing field lands in the catch and is only logged, with no toast.
                            if (responseResult.getCode().equals("200")) {
                                mApkUrl = responseResult.getUrl();
                                mUpdateVersion = responseResult.getVersion();
                                // Only the exact string "1" marks the update as mandatory.
                                if (responseResult.getVersion_must().equals("1")) {
                                    isForceUpDate = true;
                                }
                                foundUpdate();
                            } else {
                                showToastShort("当前是最新版本");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }
    /**
     * What value 0 shows the update dialog; any other what value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showUpdateTip();
                    break;
                default:
                    break;
            }
        }
    };
    private void foundUpdate() {
        mHandler.sendEmptyMessage(0);
    }
    /**
     * Reuses an already downloaded APK for mUpdateVersion when one exists; otherwise fetches
     * mApkUrl as bytes, writes them to that same path and then launches the installer. A null from
     * getApkFile means the path failed its directory check, and nothing happens.
     */
    private void downLoadApk() {
        //判断apk是否存在
        final File file = getApkFile();
        if (file == null) {
            return;
        }
        if (file.exists()) {
            SysUtil.installApk(this, file.getPath());
        } else {
            //下载
            HttpUtils
                    .getInstance()
                    .loadFile(mApkUrl, new HttpUtils.HttpListener() {
                        @Override
                        public void onException(Throwable e) {
                            super.onException(e);
                        }

                        @Override
                        public void onResponseProgress(long progress, long total, boolean done) {
                            // Example: progress 512 of total 2048 gives 25.0; a longer value such
                            // as 33.333332 is cut to five characters, "33.33".
                            float per = (float) progress / total * 100;
                            String pers = String.valueOf(per);
                            if (pers.length() > 5) {
                                pers = pers.substring(0, 5);
                            }
                            showProgress("正在下载 " + pers + "%");
                        }

                        @Override
                        public void onHttpSuccess(byte[] bytes) {
                            showProgress("准备安装，请稍后");
                            try {
                                // The file is written to disk before installApk is called, because
                                // the installer is given the path, not the bytes.
                                CommonUtil.byte2File(bytes, file.getParent(), file.getName());
                                dismissProgress();
                                SysUtil.installApk(AboutActivity.this, file.getPath());
                            } catch (IOException e) {
                                LogDebug.e(e);
                            }
                        }
                    });
        }
    }
    /**
     * Builds TEMP_APK/<mUpdateVersion>.apk and returns it only when its canonical parent equals
     * the canonical temp directory. A version string such as "../x" resolves to another directory
     * and yields null, as does an IOException.
     */
    private File getApkFile() {
        String savepath = DIR.TEMP_APK + "/" + mUpdateVersion + ".apk";
        File file = new File(savepath);
        try {
            File dir = new File(DIR.TEMP_APK + "/").getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            if (dir.equals(parent)) {
                return file;
            }
        } catch (IOException e) {
            LogDebug.e(e);
        }
        return null;
    }

    private void showUpdateTip() {
        if (mUpdateTip == null) {
            mUpdateTip = new ConfirmDialog(this);
            mUpdateTip.setTitle("温馨提示");
            mUpdateTip.setTip("发现新版，是否更新？");
            mUpdateTip.setCancel("否");
            mUpdateTip.setConfirm("是");
            // Back and outside touches cannot close the dialog, so the user must pick one of the
            // two buttons.
            mUpdateTip.setCancelable(false);
            mUpdateTip.setCanceledOnTouchOutside(false);
            mUpdateTip.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    downLoadApk();
                }

                @Override
                public void onCancel() {
                    // Declining an optional update does nothing further here.
                    if (isForceUpDate) {
                        App.getApp().exitApplication();
                    }
                }
            });
        }
        mUpdateTip.show();
    }
}
