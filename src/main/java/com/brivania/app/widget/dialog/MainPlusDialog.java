/*
 * Full-width bottom menu offering photo, video and live options. A tap on one of these rows
 * notifies the Listener, and the dialog then dismisses. A tap on closeLL matches no case and only
 * dismisses.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import library.mlibrary.util.inject.Inject;

public class MainPlusDialog extends BaseDialog {

    @Inject(R.id.closeLL)
    private LinearLayout closeLL;

    @Inject(R.id.picLL)
    private LinearLayout picLL;

    @Inject(R.id.videoLL)
    private LinearLayout videoLL;

    @Inject(R.id.liveLL)
    private LinearLayout liveLL;

    private Listener listener;

    public MainPlusDialog(Context context) {
        super(context);
    }

    public MainPlusDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MainPlusDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_mainplus);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        closeLL.setOnClickListener(this);
        picLL.setOnClickListener(this);
        videoLL.setOnClickListener(this);
        liveLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // closeLL has no case here, so it passes through the switch to the dismiss below, as does
        // any other view registered with this handler.
        switch (v.getId()) {
            case R.id.picLL:
                if (listener != null) {
                    listener.onTakePicSelected();
                }
                break;

            case R.id.videoLL:
                if (listener != null) {
                    listener.onTakeVideoSelected();
                }
                break;

            case R.id.liveLL:
                if (listener != null) {
                    listener.onPlayLiveSelected();
                }
                break;
        }
        // Runs after every click, so the menu closes whether or not a listener is set.
        dismiss();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Empty default methods let a caller override only the options it cares about; the others do
     * nothing.
     */
    public static class Listener {

        public void onTakePicSelected() {

        }

        public void onTakeVideoSelected() {

        }

        public void onPlayLiveSelected() {

        }
    }

    /**
     * onClick reads this field at tap time, so it may be set before or after the dialog is shown.
     */
    public void setListener(Listener li) {
        listener = li;
    }

}
