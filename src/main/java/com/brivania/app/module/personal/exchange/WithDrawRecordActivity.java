/*
 * Shows the user's withdrawal records as a paged list fetched from the "withdraw/list?" endpoint,
 * with pull-down refresh and pull-up load-more. The pull listener and afterOnCreate set the shared
 * pageNo and currentMode before each queryChargeRecord call. The HTTP callbacks read currentMode
 * to choose between replacing and appending rows, and between dismissing the initial progress
 * indicator and ending the pull animation through mHandler. After every response, footer pulling
 * is enabled only when the list holds a nonzero whole multiple of pageNum rows.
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
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.pojo.withdraw.WithDrawRecordResponse;
import com.brivania.app.pojo.withdraw.WithDrawRecordResponse.Item;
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
 * 提现记录
 */

public class WithDrawRecordActivity extends BaseActivity {

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_record)
    private RecyclerView rv_record;
    @Inject(R.id.iv_back)
    private ImageView iv_back;

    private Adapter mRecordAdapter;
    private ArrayList<Item> mRecords;

    /**
     * pageNo is the zero-based page index sent as "page", and pageNum is the page size sent as
     * "num".
     */
    private int pageNo = 0;
    private int pageNum = 15;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Starts as MODE_QUERY so the first load dismisses the progress shown in afterOnCreate. The
     * pull callbacks only ever set REFRESH or LOADMORE, so it never returns to QUERY.
     */
    private int currentMode = MODE_QUERY;

    /**
     * Pull animations are ended through message 0. In refresh mode the header is finished; in any
     * other mode the footer is.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_withdrawrecord);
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
                // A refresh restarts from page 0, and the success callback then replaces the whole
                // list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page is derived from the rows already held, using integer division:
                // with 30 rows, 30 / 15 = 2, which requests the third page.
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
        // initList must run first, because the HTTP callbacks read mRecords and mRecordAdapter.
        queryChargeRecord();
    }

    private void initList() {
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(this, mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
    }

    private class Adapter extends BaseAdapter<Holder, Item> {

        public Adapter(Context context, ArrayList<Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_withdrawrecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            Item item = getItem(position);
            // Status 1 shows success and 0 shows in progress. Any other value shows failed.
            if(item.getStatus() == 1) holder.tv_status.setText("提现成功");
            else if (item.getStatus() == 0) holder.tv_status.setText("提现中");
            else holder.tv_status.setText("提现失败");
            // created_at must be a numeric string of epoch seconds. It is multiplied by 1000
            // because formatDate is given milliseconds, so "1500" becomes 1500000.
            holder.tv_time.setText(CommonUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.tv_shell.setText(item.getAmount());
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.tv_status)
        public TextView tv_status;

        @Inject(R.id.tv_time)
        public TextView tv_time;

        @Inject(R.id.tv_shell)
        public TextView tv_shell;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private void queryChargeRecord() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));

        // Both callbacks end the same way: they stop the progress indicator or pull animation,
        // then recompute whether the footer may be pulled.
        HttpUtils.getInstance().interfaceapi("withdraw/list?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // On failure the list is unchanged, so the footer rule is reapplied to the current
                // rows. For example, 30 rows gives 30 % 15 == 0, which enables the footer. 22
                // rows, or 0 rows, disables it.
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
                    TypeToken<WithDrawRecordResponse> typeToken = new TypeToken<WithDrawRecordResponse>() {
                    };
                    Type type = typeToken.getType();
                    WithDrawRecordResponse responseResult = gson.fromJson(json, type);
                    // Only api_code "200" changes the list. Any other code leaves the rows as they
                    // were. A parse exception is logged and swallowed, and the steps after the
                    // catch still run.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<WithDrawRecordResponse.Item> records = responseResult.getData();
                        // An initial query or a refresh replaces the rows, while load-more appends
                        // to them. An empty or absent page therefore clears the list, except in
                        // load-more mode.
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
                // A short final page, such as 15 + 7 = 22 rows, disables further load-more.
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad() {
        // Sends what 0, the only case mHandler handles.
        mHandler.sendEmptyMessage(0);
    }
}
