/*
 * Centered dialog with a title, an editable text field, and confirm and cancel buttons; it returns
 * the entered text through Listener.onConfirm. The title, initial text and confirm label may be
 * set before or after creation. Each setter stores the value and writes it to its view if that
 * view is already bound, and afterOnCreate writes any stored non-null value once the views exist.
 * Any click closes the dialog with cancel().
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

public class MultiEditDialog extends BaseDialog {

    @Inject(R.id.tv_title)
    private TextView tv_title;

    @Inject(R.id.et_content)
    private EditText et_content;

    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    /**
     * Held apart from the views so that values set before creation survive until afterOnCreate
     * applies them.
     */
    private String mTitle;
    private String mTip;
    private String mConfirm;

    private Listener listener;

    public MultiEditDialog(Context context) {
        super(context);
    }

    public MultiEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MultiEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_multiedit);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_confirm reports the text; tv_cancel matches no case and simply reaches cancel()
        // below.
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    // Reads the field at tap time, so the listener gets the user's edits rather
                    // than mTip; an empty field yields "".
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

    /**
     * 设置对话框标题
     */
    public void setTitle(String title) {
        mTitle = title;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    /**
     * 设置输入框初始文案
     */
    public void setEditInit(String tip) {
        // Null becomes an empty string, so mTip is non-null after any call and afterOnCreate will
        // write it; for example, setEditInit(null) leaves the field empty.
        mTip = tip == null ? "" : tip;
        if (et_content != null) {
            et_content.setText(mTip);
        }
    }

    /**
     * 设置确定按钮文案
     */
    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if (tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    public static class Listener {

        public void onConfirm(String edit) {

        }
    }

    public void setListener(Listener li) {
        listener = li;
    }

}
