/*
 * Stacks incoming red-pack cards in a frame and spreads them horizontally. addPack inflates a card
 * from the HBFInfo, wires its close and open buttons, inserts it at index 0 and calls
 * sortChildren, which recomputes every child's horizontal offset. Both buttons remove their card
 * and run sortChildren again. Opening reports the pack's uuid to the listener passed to addPack if
 * there is one, otherwise to the one stored by setListener.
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
import com.brivania.app.config.NetConfig;
import com.brivania.app.util.Utils;

import library.mlibrary.util.common.CommonUtil;

public class RedPackFramLayout extends FrameLayout {


    public RedPackFramLayout(Context context) {
        super(context);
    }

    public RedPackFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPackFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPack(HBFInfo hbfInfo) {
        addPack(hbfInfo, null);
    }

    public void addPack(final HBFInfo hbfInfo,final Listener onClickListener) {
        final View redpack = LayoutInflater.from(getContext()).inflate(R.layout.dialog_redpack, this, false);
        TextView tv_open1 = (TextView) redpack.findViewById(R.id.tv_open);
        TextView tv_name1 = (TextView) redpack.findViewById(R.id.tv_name);
        TextView tv_content1 = (TextView) redpack.findViewById(R.id.tv_content);
        ImageView iv_avatar1 = (ImageView) redpack.findViewById(R.id.iv_avatar);
        ImageView iv_close1 = (ImageView) redpack.findViewById(R.id.iv_close);

        // The avatar is loaded at 100 by 100 from an address built from the sender id and avatar
        // timestamp.
        Utils.showImage(getContext(), iv_avatar1, 100, 100, NetConfig.getAvatar(hbfInfo.getFromid(), hbfInfo.getAvatartime()));
        tv_name1.setText(hbfInfo.getFromname());
        tv_content1.setText(hbfInfo.getWord());
        iv_close1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                removeView(redpack);
                sortChildren();

            }
        });
        // The listener passed to addPack takes precedence; the stored listener is used only when
        // none was passed, and the card is removed whether or not anyone is notified.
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
        FrameLayout.LayoutParams params = new LayoutParams(CommonUtil.dip2px(251, getContext()), CommonUtil.dip2px(359, getContext()));
        params.gravity = Gravity.CENTER;
        redpack.setLayoutParams(params);
        // Index 0 puts the newest card first in child order, so it is drawn beneath older ones and
        // gets the rightmost offset in sortChildren.
        addView(redpack, 0);
        sortChildren();
    }

    /**
     * Spreads children evenly across the free width. maxX is the screen width minus one card
     * width, and child i gets maxX/2 - i*maxX/(n-1), so offsets run from +maxX/2 down to -maxX/2
     * around the centered gravity. With a 1080 px screen and a 753 px card, maxX is 327 and three
     * cards get 163.5, 0 and -163.5; a single card stays centered.
     */
    private void sortChildren() {
        float screenw = CommonUtil.getDisplayMetrics(getContext()).widthPixels;
        float maxX = screenw - CommonUtil.dip2px(251, getContext());

        int childcount = getChildCount();

        if (childcount == 0) {
            return;
        }

        if (childcount == 1) {
            getChildAt(0).setTranslationX(0);
        } else {
            float perX = maxX / (childcount-1);
            for (int i = 0; i < childcount; i++) {
                float curX = maxX / 2 - i * perX;
                getChildAt(i).setTranslationX(curX);
            }
        }

    }


    private Listener listener;

    /**
     * Keeps only the first listener; later calls are ignored while one is set.
     */
    public void setListener(Listener li) {
        if (listener == null) {
            listener = li;
        }
    }


    public static class Listener {
        public void onOpen(String hbfid) {

        }
    }


}
