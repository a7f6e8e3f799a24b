/*
 * Shows a received red packet: the sender's avatar, name and message come from an HBFInfo, and the
 * open button passes the packet's uuid to Listener.onOpen. The packet can be supplied before or
 * after creation. setHBFInfo fills the views only when they are bound, and otherwise afterOnCreate
 * fills them from the stored packet. Tapping outside does not close it; only the close icon or the
 * open button does.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.live.entity.HBFInfo;
import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.config.NetConfig;
import com.brivania.app.util.Utils;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

public class RedPackDialog extends BaseDialog {
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;

    @Inject(R.id.tv_name)
    private TextView tv_name;

    @Inject(R.id.tv_content)
    private TextView tv_content;

    @Inject(R.id.tv_open)
    private TextView tv_open;

    @Inject(R.id.iv_close)
    private ImageView iv_close;

    /**
     * Source of the sender data on screen and of the uuid sent on open.
     */
    private HBFInfo mHBFInfo;

    private Listener listener;

    public RedPackDialog(Context context) {
        super(context);
    }

    public RedPackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedPackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_redpack);
    }

    @Override
    protected void initViews() {
        // The user must choose explicitly, because an outside tap does not dismiss.
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_open.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.tv_open:
                if (listener != null) {
                    // Sends the packet uuid, not the sender id; the dialog dismisses whether or
                    // not a listener exists.
                    listener.onOpen(mHBFInfo.getUuid());
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mHBFInfo != null) {
            // The avatar is loaded at 100 by 100 from the value NetConfig.getAvatar builds from
            // the sender id and avatar time.
            Utils.showImage(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(mHBFInfo.getFromid(), mHBFInfo.getAvatartime()));
            tv_name.setText(mHBFInfo.getFromname());
            tv_content.setText(mHBFInfo.getWord());
        }
    }

    public static class Listener {

        public void onOpen(String uid) {

        }
    }

    public void setHBFInfo(HBFInfo hbfInfo) {
        mHBFInfo = hbfInfo;
        // tv_content serves as the check that the views are bound; before creation only the field
        // is stored.
        if (tv_content != null) {
            Utils.showImage(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(hbfInfo.getFromid(), hbfInfo.getAvatartime()));
            tv_name.setText(hbfInfo.getFromname());
            tv_content.setText(hbfInfo.getWord());
        }
    }

    public void setListener(Listener li) {
        listener = li;
    }

}
