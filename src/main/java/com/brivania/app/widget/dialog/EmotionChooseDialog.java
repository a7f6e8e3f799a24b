/*
 * Shows a bottom-anchored, animated sheet of three relationship-status options and reports the
 * tapped one as a fixed label string. The three injected text views use this dialog as their click
 * handler, and onClick passes the choice to an optional Listener before closing the sheet.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import library.mlibrary.util.inject.Inject;

/**
 * function: 情感状态选择对话框
 */

public class EmotionChooseDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.tv_secret)
    private TextView tv_secret;

    @Inject(R.id.tv_single)
    private TextView tv_single;

    @Inject(R.id.tv_love)
    private TextView tv_love;

    /**
     * Optional receiver of the choice; when null, taps still close the dialog but report nothing.
     */
    private Listener listener;

    public EmotionChooseDialog(Context context) {
        super(context);
    }

    public EmotionChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EmotionChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_emotionchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_secret.setOnClickListener(this);
        tv_single.setOnClickListener(this);
        tv_love.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Maps the tapped view id to its label; any other id falls through the switch and only closes
     * the dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_secret:
                if (listener != null) {
                    listener.onSelected("保密");
                }
                break;
            case R.id.tv_single:
                if (listener != null) {
                    listener.onSelected("单身贵族");
                }
                break;
            case R.id.tv_love:
                if (listener != null) {
                    listener.onSelected("蜜恋");
                }
                break;
        }
        // Runs for every click, with or without a listener; cancel() rather than dismiss() also
        // notifies any cancel listener registered on the dialog.
        cancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Plain class with an empty default, so callers override only onSelected.
     */
    public static class Listener{
        public void onSelected(String select){}
    }
}
