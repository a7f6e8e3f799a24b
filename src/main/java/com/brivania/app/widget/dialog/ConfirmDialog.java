/*
 * Confirmation dialog with a title, a message and two buttons whose text can be replaced. Each
 * setter stores its text and also writes it to the view if the view already exists; afterOnCreate
 * applies whatever was stored earlier, and a null keeps the layout's text. Either button runs its
 * Listener callback and then cancel(), which dismisses the dialog, so onDismiss follows onConfirm
 * or onCancel.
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

public class ConfirmDialog extends BaseDialog
{
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    private String mTitle;
    private String mTip;
    private String mConfirm;
    private String mCancel;
    private Listener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_confirm);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        // Runs on every dismissal, whether from a button or the back key, so onDismiss is the one
        // callback that always comes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if(listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.tv_cancel:
                if(listener != null) {
                    listener.onCancel();
                }
                break;
        }
        // Runs after every click, so the dialog closes even when no listener is set.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Only values that were set replace the layout text. Setting null before creation
        // therefore keeps the layout default.
        if(mTitle != null) {
            tv_title.setText(mTitle);
        }
        if(mTip != null) {
            tv_content.setText(mTip);
        }
        if(mConfirm != null) {
            tv_confirm.setText(mConfirm);
        }
        if(mCancel != null) {
            tv_cancel.setText(mCancel);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        if(tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    public void setTip(String tip) {
        mTip = tip;
        if(tv_content != null) {
            tv_content.setText(mTip);
        }
    }

    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if(tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    public void setCancel(String cancel) {
        mCancel = cancel;
        if(tv_cancel != null) {
            tv_cancel.setText(mCancel);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty default methods let callers override only the events they care about.
     */
    public static class Listener {
        public void onConfirm() {};
        public void onCancel(){};
        public void onDismiss(){};
    }
}
