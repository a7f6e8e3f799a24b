/*
 * Bottom sheet for acting on one item by id: it can report the item, can optionally show a lahei
 * row, and has a cancel row. The caller sets the id, whether the lahei row shows, and a Listener.
 * The visibility flag is read only in afterOnCreate, so it must be set before the dialog is
 * created. Any tap closes the dialog with cancel().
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

public class ReportDialog extends BaseDialog {

    @Inject(R.id.tv_report)
    private TextView tv_report;

    @Inject(R.id.tv_lahei)
    private TextView tv_lahei;

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    /**
     * Defaults to false, which hides tv_lahei unless setShowLaHei(true) is called before creation.
     */
    private boolean showLaHei = false;

    private String mId;

    private Listener listener;

    public ReportDialog(Context context) {
        super(context);
    }

    public ReportDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ReportDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_report);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0);
        setGravity(Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_lahei.setOnClickListener(this);
        tv_report.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // tv_cancel has no case and only reaches cancel() below; a null mId is passed on as is.
        switch (v.getId()) {
            case R.id.tv_report:
                if (listener != null) {
                    listener.onReport(mId);
                }
                break;

            case R.id.tv_lahei:
                if (listener != null) {
                    listener.onLaHei(mId);
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The row is decided once here, so a later setShowLaHei call does not change it.
        if (showLaHei) {
            tv_lahei.setVisibility(View.VISIBLE);
        } else {
            tv_lahei.setVisibility(View.GONE);
        }
    }

    public void setShowLaHei(boolean show) {
        showLaHei = show;
    }

    /**
     * Stores the id handed to both callbacks; nothing else in this class reads it.
     */
    public void setId(String dynamicId) {
        mId = dynamicId;
    }

    public static class Listener {

        public void onReport(String id) {

        }

        public void onLaHei(String id) {

        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
