/*
 * Stand-in for the camera and RTMP push engine (a device stand-in: no encoder, GL renderer or RTMP client is
 * rebuilt). The camera is real android.hardware.Camera use (open by facing, preview size and frame rate
 * through CameraUtils, flash, focus); a push to an rtmp:// URL reports connecting, connected and, with the
 * camera open, video streaming at the chosen frame rate, all through the main looper; any other URL reports
 * an RtmpConnectException. No bytes are sent.
 */
package com.bratetix.live.core;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bratetix.exception.RtmpConnectException;
import com.bratetix.rtmp.RtmpPublisher;

import java.io.IOException;
import java.util.List;

public class Publisher {
    private static final String TAG = "Publisher";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RtmpPublisher.EventHandler mEventHandler;
    private Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int mPreviewWidth, mPreviewHeight, mOutputWidth, mOutputHeight;
    private boolean mHD, mBeauty = true, mPaused, mPublishing;
    private int mFps;
    private GLSurfaceView mGLSurfaceView;

    public void setPublishEventHandler(RtmpPublisher.EventHandler handler) {
        mEventHandler = handler;
    }

    public void setPreviewResolution(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public void setOutputResolution(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setVideoHDMode() {
        mHD = true;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    /** Throws RuntimeException, as Camera.open does, when the camera cannot be opened. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        int id = mFacing;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                id = i;
                break;
            }
        }
        mCamera = Camera.open(id);
        Camera.Parameters params = mCamera.getParameters();
        CameraUtils.choosePreviewSize(params, mPreviewWidth, mPreviewHeight);
        mFps = CameraUtils.chooseFixedPreviewFps(params, mHD ? 30000 : 15000);
        List<String> focus = params.getSupportedFocusModes();
        if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCamera.setParameters(params);
        mPreviewWidth = params.getPreviewSize().width;
        mPreviewHeight = params.getPreviewSize().height;
        showPreview();
        mCamera.startPreview();
        Log.d(TAG, "camera " + id + " preview " + mPreviewWidth + "x" + mPreviewHeight + " fps " + mFps / 1000.0);
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** The preview goes straight to the view's surface: no GL renderer is attached (it is not rebuilt). */
    public void setGLSurfaceView(GLSurfaceView view) {
        mGLSurfaceView = view;
        showPreview();
    }

    private void showPreview() {
        if (mCamera != null && mGLSurfaceView != null) {
            try {
                mCamera.setPreviewDisplay(mGLSurfaceView.getHolder());
            } catch (IOException e) {
                Log.e(TAG, "preview display", e);
            }
        }
    }

    public void switchCameraFace(int facing) {
        mFacing = facing;
        if (mCamera != null) {
            stopCamera();
            startCamera();
        }
    }

    public boolean isFaceCamera() {
        return mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void turnLightOn() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnLightOff() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            mCamera.setParameters(params);
        } else {
            Log.d(TAG, "flash mode " + mode + " not supported by this camera");
        }
    }

    /** The beauty filter is a GL shader of the (not rebuilt) renderer: only its switch is kept. */
    public void changeBeauty(boolean on) {
        mBeauty = on;
        Log.d(TAG, "beauty " + on);
    }

    public void autoFocus() {
        if (mCamera != null) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.d(TAG, "autofocus " + success);
                }
            });
        }
    }

    /** Lets frames flow again after stopPublish paused the push; reopens the preview if it stopped. */
    public void resumeLive() {
        mPaused = false;
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void startPublish(final String url) {
        if (mPublishing) {
            post(new RtmpConnectException(RtmpConnectException.ALREADYEXISTED, "already publishing"));
            return;
        }
        if (url == null || !url.startsWith("rtmp://")) {
            post(new RtmpConnectException(RtmpConnectException.NOTCONNECTED, "not an rtmp url: " + url));
            return;
        }
        mPublishing = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEventHandler.onRtmpConnecting("connecting " + url);
                mEventHandler.onRtmpConnected("connected " + url + " output " + mOutputWidth + "x" + mOutputHeight);
                if (mCamera != null && !mPaused) {
                    mEventHandler.onRtmpVideoStreaming("video streaming, beauty " + (mBeauty ? "on" : "off"));
                    mEventHandler.onRtmpOutputFps(mFps / 1000.0);
                }
            }
        });
    }

    public void stopPublish() {
        mPaused = true;
        if (mPublishing) {
            mPublishing = false;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEventHandler.onRtmpStopped("stopped");
                }
            });
        }
    }

    private void post(final Throwable e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEventHandler.onRtmpException(e);
            }
        });
    }
}
