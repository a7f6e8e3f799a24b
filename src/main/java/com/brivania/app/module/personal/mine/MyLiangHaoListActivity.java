/*
 * Shows the user's haoma items in a two-column grid, lets the user tap one to make it active, and
 * offers a paid renewal for the active item. afterOnCreate builds the list and loads it with
 * queryUserLianghao. Tapping a cell calls activeHaoma, and tv_plus opens the dialog whose confirm
 * calls xufei. mHaoMas is the shared state: the adapter draws from it, each query replaces its
 * contents, and activation rewrites its active flags. After each load or activation,
 * checkShowXufei decides through mHandler whether tv_plus is visible.
 */
package com.brivania.app.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.pojo.personal.MyLiangHaoResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.widget.dialog.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

/** 我的靓号列表 */
public class MyLiangHaoListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_lianghaolist)
    private RecyclerView rv_lianghaolist;
    /**
     * Built on the first tv_plus click that finds an active item and reused afterwards; see
     * showXufeiDialog.
     */
    private ConfirmDialog mXufeiDialog;
    @Inject(R.id.tv_plus)
    private TextView tv_plus;
    /**
     * Created while the activity is constructed, so it handles messages on the thread that built
     * the activity. checkShowXufei, which runs from HTTP callbacks, sends 0 to show tv_plus and 1
     * to hide it; any other what value is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_plus.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tv_plus.setVisibility(View.INVISIBLE);
                    break;
            }
        };
    };

    /**
     * Binds mHaoMas items to grid cells; each cell shows the haoma and a remaining-time label, and
     * activates its item on click.
     */
    private class Adapter extends BaseAdapter<Holder, MyLiangHaoResponse.Item> {
        public Adapter(Context context, ArrayList<MyLiangHaoResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_mylianghaolist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Half the screen width matches the two columns set in initList, and each cell is half
            // as tall as it is wide: on a 1080 px wide screen a cell is 540 by 270.
            int width = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 2;
            holder.itemView.getLayoutParams().width = width;
            holder.itemView.getLayoutParams().height = width / 2;
            final MyLiangHaoResponse.Item item = getItem(position);
            // The selected state marks the active item, so the highlight moves when activeHaoma
            // refreshes the adapter.
            holder.itemView.setSelected(item.getActive() == 1);
            // Items with a positive price show whole days left until expiration; all others show a
            // fixed permanent label.
            if (item.getHaoma_info().getPrice() > 0) {
                String expiration = item.getExpiration();
                // An empty expiration is replaced by the formatted epoch time, which lies in the
                // past and so ends up as 0 days after the clamp below.
                if (CommonUtil.isEmpty(expiration)) {
                    expiration = CommonUtil.formatDate(0L, "yyyy-MM-dd HH:mm:ss");
                }
                long expirationMs = CommonUtil.formatDate(expiration, "yyyy-MM-dd HH:mm:ss");
                long currentMs = CommonUtil.getCurrentMS();
                // Integer division truncates: 302,400,000 ms left (3.5 days) gives 3, so any
                // remainder under a day is dropped.
                long day = (expirationMs - currentMs) / (24 * 3600 * 1000);
                // An expired item would give a negative count, so it is clamped to 0.
                if (day < 0) {
                    day = 0;
                }
                holder.tv_day.setText(String.valueOf(day) + "天");
            } else {
                holder.tv_day.setText("永久");
            }
            holder.tv_haoma.setText(item.getHaoma());
            // item is final, so the listener keeps the item bound at this position; a click asks
            // the server to activate it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeHaoma(item);
                }
            });
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_day)
        private TextView tv_day;
        @Inject(R.id.tv_haoma)
        private TextView tv_haoma;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * This list is shared with mAdapter and is only assigned in initList; later loads clear and
     * refill the same instance, so the adapter keeps seeing it.
     */
    private ArrayList<MyLiangHaoResponse.Item> mHaoMas;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mylianghaolist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_plus:
                // Renewal applies only to the active item; with none active, the click does
                // nothing.
                MyLiangHaoResponse.Item valid = getValidHaoma();
                if (valid != null) {
                    showXufeiDialog(valid);
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Pulling is disabled at both ends, so the list reloads only after create and after a
        // successful renewal.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        // initList must run before the request so that mHaoMas and mAdapter exist when the
        // response arrives.
        initList();
        showBbProgress();
        queryUserLianghao();
    }

    private void initList() {
        mHaoMas = new ArrayList<MyLiangHaoResponse.Item>();
        mAdapter = new Adapter(this, mHaoMas);
        // Two columns, matching the half-width cells sized in afterBindViewHolder.
        rv_lianghaolist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 2));
        rv_lianghaolist.setAdapter(mAdapter);
    }

    /* 个人靓号列表 */
    private void queryUserLianghao() {
        // Loads the user's haoma list; every path ends by dismissing the progress indicator and
        // rechecking tv_plus.
        HttpUtils.getInstance().interfaceapi("users/haoma?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable t) {
                dismissBbProgress();
                showToastShort("网络异常");
                checkShowXufei();
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson mGson = new Gson();
                    MyLiangHaoResponse lianghaoResponse = mGson.fromJson(response, MyLiangHaoResponse.class);
                    // api_code is compared as a string; a missing api_code or a malformed body
                    // throws and lands in the catch below.
                    if (lianghaoResponse.getApi_code().equals("200")) {
                        ArrayList<MyLiangHaoResponse.Item> horses = lianghaoResponse.getData();
                        // Clearing first makes each load replace the old items rather than append
                        // to them; an empty data array leaves the grid empty.
                        mHaoMas.clear();
                        if (!CommonUtil.isEmpty(horses)) {
                            mHaoMas.addAll(horses);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(lianghaoResponse.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("查询靓号列表失败");
                }
                // Runs alike after success, after a non-200 code and after a parse failure.
                dismissBbProgress();
                checkShowXufei();
            }
        });
    }

    /**
     * Returns the first item whose active flag is 1, or null when there is none; activeHaoma keeps
     * at most one flag set locally.
     */
    private MyLiangHaoResponse.Item getValidHaoma() {
        MyLiangHaoResponse.Item item = null;
        for (MyLiangHaoResponse.Item horse : mHaoMas) {
            if (horse.getActive() == 1) {
                item = horse;
                break;
            }
        }
        return item;
    }

    private void showXufeiDialog(final MyLiangHaoResponse.Item item) {
        // Title and confirm text are set once. The tip and listener are reset on every call, so
        // confirm renews the item passed in this time.
        if (mXufeiDialog == null) {
            mXufeiDialog = new ConfirmDialog(this);
            mXufeiDialog.setTitle("靓号续费");
            mXufeiDialog.setConfirm("确认续费");
        }
        // The tip is built from the item's haoma, aging, aging unit and price, plus the balance
        // name from the saved config.
        mXufeiDialog.setTip("给靓号" + item.getHaoma() + "续费" + item.getHaoma_info().getAging() + "个"
                + item.getHaoma_info().getAging_unit() + "\n花费：" + item.getHaoma_info().getPrice() + "个"
                + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        mXufeiDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                xufei(item.getId());
            }
        });
        mXufeiDialog.show();
    }

    /**
     * Posts to haoma/renew/<id> with an empty parameter set; the progress indicator is dismissed
     * on every outcome.
     */
    private void xufei(String haomaid) {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        HttpUtils.getInstance().interfaceapi("haoma/renew/" + haomaid + "?").params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable t) {
                        showToastShort("网络异常");
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String response) {
                        try {
                            TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {};
                            Type type = typetoken.getType();
                            Gson mGson = new Gson();
                            ResponseResult responseresult = mGson.fromJson(response, type);
                            if (responseresult.getApi_code().equals("200")) {
                                showToastShort("续费成功");
                                // On success both the user details and the haoma list are
                                // reloaded; the list reload also rechecks tv_plus.
                                getUserInfo();
                                queryUserLianghao();
                            } else {
                                showToastShort(responseresult.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("购买失败");
                        }
                        dismissBbProgress();
                    }
                });
    }

    /* 个人详细信息 */
    private void getUserInfo() {
        // Fetches the current user's details by userid. Network failures are ignored, and parse
        // errors are only logged.
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable t) {
                    }

                    @Override
                    public void onHttpSuccess(String response) {
                        try {
                            Gson mGson = new Gson();
                            TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {};
                            Type type = typeToken.getType();
                            UserDetailResponse responseResult = mGson.fromJson(response, type);
                            if (responseResult.getApi_code().equals("200")) {
                                // Posts the App's user info on the default EventBus only when
                                // saveUserInfo returns true.
                                if (saveUserInfo(responseResult)) {
                                    EventBus.getDefault().post(App.getApp().getUserInfo());
                                }
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }

    /** 显示续费按钮 */
    private void checkShowXufei() {
        // tv_plus is visible only when an active item exists and its price is positive, the same
        // price test that gives the grid a day count.
        MyLiangHaoResponse.Item item = getValidHaoma();
        if (item != null && item.getHaoma_info().getPrice() > 0) {
            mHandler.sendEmptyMessage(0);
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Requests activation of itemTemp, then mirrors a successful result locally without reloading
     * the list.
     */
    private void activeHaoma(final MyLiangHaoResponse.Item itemTemp) {
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("users/haoma/active/" + itemTemp.getId() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        showToastShort("网络异常");
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String response) {
                        try {
                            Gson mGson = new Gson();
                            ResponseResult result = mGson.fromJson(response, ResponseResult.class);
                            if (result.getApi_code().equals("200")) {
                                showToastShort("该靓号已被激活");
                                // Clearing every flag before setting itemTemp leaves exactly one
                                // active item, so getValidHaoma and the selected cell agree.
                                for (MyLiangHaoResponse.Item other : mHaoMas) {
                                    other.setActive(0);
                                }
                                itemTemp.setActive(1);
                                mAdapter.notifyDataSetChangedHandler();
                            } else {
                                showToastShort(result.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("激活失败");
                        }
                        // tv_plus is rechecked because the active item, and so its price, may have
                        // changed.
                        dismissBbProgress();
                        checkShowXufei();
                    }
                });
    }
}
