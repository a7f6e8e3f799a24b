/*
 * Collects the inputs for sending a red packet (packet count, total amount, message and a paid
 * server-wide notice toggle) in a full-height bottom sheet and hands them to a Listener on
 * confirm. Labels and balance come from App's user info and stored config, and the balance is
 * refreshed on every show. The count is clamped while typing, the total is checked against a
 * minimum only on confirm, and a recharge row opens the balance screen.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.module.personal.mine.MyBalanceActivity;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;

/**
 * function: 发红包对话框
 */

public class FHBDialog extends BaseDialog implements DialogInterface.OnShowListener {

    @Inject(R.id.et_count)
    private EditText et_count;

    @Inject(R.id.et_total)
    private EditText et_total;
    @Inject(R.id.tv_totalunit)
    private TextView tv_totalunit;

    @Inject(R.id.et_msg)
    private EditText et_msg;

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.serviceLL)
    private LinearLayout serviceLL;

    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    @Inject(R.id.tv_yue)
    private TextView tv_yue;

    @Inject(R.id.tv_current)
    private TextView tv_current;

    @Inject(R.id.tv_servicetip)
    private TextView tv_servicetip;

    @Inject(R.id.tv_mintip)
    private TextView tv_mintip;

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;

    /**
     * Receives confirmed input; when null, tapping confirm just dismisses without any validation.
     */
    private Listener listener;

    public FHBDialog(Context context) {
        super(context);
    }

    public FHBDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FHBDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_fahongbao);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        // Outside taps don't close the sheet; the back icon, confirm and recharge rows dismiss it
        // in onClick.
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        serviceLL.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        setOnShowListener(this);
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clamp the packet count to the range 1..500
                String counts = et_count.getText().toString();
                // Empty or non-numeric text, or a number too large for int, throws and is left as
                // typed. Writing the clamped value re-enters this watcher, but the new text is in
                // range so it stops there; e.g. typing 600 becomes 500 and 0 becomes 1.
                try{
                    int count = Integer.parseInt(counts);
                    if (count <= 0){
                        counts = "1";
                        et_count.setText(counts);
                    }else if (count > 500){
                        counts = "500";
                        et_count.setText(counts);
                    }
                }catch (Exception e){}

            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Stretches the root layout to screen height minus status bar, e.g. 1920 − 72 = 1848 px.
        int height = CommonUtil.getDisplayMetrics(getActivity()).heightPixels - CommonUtil.getStatusBarHeight(getActivity());
        parentLL.getLayoutParams().height = height;
        tv_yue.setText(App.getApp().getUserInfo().getBalance());
        tv_mintip.setText("最少发放"+10+App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_totalunit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_current.setText("当前"+App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        // The unit name comes from stored config; the minimum of 10 and the notice fee of 100 are
        // written into these texts, and the minimum is also enforced in onClick.
        tv_servicetip.setText("(全服钱袋将收取"+100+App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME()+ "的全服通知费)");
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Refreshes the balance on every show, so a reused dialog reflects the latest user info,
        // e.g. after returning from the balance screen; the null check skips this if the view
        // isn't bound.
        if (tv_yue != null){
            tv_yue.setText(App.getApp().getUserInfo().getBalance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener!=null){
                    String count = et_count.getText().toString();
                    String total= et_total.getText().toString();
                    String msg = et_msg.getText().toString();
                    boolean service = serviceLL.isSelected();
                    // Missing count or total: toast and break out of the switch, leaving the
                    // dialog open for editing.
                    if (CommonUtil.isEmpty(count) || CommonUtil.isEmpty(total)){
                        showToastShort("请将钱袋信息填写完整");
                        break;
                    }
                    // Amounts under 10 are reset to 10 and the dialog stays open, e.g. 5 becomes
                    // 10 and must be confirmed again. Non-numeric or over-long text throws, is
                    // ignored and is passed on unchecked; the count relies on the watcher's clamp.
                    try{
                        long totalValue = Long.parseLong(total);
                        if (totalValue < 10){
                            total = "10";
                            et_total.setText(total);
                            showToastShort("最少发放"+10+App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                            break;
                        }
                    }catch (Exception e){}

                    // A blank message is replaced with a fixed default greeting before reporting.
                    if (CommonUtil.isEmpty(msg)){
                        msg = "恭喜发财，大吉大利！";
                    }
                    listener.onConfirm(count,total,service,msg);
                }
                dismiss();
                break;
            case R.id.chargeLL:
                startActivity(MyBalanceActivity.class);
                dismiss();
                break;
            // Toggles the selected state that confirm reads as the service flag.
            case R.id.serviceLL:
                serviceLL.setSelected(!serviceLL.isSelected());
                break;
        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The empty default method lets callers override just onConfirm; all values are passed as raw
     * strings.
     */
    public static class Listener{
        public void onConfirm(String count,String total,boolean service,String msg){}
    }
}
