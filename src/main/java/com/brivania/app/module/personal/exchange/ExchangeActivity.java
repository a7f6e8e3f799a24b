/*
 * Shows the user's point total and a fixed menu of point amounts, each priced in balance units by
 * a server-supplied rate, and lets the user submit an exchange by tapping a row. On start it
 * registers with EventBus, builds the list, then fetches the user detail. A successful fetch
 * stores the new rate and redraws the rows. Once the user info is saved, it posts that info on
 * EventBus, and this same activity receives it to refresh the point total. A successful exchange
 * request fetches the user detail again, so the rate, rows and total follow the same path.
 */
package com.brivania.app.module.personal.exchange;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_exchangerecord)
    private TextView tv_exchangerecord;
    @Inject(R.id.rv_list)
    private RecyclerView rv_list;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    private Adapter mAdapter;
    private ArrayList<Float> mList;
    // Exchange rate from points to balance, updated from the user detail response
    private float rate=1;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_exchange);
    }

    @Override
    protected void initViews() {
        // The point label comes from locally stored config rather than the network, so it is set
        // once here.
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_exchangerecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_exchangerecord:
                startActivity(ExchangeRecordActivity.class);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered before getUserInfo so the UserInfo event this activity posts after its own
        // fetch reaches onUserInfoChanged; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // The amount list is fixed, so both pull-to-refresh and load-more are turned off.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        // Shows the cached point total at once; the fetch below replaces it after fresh data is
        // saved.
        tv_point.setText(App.getApp().getUserInfo().getPoint());
        // Must run before getUserInfo, whose success handler calls mAdapter to redraw the rows
        // with the new rate.
        initList();
        showBbProgress();
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches the user detail for the stored user id; called at start and again after each
     * successful exchange.
     */
    private void getUserInfo() {
        HttpUtils.getInstance()
                .interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
                .executeGet(
                        new HttpUtils.HttpListener() {
                            @Override
                            public void onException(Throwable e) {
                                dismissBbProgress();
                                showToastShort("网络异常，请稍后再试");
                            }

                            @Override
                            public void onHttpSuccess(String json) {
                                try {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<UserDetailResponse>() {
                                    }.getType();
                                    UserDetailResponse responseResult = gson.fromJson(json, type);
                                    // Only an api_code of "200" updates anything; any other code
                                    // leaves the rate and point total as they were and just closes
                                    // the progress dialog.
                                    if (responseResult.getApi_code().equals("200")) {
                                        // Rows compute their balance as rate times amount at bind
                                        // time, so a redraw is enough to show the new prices.
                                        rate=responseResult.getJF_XNB();
                                        mAdapter.notifyDataSetChangedHandler();
                                        // The event is posted only when saving reports true, and
                                        // the posted object is App's stored user info, which
                                        // subscribers read back.
                                        if (saveUserInfo(responseResult)) {
                                            EventBus.getDefault().post(App.getApp().getUserInfo());
                                        }
                                    }
                                } catch (Exception e) {
                                    LogDebug.e(e);
                                }
                                // Outside the try so the progress dialog closes even when the
                                // response can't be parsed.
                                dismissBbProgress();
                            }
                        }
                );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo){
        tv_point.setText(App.getApp().getUserInfo().getPoint());
    }

    private void initList() {
        mList =new ArrayList<>();
        mList.add(100f);
        mList.add(200f);
        mList.add(300f);
        mList.add(500f);
        mList.add(1000f);
        mAdapter = new Adapter(this, mList);
        rv_list.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
    }

    /**
     * Binds each fixed amount to a row showing the points, their balance price and the configured
     * unit names.
     */
    private class Adapter extends BaseAdapter<Holder, Float> {

        public Adapter(Context context, ArrayList<Float> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_exchangevalue, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return new Holder(convertView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            // Captured as final so the click listener below sends the amount of this row.
            final float value = getItem(position);
            holder.tv_point.setText(CommonUtil.formatDecimal(value, "0"));
            // Price is rate × amount, formatted with pattern "0"; with rate 0.5 and 300 points the
            // row shows 150.
            holder.tv_shell.setText(CommonUtil.formatDecimal(rate*value, "0"));
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            holder.tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the same formatted string shown in tv_point, so 100f is sent as "100".
                    withDraw(CommonUtil.formatDecimal(value, "0"));
                }
            });
        }

    }

    /**
     * Posts an exchange request for the given point amount; no progress dialog is shown for this
     * request.
     */
    private void withDraw(String amount) {
        HttpUtils.RequestParam requestParam=new HttpUtils.RequestParam();
        requestParam.add("amount",amount);
        HttpUtils.getInstance()
                .interfaceapi("exchange?")
                .params(requestParam)
                .executePost(
                        new HttpUtils.HttpListener() {
                            @Override
                            public void onException(Throwable e) {
                                showToastShort("网络异常");
                            }

                            @Override
                            public void onHttpSuccess(String json) {
                                try {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ResponseResult>() {
                                    }.getType();
                                    ResponseResult responseResult = gson.fromJson(json, type);
                                    // On success the user detail is fetched again so the point
                                    // total and rate reflect the exchange; on any other code the
                                    // server message is shown.
                                    if (responseResult.getApi_code().equals("200")) {
                                        showToastShort("兑换申请成功");
                                        getUserInfo();
                                    } else {
                                        showToastShort(responseResult.getApi_msg());
                                    }
                                } catch (Exception e) {
                                    LogDebug.e(e);
                                }
                            }
                        }
                );
    }

    /**
     * Fields carry view ids from item_exchangevalue; the constructor only passes the view to the
     * base class.
     */
    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_point)
        public TextView tv_point;
        @Inject(R.id.tv_shell)
        public TextView tv_shell;
        @Inject(R.id.tv_unit)
        public TextView tv_unit;
        @Inject(R.id.tv_pointname)
        public TextView tv_pointname;


        public Holder(View itemView) {
            super(itemView);
        }
    }
}
