/*
 * Shows a dialog with a title, one editable text field and cancel and confirm buttons, and hands
 * the typed text to a Listener when confirm is tapped. Title, initial text and confirm label can
 * be set before or after the views exist. Each setter stores its value in a field and writes it to
 * the view only once injection has filled that view. afterOnCreate then copies whatever was
 * stored.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import library.mlibrary.util.inject.Inject;

public class SingleEditDialog extends BaseDialog {
    /**
     * Optional; it is read at click time, so it may be set or replaced while the dialog is
     * showing.
     */
    private Listener listener;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.et_content)
    private EditText et_content;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    private String mTitle;
    private String mTip;
    private String mConfirm;


    public SingleEditDialog(Context context, int theme) {
        super(context, theme);
    }

    public SingleEditDialog(Context context) {
        super(context);
    }

    protected SingleEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_singleedit);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0f);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    /**
     * Both buttons end in cancel(). Only the confirm id first passes the current field text, so
     * the cancel button closes the dialog without calling the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm(et_content.getText().toString());
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mTip != null) {
            et_content.setText(mTip);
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

    public void setEditInit(String editinit) {
        // Null becomes an empty string, so once this setter has been called, afterOnCreate always
        // applies the value and replaces any text the layout had.
        mTip = editinit == null ? "" : editinit;
        if (et_content != null) {
            et_content.setText(mTip);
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
     * Both the confirm method and the class have empty defaults, so a caller subclasses it and
     * overrides onConfirm; without an override, confirm just closes the dialog.
     */
    public static class Listener {
        public void onConfirm(String edit) {
        }
    }
}
