/*
 * Popup with two choices, send and receive. A tap reports `SEND` (0) or `RECEIVE` (1) to the
 * registered `Listener`, if there is one, and then closes. `Listener` is a class with an empty
 * `onSelected`, so callers override only what they need.
 */
package com.brivania.app.module.ranking;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BasePopWindow;

import library.mlibrary.util.inject.Inject;

public class SendReceivePop extends BasePopWindow {
    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_receive)
    private TextView tv_receive;

    private Listener listener;

    public static final int SEND = 0;
    public static final int RECEIVE = 1;
    public SendReceivePop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        setWidth(1.0f);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_sendreceive);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
    }

    /**
     * Every click routed here dismisses the popup, even when no listener is set or the id matches
     * neither option.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                if (listener != null)
                    listener.onSelected(SEND);
                break;
            case R.id.tv_receive:
                if (listener != null) {
                    listener.onSelected(RECEIVE);
                }
                break;
        }
        dismiss();
    }

    @Override
    protected void afterOnCreate() {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A no-op default, so a popup without a listener, or a subclass that ignores a choice, does
     * nothing.
     */
    public static class Listener {
        public void onSelected(int index) {
        }
    }
}
