/*
 * Drop-down list of digit-count choices for the number list. A tap reports 5, 6, 7 or 8 to the
 * listener, or null for the all row, which the list fragment treats as no digit filter, and then
 * dismisses the popup. Any dismissal is forwarded to the listener's onDismiss. The listener is
 * optional and is checked for null before each call.
 */
package com.brivania.app.module.found.shop.lianghao;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BasePopWindow;

import library.mlibrary.util.inject.Inject;

public class SizePop extends BasePopWindow implements PopupWindow.OnDismissListener {

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_lianghaosize);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        tv_all.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_6.setOnClickListener(this);
        tv_7.setOnClickListener(this);
        tv_8.setOnClickListener(this);
        getPopupWindow().setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                if (listener != null) {
                    // Null here, unlike the 0 that PricePop sends for its all row, so listeners
                    // must accept a null value.
                    listener.onSelected(null);
                }
                break;
            case R.id.tv_5:
                if (listener != null) {
                    listener.onSelected("5");
                }
                break;
            case R.id.tv_6:
                if (listener != null) {
                    listener.onSelected("6");
                }
                break;
            case R.id.tv_7:
                if (listener != null) {
                    listener.onSelected("7");
                }
                break;
            case R.id.tv_8:
                if (listener != null) {
                    listener.onSelected("8");
                }
                break;
        }
        // Dismisses after any click, once the selection has been reported, so onDismiss always
        // follows onSelected.
        dismiss();
    }

    @Override
    protected void afterOnCreate() {

    }

    @Override
    public void onSetAttr() {
        setWidth(1f);
    }

    @Inject(R.id.tv_all)
    private TextView tv_all;
    @Inject(R.id.tv_5)
    private TextView tv_5;
    @Inject(R.id.tv_6)
    private TextView tv_6;
    @Inject(R.id.tv_7)
    private TextView tv_7;
    @Inject(R.id.tv_8)
    private TextView tv_8;

    public SizePop(Context context) {
        super(context);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Empty default methods let callers override just the callback they need.
     */
    public static class Listener {
        public void onSelected(String size) {
        }

        public void onDismiss() {
        }
    }
}
