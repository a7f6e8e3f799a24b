/*
 * Lists the user's exchange records page by page, with three load modes tracked in currentMode.
 * The first load shows a progress dialog. Pulling the header reloads page 0, and pulling the
 * footer asks for the page after those already held. Each response clears the list unless it is
 * loading more, then appends the returned items and redraws. It then closes whichever indicator
 * the mode used and enables the footer only when the list holds a whole number of pages. Header
 * and footer are closed through mHandler, which reads currentMode to pick one.
 */
package com.brivania.app.module.personal.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.brivania.app.pojo.withdraw.ExchangeRecordResponse;
import com.brivania.app.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

public class ExchangeRecordActivity extends BaseActivity {
    /**
     * Each mode is set just before a request and read in that request's callbacks.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_record)
    private RecyclerView rv_record;
    private ArrayList<ExchangeRecordResponse.Item> mRecords;
    private Adapter mRecordAdapter;
    /**
     * Starts at 0 and is sent as the page parameter.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    /**
     * Starts as MODE_QUERY so the first response closes the progress dialog instead of a pull
     * indicator; afterward it keeps whichever mode was set last.
     */
    private int currentMode = MODE_QUERY;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_exchangerecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh restarts from the first page, and its response replaces the whole
                // list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            // Integer division of the loaded count picks the next page: 30 records with pageNum 15
            // give page 2. The footer is enabled only when the count is a whole number of pages,
            // so a partial count such as 22 does not lead to a load-more request.
            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Next page index derived from the number of records already loaded
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryChargeRecord();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();
        showBbProgress();
        // initList must run first, since the response handler adds to mRecords and redraws
        // mRecordAdapter.
        queryChargeRecord();
    }

    private void initList() {
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(this, mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
    }

    private void queryChargeRecord() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("page", String.valueOf(pageNo));
        requestParam.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi("exchange/list?").params(requestParam).executeGet(
                new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        // On failure the list is unchanged, but the indicator still has to close,
                        // and the footer state is recomputed from the current count.
                        if (currentMode == MODE_QUERY) {
                            dismissBbProgress();
                        } else {
                            stopRefreshOrLoad();
                        }
                        if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                    }

                    @Override
                    public void onHttpSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ExchangeRecordResponse>() {
                            }.getType();
                            ExchangeRecordResponse responseResult = gson.fromJson(json, type);
                            if (responseResult.getApi_code().equals("200")) {
                                ArrayList<ExchangeRecordResponse.Item> data = responseResult.getData();
                                // Query and refresh replace the list, while only load-more
                                // appends; an empty or missing data array leaves the list cleared
                                // in the first two modes.
                                if (currentMode != MODE_LOADMORE) {
                                    mRecords.clear();
                                }
                                if (!CommonUtil.isEmpty(data)) {
                                    mRecords.addAll(data);
                                }
                                mRecordAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e) {
                            // Parse errors are only logged; the indicator and footer handling
                            // below still run.
                            LogDebug.e(e);
                        }
                        if (currentMode == MODE_QUERY) {
                            dismissBbProgress();
                        } else {
                            stopRefreshOrLoad();
                        }
                        // The footer is enabled only for a non-zero multiple of pageNum. For
                        // example, 15 or 30 records allow load-more, while 22 or 0 do not, as a
                        // short page is taken to be the last.
                        if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                    }
                }
        );
    }

    // Finishes the pull header or footer depending on the current mode
    private Handler mHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that creates the activity,
        // which is the main thread, so finishing the indicator runs there as a posted message.
        @Override
        public void handleMessage(Message msg) {
            // Message 0, sent only by stopRefreshOrLoad, is the only one handled. Any mode other
            // than REFRESH finishes the footer, and QUERY never arrives here because its callbacks
            // dismiss the progress dialog instead.
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Binds one record per row: tv_status and tv_shell both show receive_amount, and the unit
     * labels come from stored config.
     */
    private class Adapter extends BaseAdapter<Holder, ExchangeRecordResponse.Item> {

        public Adapter(Context context, ArrayList<ExchangeRecordResponse.Item> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_exchangerecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return new Holder(convertView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final ExchangeRecordResponse.Item item = getItem(position);
            holder.tv_rmb.setText(item.getExchange_amount());
            holder.tv_status.setText(item.getReceive_amount());
            // created_at is parsed as seconds and multiplied by 1000 to get milliseconds, so "120"
            // becomes 120000; a non-numeric value makes parseLong throw NumberFormatException.
            holder.tv_time.setText(CommonUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.tv_shell.setText(item.getReceive_amount());
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            holder.tv_unit1.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            // The tip reads the configured point name followed by the word for exchange.
            holder.tv_tip.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME()+"兑换");
        }
    }

    /**
     * Fields carry view ids from item_exchangerecord; the constructor only passes the view to the
     * base class.
     */
    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_rmb)
        public TextView tv_rmb;
        @Inject(R.id.tv_status)
        public TextView tv_status;
        @Inject(R.id.tv_time)
        public TextView tv_time;
        @Inject(R.id.tv_shell)
        public TextView tv_shell;
        @Inject(R.id.tv_unit)
        public TextView tv_unit;
        @Inject(R.id.tv_unit1)
        public TextView tv_unit1;
        @Inject(R.id.tv_tip)
        public TextView tv_tip;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
