/* Stand-in for Umeng social's ShareAction (Umeng share 6.x, not served by any registry): see UMShareAPI. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    final Activity mActivity;
    SHARE_MEDIA mPlatform;
    UMShareListener mListener;
    private UMImage mImage;
    private String mTitle, mText, mTargetUrl;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        UMShareAPI.get(mActivity).share(this);
    }

    String content() {
        return mTitle + " | " + mText + " | " + mTargetUrl + " | " + (mImage == null ? null : mImage.getUrl());
    }
}
