/*
 * A base screen for two live modes, chosen by the subclass's getMode(). MODE_PLAY opens the camera
 * through a Publisher that renders into a GLSurfaceView and pushes RTMP to the push address. Any
 * other mode plays the pull address in an IjkVideoView. The inherited hooks pick and wire the
 * layout, and setContentView depends on beforeSetContentView having found contentLL first.
 * Publisher callbacks write the connection status into the mode field, while wantLive records the
 * caller's intent, so onStop can pause a live push and onResume can restart it. Loading the class
 * also loads the native cocos2dcpp library that backs playGame.
 */
package com.bratetix.live;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bratetix.live.core.Publisher;
import com.bratetix.rtmp.RtmpPublisher;
import com.bratetix.wiget.InspectFrameLayout;
import com.brivania.app.R;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public abstract class LivingActivity extends BaseConnectActivity implements RtmpPublisher.EventHandler
{
    public static final int MODE_PLAY = 0;
    public static final int MODE_WATCH = 1;
    private FrameLayout vvFL;
    private IjkVideoView vv_live;

    protected InspectFrameLayout surfaceAFL;
    protected GLSurfaceView mGLView;

    private Publisher mPublisher;
    private View mLoadingView;
    private boolean wantLive = false;

    private boolean mIsBeautyOn = true;
    private boolean lighton = false;

    private static final int STATUS_CONNECTING = 0;
    private static final int STATUS_CONNECTED = 1;
    private static final int STATUS_STREAMING = 2;
    private static final int STATUS_STOP = 3;

    /**
     * Holds one of the STATUS_* values, not a MODE_* value. It changes only inside the RTMP
     * callbacks, so isLiving() is true from the first connecting callback until a stop or
     * disconnect callback.
     */
    private int mode = STATUS_STOP;

    protected abstract String getRoomNumber();

    private String mPullAddress;
    private String mPushAddress;
    private LinearLayout contentLL;


    protected abstract int getMode();

    @Override
    protected void beforeSetContentView() {
        // Action bar overlay needs API level 11 or higher; older devices just drop the title bar.
        if (Build.VERSION.SDK_INT >= 11) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only the views of the chosen layout are looked up. In play mode vv_live and vvFL stay
        // null; in watch mode surfaceAFL, mGLView and mPublisher stay null.
        if (getMode() == MODE_PLAY) {
            super.setContentView(R.layout.activity_baseplaylive);
            surfaceAFL = (InspectFrameLayout) findViewById(R.id.surfaceAFL);
            mGLView = (GLSurfaceView) findViewById(R.id.glSurfaceView);

        } else {
            super.setContentView(R.layout.activity_basewatchlive);
            vv_live = (IjkVideoView) findViewById(R.id.vv_live);
            vvFL = (FrameLayout) findViewById(R.id.vvFL);
        }
        // Both layouts must contain contentLL and cocosFrame, since they are looked up whatever
        // the mode.
        contentLL = (LinearLayout) findViewById(R.id.contentLL);
        mFrameLayout = (FrameLayout) findViewById(R.id.cocosFrame);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Subclass layouts are inflated and added inside contentLL rather than replacing the
        // window content. Because no parent is passed, the root's XML layout parameters are not
        // applied.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);

        contentLL.addView(view);
    }


    @Override
    protected void beforeOnCreate(Bundle savedInstanceState) {

        if (getMode() == MODE_PLAY) {
            // The GLES 2 context version is set here, before afterOnCreate hands the view to the
            // publisher.
            mGLView.setEGLContextClientVersion(2);

            mPublisher = new Publisher();

            // 初始化 Publisher
            mPublisher.setPublishEventHandler(this);
            // The preview is requested landscape at 1280x960 (4:3), while the output is portrait
            // at 480x640 (3:4).
            mPublisher.setPreviewResolution(1280, 960);
            mPublisher.setOutputResolution(480, 640);
            mPublisher.setVideoHDMode();
        }

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // mGLSurfaceView and mFrameLayout are inherited; the view is added to the cocos frame in
        // both modes.
        mFrameLayout.addView(mGLSurfaceView);
        if (getMode() == MODE_PLAY) {
            // If the camera cannot open, the subclass hook runs, a toast is shown and the activity
            // finishes. The early return keeps the GL view and surface sizing from being set up
            // without a camera.
            try {
                mPublisher.startCamera();
            } catch (RuntimeException e) {
                onStartCameraError(e);
                LogDebug.e(e);
                showToastShort("打开相机失败，请检查是否开启相机权限");
                finish();
                return;
            }
            mPublisher.setGLSurfaceView(mGLView);
            // Preview height and width are passed swapped, so a 1280x960 landscape preview becomes
            // a 960x1280 target matching a portrait screen.
            surfaceAFL.setOriginalWH(CommonUtil.getDisplayMetrics(this).widthPixels, CommonUtil.getScreenHeight(this));
            surfaceAFL.setTargetWH(mPublisher.getPreviewHeight(), mPublisher.getPreviewWidth());
        } else {
            vv_live.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        }
    }

    protected void onStartCameraError(RuntimeException e) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This restarts a push that onStop paused; wantLive is still true in that case.
        if (getMode() == MODE_PLAY && wantLive && !isLiving()) {
            startPublish();
        }
    }

    protected Publisher getPublisher() {
        return mPublisher;
    }

    public void autoFocus() {
        if (mPublisher != null) {
            mPublisher.autoFocus();
        }
    }

    protected InspectFrameLayout getSurfaceAFL() {
        return surfaceAFL;
    }

    protected boolean isLiving() {
        return mode != STATUS_STOP;
    }

    /**
     * These camera helpers dereference mPublisher, so they may only be called in MODE_PLAY.
     */
    protected boolean isFaceCamera() {
        return mPublisher.isFaceCamera();
    }

    protected void toggleLight() {
        // The flag is flipped before acting and is never read back from the camera, so it tracks
        // only the requests made here.
        lighton = !lighton;
        if (lighton) {
            turnLightOn();
        } else {
            turnLightOff();
        }
    }

    protected void toggleCamera() {
        if (isFaceCamera()) {
            mPublisher.switchCameraFace(Camera.CameraInfo.CAMERA_FACING_BACK);
        } else {
            mPublisher.switchCameraFace(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    protected void turnLightOn() {
        mPublisher.turnLightOn();
    }

    protected void turnLightOff() {
        mPublisher.turnLightOff();
    }

    protected void toggleBeauty() {
        mIsBeautyOn = !mIsBeautyOn;
        mPublisher.changeBeauty(mIsBeautyOn);
    }

    protected boolean isBeautyOn() {
        return mIsBeautyOn;
    }

    protected boolean isLightOn() {
        return lighton;
    }

    public void setPushAddress(String pushAddress) {
        mPushAddress = pushAddress;
    }

    protected void startPublish() {
        // An empty push address makes this a no-op and leaves wantLive unchanged. The mode field
        // is updated later by the callbacks, not here.
        if (!CommonUtil.isEmpty(mPushAddress)) {
            wantLive = true;
            if (!isLiving()) {
                mPublisher.resumeLive();
                mPublisher.startPublish(mPushAddress);
            }
        }
    }

    protected void stopPublish() {
        // Clearing wantLive keeps onResume from restarting the push. The camera is stopped only
        // when a connection was active.
        wantLive = false;
        if (isLiving()) {
            pausePublish();
            mPublisher.stopCamera();
        }
    }

    /**
     * Unlike stopPublish, this leaves wantLive and the camera alone, so the push can be resumed.
     */
    protected void pausePublish() {
        mPublisher.stopPublish();
    }

    @Override
    public void onRtmpConnecting(String msg) {
        mode = STATUS_CONNECTING;
        //正在连接直播服务

        LogDebug.d("LivingActivity", "onRtmpConnecting--" + msg);
    }

    @Override
    public void onRtmpConnected(String msg) {
        mode = STATUS_CONNECTED;
        //连接上直播服务器

        LogDebug.d("LivingActivity", "onRtmpConnected--" + msg);
        // restartPlay and pausePlay (at 270) are inherited from the base class.
        if (getMode() == MODE_PLAY) {
            restartPlay();
        }
    }

    @Override
    public void onRtmpVideoStreaming(String msg) {
        mode = STATUS_STREAMING;
        LogDebug.d("LivingActivity", "onRtmpVideoStreaming--" + msg);
    }

    @Override
    public void onRtmpAudioStreaming(String msg) {
        mode = STATUS_STREAMING;
        LogDebug.d("LivingActivity", "onRtmpAudioStreaming--" + msg);
    }

    @Override
    public void onRtmpStopped(String msg) {
        mode = STATUS_STOP;
        LogDebug.d("LivingActivity", "onRtmpStopped--" + msg);
    }

    @Override
    public void onRtmpDisconnected(String msg) {
        mode = STATUS_STOP;
        LogDebug.d("LivingActivity", "onRtmpDisconnected--" + msg);
        if (getMode() == MODE_PLAY) {
            pausePlay();
        }
    }

    @Override
    public void onRtmpOutputFps(double fps) {
        LogDebug.d("LivingActivity", "onRtmpOutputFps--" + fps);
    }

    @Override
    public void onRtmpException(Throwable e) {

    }

    protected void setLoadingView(View view) {
        mLoadingView = view;
    }

    protected IjkVideoView getIjkView() {
        return vv_live;
    }

    protected FrameLayout getVVFL() {
        return vvFL;
    }

    public void setPullAddress(String pullAddress) {
        mPullAddress = pullAddress;
    }

    /**
     * A null or empty pull address does nothing. Playback starts before the prepared listener is
     * attached, and onPlayStart runs right after start().
     */
    protected void startPlay() {
        if (!CommonUtil.isEmpty(mPullAddress)) {
            vv_live.setVideoPath(mPullAddress);
            vv_live.start();
            onPlayStart();
            vv_live.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Readiness is reported 300 ms after preparation, through mHandler, instead of
                    // from the player callback directly.
                    mHandler.sendEmptyMessageDelayed(0, 300);
                }
            });
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity; only message 0 is handled,
     * and it calls onPlayPrepared.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onPlayPrepared();
                    break;
            }
        }
    };

    protected void onPlayPrepared() {

    }


    protected void onPlayStart() {

    }


    protected void stopPlay() {
        if (vv_live != null) {
            vv_live.stopPlayback();
        }
    }

    protected void setPlayWithSurface() {
        // The renderer is replaced only when it differs from the current one.
        if (vv_live.getCurrentRender() != IjkVideoView.RENDER_SURFACE_VIEW) {
            vv_live.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        }
    }

    protected void setPlayWithTexture() {
        if (vv_live.getCurrentRender() != IjkVideoView.RENDER_TEXTURE_VIEW) {
            vv_live.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getMode() == MODE_PLAY) {
            // The push is paused but wantLive stays true, so onResume reconnects it.
            if (isLiving() && wantLive) {
                pausePublish();
            }
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (getMode() == MODE_PLAY) {
        }
        super.onPause();
    }

    public void onDestroy()
    {
        // Teardown follows the mode: the publisher's camera in play mode, the video player
        // otherwise.
        if (getMode() == MODE_PLAY) {
            mPublisher.stopCamera();
        } else {
            stopPlay();
        }
        super.onDestroy();
    }


    //以下为用于调用onload里面C++方法的声明
    public static native void playGame(int id, String path);

    static {
        // Runs once when the class is initialised, so the native library is loaded before playGame
        // can be called.
        System.loadLibrary("cocos2dcpp");
    }
}
