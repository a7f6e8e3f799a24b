/*
 * Drop-down list of five price bands whose labels end in the balance name read from stored config.
 * A tap reports a band code to the listener, 0 for the all row and 1 to 4 for the bands in order,
 * and then dismisses the popup. The dismissal in turn calls the listener's onDismiss, so a pick
 * produces onSelected followed by onDismiss. The listener is optional and is checked for null
 * before every call.
 */
package com.brivania.app.module.found.shop.lianghao;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BasePopWindow;

import library.mlibrary.util.inject.Inject;

public class PricePop extends BasePopWindow implements PopupWindow.OnDismissListener {

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_lianghaoprice);
    }

    @Override
    protected void initViews() {
        // The band bounds are fixed in the text; only the currency name comes from stored config.
        tv_1.setText("1-999" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_2.setText("1000-9999" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_3.setText("10000-49999" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_4.setText("50000" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "以上");
    }

    @Override
    protected void onSetListener() {
        tv_all.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);

        // Sends any closing of the underlying window to onDismiss below, which forwards it to the
        // listener.
        getPopupWindow().setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                if (listener != null) {
                    listener.onSelected("0");
                }
                break;
            case R.id.tv_1:
                if (listener != null) {
                    listener.onSelected("1");
                }
                break;
            case R.id.tv_2:
                if (listener != null) {
                    listener.onSelected("2");
                }
                break;
            case R.id.tv_3:
                if (listener != null) {
                    listener.onSelected("3");
                }
                break;
            case R.id.tv_4:
                if (listener != null) {
                    listener.onSelected("4");
                }
                break;
        }
        // Runs for every click, including ids outside the switch, and after the listener call, so
        // the selection is reported before onDismiss fires.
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
    @Inject(R.id.tv_1)
    private TextView tv_1;
    @Inject(R.id.tv_2)
    private TextView tv_2;
    @Inject(R.id.tv_3)
    private TextView tv_3;
    @Inject(R.id.tv_4)
    private TextView tv_4;

    public PricePop(Context context) {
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
     * A class with empty methods rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class Listener {
        public void onSelected(String price) {
        }

        public void onDismiss() {
        }
    }
}
