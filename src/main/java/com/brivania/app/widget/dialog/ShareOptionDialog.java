/*
 * Bottom sheet of share targets that sends the configured title, text, target URL and image
 * through the Umeng social share library. Each platform row calls share with its SHARE_MEDIA
 * value. share checks that the platform's client is installed, sets a progress dialog on the
 * library's Config, then builds a ShareAction and starts it; if the client is missing, it shows a
 * toast asking the user to install it. The setters only store values, so they must be called
 * before a row is tapped, and any tap then cancels the dialog.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import library.mlibrary.util.inject.Inject;

public class ShareOptionDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    @Inject(R.id.wxcircleLL)
    private LinearLayout wxcircleLL;

    @Inject(R.id.wxLL)
    private LinearLayout wxLL;

    @Inject(R.id.qqLL)
    private LinearLayout qqLL;

    @Inject(R.id.qzoneLL)
    private LinearLayout qzoneLL;

    @Inject(R.id.sinaLL)
    private LinearLayout sinaLL;

    /**
     * Optional callback for the share result; when it is null, the share runs without a callback.
     */
    private UMShareListener listener;

    private String text; //分享描述
    private String title; //分享标题
    private String target; //目标跳转url
    /**
     * Set through setImage; like the text fields, it is read only when a row is tapped.
     */
    private UMImage image;

    public ShareOptionDialog(Context context) {
        super(context);
    }

    public ShareOptionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ShareOptionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_shareoption);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        wxcircleLL.setOnClickListener(this);
        wxLL.setOnClickListener(this);
        qqLL.setOnClickListener(this);
        qzoneLL.setOnClickListener(this);
        sinaLL.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // share() starts before cancel() below closes this sheet; the cancel row only dismisses
        // first.
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.wxcircleLL:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.wxLL:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.qqLL:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.qzoneLL:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.sinaLL:
                share(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setListener(UMShareListener listener) {
        this.listener = listener;
    }

    public void setImage(UMImage image) {
        this.image = image;
    }

    private void share(SHARE_MEDIA platform) {
        // Installation is checked per platform before anything is built, so a missing client never
        // reaches ShareAction.
        if (UMShareAPI.get(getActivity()).isInstall(getActivity(), platform)) {
            // Config.dialog is a library-wide static field, so it holds whatever progress dialog
            // the most recent share assigned.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            ShareAction shareAction = new ShareAction(getActivity());
            // All content comes from the fields at tap time; any setter that was never called
            // leaves its value null.
            shareAction.setPlatform(platform).withMedia(image).withTitle(title).withText(text).withTargetUrl(target);
            if (listener != null) {
                shareAction.setCallback(listener);
            }
            shareAction.share();
        } else {
            // Each message names the missing client, and targets served by the same client share
            // one message.
            switch (platform) {
                case WEIXIN:
                    showToastShort("请先安装微信客户端");
                    break;
                case WEIXIN_CIRCLE:
                    showToastShort("请先安装微信客户端");
                    break;
                case QQ:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case QZONE:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case SINA:
                    showToastShort("请先安装新浪微博客户端");
                    break;
            }
        }
    }
}
