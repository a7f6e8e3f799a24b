/*
 * Stand-in for Umeng social's UMShareAPI (Umeng share 6.x, not served by any registry). This phone has the
 * WeChat and QQ clients and not Weibo's (Weibo sign-in goes through its web page, see Config.REDIRECT_URL).
 * A share or sign-in shows Config's progress dialog and opens the platform client (UMClientActivity, the
 * clients' stand-in) for a result; the activity forwards that result to onActivityResult, which reports to
 * the listener. No network is used.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    static final int REQUEST_CODE = 0x7A11;
    private static UMShareAPI sInstance;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mShareListener;
    private UMAuthListener mAuthListener;
    private Dialog mDialog;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return platform != SHARE_MEDIA.SINA;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        mShareListener = null;
        mAuthListener = listener;
        open(activity, platform, null);
    }

    void share(ShareAction action) {
        if (!isInstall(action.mActivity, action.mPlatform)) {
            if (action.mListener != null) {
                action.mListener.onError(action.mPlatform, new IllegalStateException(action.mPlatform + " client is not installed"));
            }
            return;
        }
        mAuthListener = null;
        mShareListener = action.mListener;
        open(action.mActivity, action.mPlatform, action.content());
    }

    private void open(Activity activity, SHARE_MEDIA platform, String shareContent) {
        mPlatform = platform;
        boolean wx = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
        mDialog = wx && Config.wxdialog != null ? Config.wxdialog : Config.dialog;
        final Dialog d = mDialog;
        if (d != null) {
            activity.runOnUiThread(() -> {
                try {
                    if (!d.isShowing()) {
                        d.show();
                    }
                } catch (RuntimeException e) { // a dialog the app left from a screen that is gone
                    android.util.Log.w("UMShareAPI", "progress dialog not shown: " + e);
                }
            });
        }
        Intent intent = new Intent(activity, UMClientActivity.class);
        intent.putExtra(UMClientActivity.PLATFORM, platform.name());
        intent.putExtra(UMClientActivity.SHARE, shareContent);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mPlatform == null) {
            return;
        }
        SHARE_MEDIA platform = mPlatform;
        mPlatform = null;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        boolean ok = resultCode == Activity.RESULT_OK;
        if (mAuthListener != null) {
            if (ok) {
                mAuthListener.onComplete(platform, 2, (Map<String, String>) data.getSerializableExtra(UMClientActivity.PROFILE));
            } else {
                mAuthListener.onCancel(platform, 2);
            }
        } else if (mShareListener != null) {
            if (ok) {
                mShareListener.onResult(platform);
            } else {
                mShareListener.onCancel(platform);
            }
        }
    }
}
