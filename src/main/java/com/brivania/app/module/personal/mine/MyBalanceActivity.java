/*
 * Shows the user's balance in a configurable virtual unit and lets them top it up. The user either
 * picks one of five fixed shell packages from the list or types a whole-yuan amount, and each
 * choice clears the other. RATE is the number of shells per yuan; it sets both the list prices and
 * the live preview for a typed amount. On confirm, checkPay stores the yuan amount in payRMB and
 * sends it to the selected payment row's method, which posts it to that method's charge endpoint
 * and hands the server's signed order to the matching SDK or screen. onResume fetches fresh user
 * details, and mHandler then redraws the balance.
 */
package com.brivania.app.module.personal.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.AliPayActivity;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.entity.ConfigInfo;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.module.personal.record.BillRecordActivity;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.pojo.pay.AliPayResponse;
import com.brivania.app.pojo.pay.LLPayResponse;
import com.brivania.app.pojo.pay.WxPayResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.ll.MobileSecurePayer;
import com.brivania.app.util.ll.PayOrder;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends BaseActivity {

    private static final String RMB_BEFORE = "￥ ";

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_title)
    private TextView tv_title;

    @Inject(R.id.tv_balance)
    private TextView tv_balance;

    @Inject(R.id.tv_bill)
    private TextView tv_bill;

    @Inject(R.id.rv_list)
    private RecyclerView rv_list;

    @Inject(R.id.wxpayLL)
    private LinearLayout wxpayLL;

    @Inject(R.id.alipayLL)
    private LinearLayout alipayLL;

    @Inject(R.id.llpayLL)
    private LinearLayout llpayLL;

    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    @Inject(R.id.tv_chargebalance)
    private TextView tv_chargebalance;

    @Inject(R.id.et_rmb)
    private EditText et_rmb;

    @Inject(R.id.input_shell)
    private TextView input_shell;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.tv_kefu)
    private TextView tv_kefu;

    /**
     * WeChat API handle, created and registered in afterOnCreate; wxPay sends its PayReq through
     * it, so it must exist before the confirm button can be used.
     */
    private IWXAPI WXApi;

    private Adapter mAdapter;

    /**
     * The fixed packages. At most one is selected at a time, because every item click clears them
     * all before selecting. Typing an amount clears them all too, which checkPay reads as "use the
     * typed amount".
     */
    private ArrayList<Balance> mBalances;

    /**
     * Shells per yuan, 10 unless afterOnCreate finds a non-zero configured value. Balance.setShell
     * reads it when each package is built, so it must be settled before initList runs; at 10, a
     * 980-shell package costs 98 yuan.
     */
    private double RATE = 10;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mybalance);
    }

    @Override
    protected void initViews() {

        // Both labels take the unit's display name from the stored config, so the wording follows
        // whatever name the config holds.
        tv_title.setText("我的" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_chargebalance.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "数：");
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        wxpayLL.setOnClickListener(this);
        alipayLL.setOnClickListener(this);
        llpayLL.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_bill.setOnClickListener(this);
        tv_kefu.setOnClickListener(this);

        // Single selection: clear every package, mark the tapped one, redraw. Clearing et_rmb
        // afterwards makes the text watcher see empty text, and in that case it only blanks the
        // preview, so the selection just made survives.
        rv_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                for (Balance balance : mBalances) {
                    balance.setSelected(false);
                }
                mBalances.get(position).setSelected(true);
                mAdapter.notifyDataSetChanged();

                et_rmb.setText("");
            }
        });

        et_rmb.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count,
                                          int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text only blanks the preview and leaves the list selection alone.
                // Non-empty text is read as whole yuan and multiplied by RATE, so "50" at RATE 10
                // shows 500 shells; it also deselects every package, so checkPay will use the
                // typed amount.
                if(CommonUtil.isEmpty(et_rmb.getText().toString())){
                    input_shell.setText("");
                }else{
                    String rmb = et_rmb.getText().toString();
                    long shells = Long.parseLong(rmb);
                    input_shell.setText(CommonUtil.formatDecimal((shells)*RATE,"0"));

                    for (Balance balance : mBalances) {
                        balance.setSelected(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                checkPay();
                break;
            case R.id.tv_bill:
                startActivity(BillRecordActivity.class);
                break;
            case R.id.wxpayLL:
                selectWxPay();
                break;
            case R.id.alipayLL:
                selectAliPay();
                break;
            case R.id.llpayLL:
                selectLlPay();
                break;
            case R.id.tv_kefu:
                // Dials the customer-service number held in the stored config.
                SysUtil.callPhone(this, App.getApp().getConfigInfoFromPrefrence().getPHONE_NUMBER());
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // A missing config or a rate of 0 keeps the default of 10, which also keeps
        // Balance.setShell from dividing by zero.
        ConfigInfo configInfo = App.getApp().getConfigInfoFromPrefrence();
        if (configInfo != null) {
            double rate = configInfo.getRMB_XNB();
            if (rate != 0) {
                RATE = rate;
            }
        }

        // Both the header and the footer are turned off, so the layout gives neither
        // pull-to-refresh nor load-more.
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);

        WXApi = WXAPIFactory.createWXAPI(getThis(), "YOUR_WECHAT_APP_ID");
        WXApi.registerApp("YOUR_WECHAT_APP_ID");

        // Runs after RATE is settled, because each package's yuan price is computed when it is
        // constructed.
        initList();

        // WeChat starts preselected; in this code it is the only row that ever becomes selected,
        // since the other two rows just show a toast.
        selectWxPay();

        // Shows the cached balance at once; onResume then requests fresh figures from the server.
        showBalance();
    }

    /**
     * Five fixed shell amounts priced at shell / RATE, so 300 shells at RATE 10 cost 30 yuan. None
     * starts selected, so until the user taps or types, checkPay asks for an amount.
     */
    private void initList() {
        mBalances = new ArrayList<Balance>();
        mBalances.add(new Balance(300));
        mBalances.add(new Balance(980));
        mBalances.add(new Balance(2980));
        mBalances.add(new Balance(5000));
        mBalances.add(new Balance(10000));

        mAdapter = new Adapter(this, mBalances);
        rv_list.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
    }

    private void selectWxPay() {
        wxpayLL.setSelected(true);
        alipayLL.setSelected(false);
        llpayLL.setSelected(false);
    }

    private void selectAliPay() {
        showToastShort("暂不支持支付宝");
    }

    private void selectLlPay() {
        showToastShort("暂不支持银行卡");
    }

    /**
     * Reads the balance from the app-wide UserInfo, which getUserInfo refreshes through
     * saveUserInfo.
     */
    private void showBalance() {
        UserInfo userInfo = App.getApp().getUserInfo();
        tv_balance.setText(userInfo.getBalance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    /**
     * One top-up package. The yuan price is derived from the shell count only in setShell; setRmb
     * overwrites the price without touching the shell count, and the no-argument constructor
     * leaves both at zero.
     */
    private class Balance implements Serializable {
        private long shell;
        private double rmb;
        private boolean selected;

        public Balance() {

        }

        public Balance(long shell) {
            setShell(shell);
        }

        public long getShell() {
            return shell;
        }

        public void setShell(long shell) {
            this.shell = shell;
            // Double division because RATE is a double: 2980 / 10 gives 298.0, and with a rate of
            // 3, 1000 shells give 333.33….
            rmb = shell / RATE;
        }

        public double getRmb() {
            return rmb;
        }

        public void setRmb(double rmb) {
            this.rmb = rmb;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Binds each Balance to a row. The check mark uses INVISIBLE rather than GONE, so unselected
     * rows keep the same layout. The price shown uses the "0" pattern, while checkPay sends
     * String.valueOf of the raw double, for example "98.0".
     */
    private class Adapter extends BaseAdapter<Holder, Balance> {

        public Adapter(Context context, ArrayList<Balance> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_mybalance_list, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            Balance balance = getItem(position);
            if (balance.isSelected()) {
                holder.iv_gou.setVisibility(View.VISIBLE);
            } else {
                holder.iv_gou.setVisibility(View.INVISIBLE);
            }
            long shell = balance.getShell();
            double rmb = balance.getRmb();
            holder.tv_shell.setText(String.valueOf(shell));
            holder.tv_rmb.setText("￥ " + CommonUtil.formatDecimal(rmb, "0"));
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.tv_shell)
        public TextView tv_shell;

        @Inject(R.id.tv_rmb)
        public TextView tv_rmb;

        @Inject(R.id.iv_gou)
        public ImageView iv_gou;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 获取用户详细信息
     */
    private void getUserInfo() {
        // GETs the current user's details. On api_code "200", saveUserInfo stores them, and if it
        // returns true the refreshed UserInfo is posted on EventBus for other listeners. Parse
        // errors are only logged. onException does nothing, so after a network failure the balance
        // on screen stays as it was.
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);

                    // 请求成功
                    if (responseResult.getApi_code().equals("200")) {

                        if (saveUserInfo(responseResult)) { //更新本地用户信息
                            EventBus.getDefault().post(App.getApp().getUserInfo()); //更新界面
                        }

                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // Sent whether or not the code was "200", so the balance is redrawn from whatever
                // UserInfo now holds. mHandler belongs to the thread that created the activity, so
                // the TextView update runs there whichever thread delivers this callback.
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    //充值
    private String payRMB;

    /**
     * A selected package wins over typed text. Typed text is trimmed; empty text or an amount of
     * 500000 or more shows a toast and stops. A package sends its double price ("98.0" for 980
     * shells at RATE 10), while typed text is sent as entered ("50"). If no payment row is
     * selected, nothing is called.
     */
    private void checkPay(){
        Balance selected = null;
        for (Balance balance : mBalances) {
            if (balance.isSelected()) {
                selected = balance;
                break;
            }
        }
        if (selected == null) {
            payRMB = et_rmb.getText().toString().trim();
            if(CommonUtil.isEmpty(payRMB)){
                showToastShort("请选择充值金额");
                return;
            }
            // Parsed as a long, matching the shell preview, so long digit strings reach the
            // large-amount message.
            if (Long.parseLong(payRMB)>=500000){
                showToastShort("大额充值请联系客服");
                return;
            }
        } else {
            payRMB = String.valueOf(selected.getRmb());
        }

        if (wxpayLL.isSelected()) {
            wxPay();
        } else if (alipayLL.isSelected()) {
            aliPay();
        } else if (llpayLL.isSelected()) {
            llPay();
        }
    }

    /**
     * Every message redraws the balance, whatever its what value.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showBalance();
        }
    };

    /**
     * POSTs the amount to the WeChat charge endpoint. On "200", it copies the server-signed prepay
     * fields into a PayReq and sends it through WXApi; this activity does not receive the payment
     * result. Any other code shows the server's message, and a parse or field failure shows a
     * generic failure toast.
     */
    private void wxPay() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("amount", payRMB);

        HttpUtils.getInstance().interfaceapi("charge/wx/android?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    WxPayResponse response = gson.fromJson(string, WxPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        PayReq req = new PayReq();
                        req.appId = response.getAppid();
                        req.partnerId = response.getPartnerid();
                        req.prepayId = response.getPrepayid();
                        req.nonceStr = response.getNoncestr();
                        req.timeStamp = response.getTimestamp();
                        req.packageValue = response.getPackageValue();
                        req.sign = response.getSign();
                        WXApi.sendReq(req);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * The server creates an order; its id and payRMB go to AliPayActivity as "orderid" and
     * "price", and that screen carries out the payment.
     */
    private void aliPay() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("amount", payRMB);

        HttpUtils.getInstance().interfaceapi("charge/zfb/android?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    AliPayResponse response = gson.fromJson(string, AliPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        Intent i = new Intent(getThis(), AliPayActivity.class);
                        i.putExtra("price",payRMB);
                        i.putExtra("orderid", response.getOrderid());
                        startActivity(i);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Copies every field of the server's response into a PayOrder and serializes it to JSON with
     * the same Gson. It then passes the JSON to MobileSecurePayer with mLLHandler and LL_PAY, so
     * the outcome comes back as a message to that handler.
     */
    private void llPay() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("amount", payRMB);

        HttpUtils.getInstance().interfaceapi("charge/ll/android?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    LLPayResponse response = gson.fromJson(string, LLPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        PayOrder payOrder = new PayOrder();
                        payOrder.setApp_request(response.getApp_request());
                        payOrder.setBusi_partner(response.getBusi_partner());
                        payOrder.setDt_order(response.getDt_order());
                        payOrder.setNo_order(response.getNo_order());
                        payOrder.setInfo_order(response.getInfo_order());
                        payOrder.setName_goods(response.getName_goods());
                        payOrder.setNotify_url(response.getNotify_url());
                        payOrder.setSign_type(response.getSign_type());
                        payOrder.setValid_order(response.getValid_order());
                        payOrder.setUser_id(response.getUser_id());
                        payOrder.setMoney_order(response.getMoney_order());
                        payOrder.setRisk_item(response.getRisk_item());
                        payOrder.setOid_partner(response.getOid_partner());
                        payOrder.setSign(response.getSign());

                        String content4Pay = gson.toJson(payOrder);

                        MobileSecurePayer msp = new MobileSecurePayer();
                        msp.pay(content4Pay, mLLHandler, LL_PAY, MyBalanceActivity.this, false);

                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    private static final int LL_PAY = 0;
    /**
     * msg.obj carries the payer's JSON result. ret_code "0000" reports success. "2008" shows a
     * toast only when result_pay is PROCESSING, ignoring case, and otherwise shows nothing. Any
     * other code is shown with ret_msg as a failure. A result that isn't valid JSON shows a
     * failed-transaction toast.
     */
    private Handler mLLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LL_PAY: {
                    String strRet = (String) msg.obj;
                    try {
                        JSONObject objContent = new JSONObject(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");
                        if ("0000".equals(retCode)) {
                            // 支付成功
                            showToastShort("支付成功，交易状态码：" + retCode);
                        } else if ("2008".equals(retCode)) {
                            // 处理中
                            String resulPay = objContent.optString("result_pay");
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                showToastShort(retMsg + "交易状态码：" + retCode);
                            }
                        } else {
                            // 其他值，视为交易失败
                            showToastShort(retMsg + "交易状态码：" + retCode);
                        }

                    } catch (JSONException e) {
                        LogDebug.e(e);
                        showToastShort("交易失败");
                    }
                }
                default:
                    break;
            }
        }
    };
}
