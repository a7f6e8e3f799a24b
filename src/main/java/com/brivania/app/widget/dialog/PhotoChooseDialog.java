/*
 * Full-width bottom sheet that asks whether to take a photo with the camera or pick one from the
 * gallery. The chosen row is reported to the Listener, and the dialog then cancels. It holds no
 * state besides the listener, so afterOnCreate has nothing to apply.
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

public class PhotoChooseDialog extends BaseDialog implements View.OnClickListener {
    @Inject(R.id.tv_camera)
    private TextView tv_camera;

    @Inject(R.id.tv_dcim)
    private TextView tv_dcim;

    private Listener listener;

    public PhotoChooseDialog(Context context) {
        super(context);
    }

    public PhotoChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PhotoChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_photochoose);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_camera.setOnClickListener(this);
        tv_dcim.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row notifies at most one callback; with no listener set, a tap only closes the
        // dialog.
        switch (v.getId()) {
            case R.id.tv_camera:
                if (listener != null) {
                    listener.onSelectedCamera();
                }
                break;

            case R.id.tv_dcim:
                if (listener != null) {
                    listener.onSelectedDCIM();
                }
                break;
        }
        // Runs for every registered view, so the dialog never stays open after a choice.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Read at tap time, so it may be set after the dialog is shown.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty defaults let the caller override only the source it supports.
     */
    public static class Listener {
        public void onSelectedCamera() {

        }

        public void onSelectedDCIM() {

        }
    }
}
