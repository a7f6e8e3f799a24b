/*
 * Shows the order number and amount from the intent, then after 1.5 seconds logs, toasts a
 * cancellation, sets RESULT_CANCELED and finishes. A caller waiting for a result therefore never
 * gets RESULT_OK from this screen. Leaving early removes the pending step, and the default result
 * is cancelled as well.
 */
package com.brivania.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.brivania.app.base.BaseActivity;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

/** Alipay checkout for a server order ("orderid", "price"): no Alipay client is on the device, so the order shows briefly and ends unpaid (cancelled). */
public class AliPayActivity extends BaseActivity {
    @Inject(R.id.tv_order)
    private TextView tv_order;
    private String mPrice;
    private String mOrderid;
    private final Handler mHandler = new Handler();

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_alipay);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        // Missing extras stay null and show as "null" in the order text.
        mPrice = intent.getStringExtra("price");
        mOrderid = intent.getStringExtra("orderid");
    }

    @Override
    protected void initViews() {
        // The labels read "Order number:" and "Amount paid:" with the amount in yuan, on two
        // lines.
        tv_order.setText("订单号：" + mOrderid + "\n支付金额：" + mPrice + "元");
    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Fires once, 1500 ms after creation, on the main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogDebug.d("AliPayActivity", "order " + mOrderid + " ended unpaid: cancelled");
                showToastShort("支付已取消");
                // Set before finish so the result reaches the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable so it never toasts or finishes an activity that is already
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
