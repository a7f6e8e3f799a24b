/*
 * Crash handler for uncaught exceptions. One hook shows a short toast on a new thread; the other
 * uploads the full stack trace to the server's debug action and exits the app. Both skip the
 * user-facing part when the crashing thread's name contains "Rtmp": no toast and no exit, though
 * the trace is still sent.
 */
package com.brivania.app.base;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.brivania.app.config.NetConfig;
import com.brivania.app.util.HttpUtils;

import library.mlibrary.base.AbsCrashHandler;

/**
 * 异常捕获器
 */
public class CrashHandler extends AbsCrashHandler {

    private static CrashHandler mHanlder;

    private CrashHandler() {

    }

    /**
     * Created on the first call and reused after that.
     */
    public static CrashHandler getInstance() {
        if (mHanlder == null) {
            mHanlder = new CrashHandler();
        }
        return mHanlder;
    }


    @Override
    public void onCaughtException(Thread thread, Throwable e) {
        // 在新线程中显示软件崩溃提示
        if (!thread.getName().contains("Rtmp")) {
            // A fresh thread gets its own Looper so the toast can be shown; Looper.loop then
            // blocks that thread to keep the message queue running.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(getContext(), "抱歉，程序异常退出", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }).start();
        }
    }


    @Override
    public void afterCaughtException(Thread thread, Throwable ex) {
        // The whole trace is sent as one string parameter.
        String error = Log.getStackTraceString(ex);
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("debug");
        params.add("platform", "android");
        params.add("error", error);

        String url = NetConfig.HOST + "iumobile/apis/index.php?";
        // The empty listener means the upload's response is ignored.
        HttpUtils.getInstance()
                .url(url)
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                });
        // Same thread-name rule as the toast, so a crash on an Rtmp thread leaves the app running.
        if (!thread.getName().contains("Rtmp")) {
            App.getApp().exitApplication(false);
        }
    }
}
