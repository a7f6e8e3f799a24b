/*
 * Shows service red-pack cards that can be opened only after a countdown, spread across the screen
 * in the same way as the plain red-pack frame. addPack inflates a card, disables its open button,
 * adds the card at index 0, starts a TimerTask that counts down on that button, and spreads the
 * cards again with sortChildren. When the countdown ends the button is enabled; opening then
 * reports the pack's uuid and removes the card.
 */
package com.brivania.app.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.live.entity.HBFInfo;
import com.brivania.app.R;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.timecount.CountDownTimer;

/**
 *
 * 服务红包
 */

public class ServiceRedPackFramLayout extends FrameLayout {


    public ServiceRedPackFramLayout(Context context) {
        super(context);
    }

    public ServiceRedPackFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceRedPackFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPack(HBFInfo hbfInfo) {
        addPack(hbfInfo, null);
    }

    public void addPack(final HBFInfo hbfInfo, final Listener onClickListener) {
        final View redpack = LayoutInflater.from(getContext()).inflate(R.layout.dialog_serviceredpack, this, false);
        TextView tv_open1 = (TextView) redpack.findViewById(R.id.tv_open);
        ImageView iv_close1 = (ImageView) redpack.findViewById(R.id.iv_close);

        // The button starts disabled and shows the raw seconds text, so it cannot be tapped before
        // the timer's onFinish enables it.
        tv_open1.setText(hbfInfo.getTime());
        tv_open1.setEnabled(false);
        iv_close1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                removeView(redpack);
                sortChildren();

            }
        });
        // The listener passed to addPack wins over the stored one; the card is removed and the
        // rest are spread again even if neither listener is set.
        tv_open1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onOpen(hbfInfo.getUuid());
                } else if (listener != null) {
                    listener.onOpen(hbfInfo.getUuid());
                }
                removeView(redpack);
                sortChildren();
            }
        });
        FrameLayout.LayoutParams params = new LayoutParams(CommonUtil.dip2px(180, getContext()), CommonUtil.dip2px(210, getContext()));
        params.gravity = Gravity.CENTER;
        redpack.setLayoutParams(params);
        addView(redpack, 0);
        // getTime() must hold a whole number of seconds: it is parsed as an int and multiplied
        // into milliseconds, so "5" gives a 5000 ms countdown with a 10 ms interval. A non-numeric
        // value throws NumberFormatException after the card has already been added.
        TimerTask timerTask = new TimerTask(Integer.parseInt(hbfInfo.getTime()) * 1000, 10, hbfInfo, tv_open1);
        timerTask.start();
        sortChildren();
    }

    /**
     * Same spreading rule as the plain red-pack frame, but with the 180 dp card width. With a 1080
     * px screen at 3 px per dp, maxX is 540, and two cards sit at +270 and -270.
     */
    private void sortChildren() {
        float screenw = CommonUtil.getDisplayMetrics(getContext()).widthPixels;
        float maxX = screenw - CommonUtil.dip2px(180, getContext());

        int childcount = getChildCount();

        if (childcount == 0) {
            return;
        }

        if (childcount == 1) {
            getChildAt(0).setTranslationX(0);
        } else {
            float perX = maxX / (childcount - 1);
            for (int i = 0; i < childcount; i++) {
                float curX = maxX / 2 - i * perX;
                getChildAt(i).setTranslationX(curX);
            }
        }

    }


    private Listener listener;

    /**
     * Replaces any earlier listener, including with null.
     */
    public void setListener(Listener li) {
            listener = li;
    }


    public static class Listener {
        public void onOpen(String hbfid) {

        }
    }

    /**
     * Drives the open button of one card; each instance holds its own HBFInfo and TextView, so
     * several cards count down independently.
     */
    private class TimerTask extends CountDownTimer {

        private HBFInfo mHBFInfo;
        private TextView tv_open;

        public TimerTask(long millisInFuture, long countDownInterval, HBFInfo hbfInfo, TextView view) {
            super(millisInFuture, countDownInterval);
            mHBFInfo = hbfInfo;
            tv_open = view;
        }

        @Override
        public void onStart() {
            tv_open.setText(mHBFInfo.getTime());
            tv_open.setEnabled(false);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left using integer division, so 4990 ms shows 4.
            tv_open.setText(millisUntilFinished / 1000 + "");

        }

        @Override
        public void onFinish() {
            tv_open.setText("拆");
            tv_open.setEnabled(true);
        }
    }


}
