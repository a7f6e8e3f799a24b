/*
 * Two-button dialog that forwards a continue or close choice to an optional Listener and then
 * cancels itself; the close button's enabled state records the last choice made.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import library.mlibrary.util.inject.Inject;

/**
 * Function: 结束直播对话框
 */

public class FinishLiveDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.tv_continue)
    private TextView tv_continue;

    @Inject(R.id.tv_close)
    private TextView tv_close;

    private Listener mListener;

    public FinishLiveDialog(Context context) {
        // The one-argument form applies the CommonDialog theme instead of the base default.
        super(context, R.style.CommonDialog);
    }

    public FinishLiveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FinishLiveDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_finishlive);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_close.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Close disables its own button after calling onClose, and only continue re-enables it, so
        // close can't fire again on a reshown dialog until continue is chosen. With no listener,
        // neither callback runs and the enabled state doesn't change.
        switch (v.getId()){
            case R.id.tv_continue:
                if (mListener != null){
                    mListener.onContinue();
                    tv_close.setEnabled(true);
                }
                break;
            case R.id.tv_close:
                if (mListener != null){
                    mListener.onClose();
                    tv_close.setEnabled(false);
                }
                break;
        }
        // Any click, including an unknown id, cancels the dialog, which also triggers a registered
        // cancel listener.
        cancel();
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public static class Listener{
        public void onContinue(){}
        public void onClose(){}
    }
}
