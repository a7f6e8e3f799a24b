/*
 * Shows a message dialog with a title, a text and a single confirm button, reporting confirm and
 * dismissal to a Listener. Each setter keeps its value in a field and pushes it to the view only
 * when the injected view is present. afterOnCreate applies the stored values, so the setters work
 * before or after the views are created.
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

public class TipDialog extends BaseDialog {
    private Listener listener;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    private String mTitle;
    private String mTip;
    private String mConfirm;


    public TipDialog(Context context, int theme) {
        super(context, theme);
    }

    public TipDialog(Context context) {
        super(context);
    }

    protected TipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_tip);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0f);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_confirm.setOnClickListener(this);
        // Registered here so every way the dialog closes, including the cancel() after a confirm
        // tap, reaches listener.onDismiss. A confirm tap therefore yields onConfirm followed by
        // onDismiss. The listener is read at dismiss time, so it can be set after this runs.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
        // Any click closes the dialog; only the confirm id notifies the listener first.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mTip != null) {
            tv_content.setText(mTip);
        }
        if (mConfirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    public void setTip(String tip) {
        // Null is stored as is; a null tip set before creation leaves the layout's own text, since
        // afterOnCreate skips null fields.
        mTip = tip;
        if (tv_content != null) {
            tv_content.setText(mTip);
        }
    }

    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if (tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks default to doing nothing, so a subclass overrides only the events it needs.
     */
    public static class Listener {
        public void onDismiss() {
        }

        public void onConfirm() {
        }
    }
}
