/*
 * Simple progress dialog that shows the loading_progress drawable in iv_gif above an optional tip.
 * setMessage can be called before or after the views exist: the text is stored in mTip and applied
 * in afterOnCreate, or pushed straight into tv_tip once it is set.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.util.Utils;

import library.mlibrary.util.inject.Inject;

public class BbProgressDialog extends BaseDialog
{
    @Inject(R.id.iv_gif)
    private ImageView iv_gif;
    @Inject(R.id.tv_tip)
    private TextView tv_tip;
    private String mTip;

    public BbProgressDialog(Context context) {
        super(context);
    }

    public BbProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BbProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_bbprogress);
    }

    @Override
    protected void initViews() {
        // The back key can cancel it, but touches outside cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Utils.showImage(getActivity(), iv_gif, R.drawable.loading_progress);
        // A missing tip becomes an empty string, so tv_tip never keeps whatever text its layout
        // holds.
        if(mTip == null) {
            mTip = "";
        }
        tv_tip.setText(mTip);
    }

    public void setMessage(String msg) {
        mTip = msg;
        if(tv_tip != null) {
            tv_tip.setText(msg);
        }
    }
}
