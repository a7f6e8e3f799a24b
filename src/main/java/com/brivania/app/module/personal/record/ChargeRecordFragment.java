/*
 * Shows the user's charge history as a paged list. The first page loads the first time the
 * fragment becomes visible, pull-down reloads from page 0, and pull-up appends the next page.
 * Every request goes through queryChargeRecord. currentMode is set just before each call and
 * decides two things: whether results replace or extend mRecords, and which pull indicator is
 * closed afterwards. Each response, success or failure, ends by closing its indicator and deciding
 * again whether load-more is allowed.
 */
package com.brivania.app.module.personal.record;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.pojo.personal.ChargeRecordResponse;
import com.brivania.app.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

/**
 * 充值记录的界面Fragment
 */
public class ChargeRecordFragment extends BaseFragment {
    @Inject(R.id.rv_record)
    private RecyclerView rv_record;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    private Adapter mRecordAdapter;
    private ArrayList<ChargeRecordResponse.RecordItem> mRecords;

    /**
     * Makes only the first onVisible call load data; later visibility changes do not refetch.
     */
    private boolean isFirst = true;
    /**
     * pageNo is the zero-based page to request. pageNum is the page size, and is also used to
     * guess whether more pages exist.
     */
    private int pageNo = 0, pageNum = 15;
    private static final int MODE_REFRESH = 0, MODE_LOADMORE = 1, MODE_QUERY = 2;
    /**
     * Starts as MODE_QUERY for the first load; the pull listeners overwrite it, and nothing here
     * sets it back to MODE_QUERY.
     */
    private int currentMode = MODE_QUERY;//当前的状态

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_chargerecord);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page is worked out from the count already shown: 30 records with
                // pageNum 15 gives page 2, after pages 0 and 1. The response handlers switch
                // pull-up on only when the count is a non-zero multiple of 15, so this division
                // normally has no remainder.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryChargeRecord();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
        initList();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Lazy loading: the request waits until the page is actually shown, and the blocking
        // progress is used only for this first query.
        if (isFirst) {
            isFirst = false;
            showBbProgress();
            queryChargeRecord();
        }
    }

    private void initList() {
        // mRecords is created once here and is afterwards only cleared or appended to before the
        // adapter is notified.
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(getActivity(), mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
    }

    private void queryChargeRecord() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Sends the zero-based page index and the page size as query parameters.
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi("usercharge?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On failure the list is left unchanged; only the indicator is closed and the
                // load-more flag is worked out again from the existing count.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                //如果列表长度是页数倍数表明可能还有下一页数据
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ChargeRecordResponse> typeToken = new TypeToken<ChargeRecordResponse>() {
                    };
                    Type type = typeToken.getType();
                    ChargeRecordResponse responseResult = gson.fromJson(result, type);
                    // Any code other than "200" leaves the list untouched. A null api code or an
                    // unparsable body throws into the catch, and the indicator below is still
                    // closed.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ChargeRecordResponse.RecordItem> records = responseResult.getData();
                        //如果不是加载更多就清空
                        if (currentMode != MODE_LOADMORE) {
                            mRecords.clear();
                        }
                        if (!CommonUtil.isEmpty(records)) {
                            mRecords.addAll(records);
                        }

                        mRecordAdapter.notifyDataSetChangedHandler();

                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                //如果列表长度是页数倍数表明可能还有下一页数据
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad() {
        // Closing the indicator is posted to mHandler rather than done inline, so it runs on the
        // looper of the thread that constructed the fragment.
        mHandler.sendEmptyMessage(0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // currentMode is read when the message is handled, not when it was posted;
                    // only REFRESH closes the header.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    private class Adapter extends BaseAdapter<Holder, ChargeRecordResponse.RecordItem> {

        public Adapter(Context context, ArrayList<ChargeRecordResponse.RecordItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_chargerecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            ChargeRecordResponse.RecordItem item = getItem(position);
            // Status 1 shows the success text; every other value, including unknown codes, shows
            // the failure text.
            if (item.getStatus() == 1) {
                holder.tv_status.setText("充值成功");
            } else {
                holder.tv_status.setText("充值失败");
            }
            // created_at is parsed as a whole number and multiplied by 1000 before formatting,
            // e.g. "120" becomes 120000. A non-numeric or null value throws while the row is
            // bound.
            holder.tv_time.setText(CommonUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.tv_rmb.setText(item.getAmount());
            holder.tv_shell.setText(item.getBalanceadd());
            // The unit label comes from configuration saved in preferences, not from the record
            // itself.
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_status)
        public TextView tv_status;
        @Inject(R.id.tv_time)
        public TextView tv_time;
        @Inject(R.id.tv_rmb)
        public TextView tv_rmb;
        @Inject(R.id.tv_shell)
        public TextView tv_shell;
        @Inject(R.id.tv_unit)
        public TextView tv_unit;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
