/*
 * Red packet dialog whose open button stays disabled during a countdown taken from
 * HBFInfo.getTime(), read as whole seconds. afterOnCreate starts a TimerTask that rewrites the
 * button text with the seconds left. When the countdown finishes, the task shows the open label
 * and enables the button; pressing it then passes the packet uuid to Listener.onOpen. Outside taps
 * do not close the dialog.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.live.entity.HBFInfo;
import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.timecount.CountDownTimer;

public class ServiceRedPackDialog extends BaseDialog {

    @Inject(R.id.tv_open)
    private TextView tv_open;

    @Inject(R.id.iv_close)
    private ImageView iv_close;

    private HBFInfo mHBFInfo;

    private Listener listener;

    public ServiceRedPackDialog(Context context) {
        super(context);
    }

    public ServiceRedPackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ServiceRedPackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_serviceredpack);
    }

    @Override
    protected void initViews() {
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_open.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_open:
                if (listener != null) {
                    listener.onOpen(mHBFInfo.getUuid());
                }
                dismiss();

                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mHBFInfo != null) {
            tv_open.setText(mHBFInfo.getTime());
            // The time string is taken as seconds and scaled to milliseconds, with a tick every 10
            // ms; for example, "5" gives a 5000 ms timer.
            TimerTask timerTask = new TimerTask(Integer.parseInt(mHBFInfo.getTime()) * 1000, 10);
            timerTask.start();
        }
        // Keeps the button disabled even when no packet was set; in that case no timer runs, so it
        // stays disabled.
        tv_open.setEnabled(false);
    }

    public static class Listener {

        public void onOpen(String uid) {

        }
    }

    public void setHBFInfo(HBFInfo hbfInfo) {
        mHBFInfo = hbfInfo;
        if (tv_open != null) {
            // Only the text is updated here; the countdown itself starts in afterOnCreate.
            tv_open.setText(mHBFInfo.getTime());
        }
    }

    public void setListener(Listener li) {
        listener = li;
    }

    /**
     * 倒计时结束前禁用“拆”按钮，并显示剩余秒数
     */
    private class TimerTask extends CountDownTimer {

        public TimerTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_open.setText("拆");
            tv_open.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 4999 ms left shows "4" and 999 ms left shows "0".
            tv_open.setText("" + millisUntilFinished / 1000);

        }

        @Override
        public void onStart() {

            // Restores the full starting value and disables the button when the timer starts.
            tv_open.setText(mHBFInfo.getTime());
            tv_open.setEnabled(false);
        }

    }
}
