/*
 * Lists the user's tasks and lets each row's button act on its task according to its status.
 * afterOnCreate turns off the pull layout's header and footer, builds the list and adapter, then
 * calls queryTask, which refills mTask in place from the server reply. Claiming a reward through
 * lingExp re-runs queryTask on success, so row states refresh. The live-stream action closes this
 * screen before posting a SkipToLiveEvent through mHandler.
 */
package com.brivania.app.module.personal;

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
import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.entity.event.SkipToLiveEvent;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.personal.TaskResponse;
import com.brivania.app.util.HttpUtils;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

/**
 * Note：我的任务
 */

public class TaskActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_tasks)
    private RecyclerView rv_tasks;

    /**
     * This is the same list instance the adapter was built with. queryTask clears and refills it
     * rather than assigning a new list, so notifying the adapter shows the new rows.
     */
    private ArrayList<TaskResponse.Task> mTask;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_task);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // With both header and footer off, pullView offers no pull-to-refresh or load-more; the
        // list reloads only through queryTask.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);

        initList();

        queryTask();
    }

    private void initList() {
        mTask = new ArrayList<TaskResponse.Task>();
        mAdapter = new Adapter(this, mTask);
        rv_tasks.setLayoutManager(new LinearLayoutManager(this));
        rv_tasks.setAdapter(mAdapter);
        rv_tasks.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST,
                getResources().getDrawable(R.drawable.shape_div)));
    }

    /**
     * Fetches the task list. A "200" api_code replaces mTask and refreshes the adapter, any other
     * code shows api_msg, and a parse failure shows a toast. The progress indicator is dismissed
     * after each of these and on a network exception.
     */
    private void queryTask() {
        showBbProgress();

        HttpUtils.getInstance()
                .interfaceapi("task/list?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        dismissBbProgress();
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            TaskResponse res = gson.fromJson(string, TaskResponse.class);
                            if (res.getApi_code().equals("200")) {
                                ArrayList<TaskResponse.Task> tasks = res.getData();
                                mTask.clear();
                                if (!CommonUtil.isEmpty(tasks))
                                    mTask.addAll(tasks);

                                mAdapter.notifyDataSetChangedHandler();
                            } else {
                                showToastShort(res.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("查询任务列表失败");

                        }
                        dismissBbProgress();
                    }
                });
    }


    /**
     * 跳转到直播页面
     */
    private void skipToLive() {
        // finish() only requests closing, so the event goes out 50 ms later from mHandler rather
        // than at once.
        finish();

        mHandler.sendEmptyMessageDelayed(0, 50l);
    }

    /**
     * Message 0 posts SkipToLiveEvent(0) to the default EventBus; only skipToLive sends it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EventBus.getDefault().post(new SkipToLiveEvent(0));
                    break;
            }
        }
    };


    private class Adapter extends BaseAdapter<Holder, TaskResponse.Task> {

        public Adapter(Context context, ArrayList<TaskResponse.Task> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_tasklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        /**
         * Binds the task name and button label, then sets the button by status. Status 0 enables
         * it with an action chosen by task id, 1 enables it to claim the reward through lingExp,
         * and 2 disables it. Any other status leaves the enabled state and listener as the
         * recycled view had them.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final TaskResponse.Task item = getItem(position);

            holder.tv_task.setText(item.getName());
            holder.tv_status.setText(item.getBtntxt());

            switch (item.getStatus()) {
                case 0:
                    holder.tv_status.setEnabled(true);
                    // Only tasks "101" and "102" get a click action under status 0; any other id
                    // has its click listener cleared.
                    if (item.getId().equals("101")) {
                        holder.tv_status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(EditInfoActivity.class);
                            }
                        });
                    } else if (item.getId().equals("102")) {
                        holder.tv_status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转到直播
                                skipToLive();
                            }
                        });
                    } else {
                        // Holders are reused, so without clearing, a 101 or 102 action from an
                        // earlier row would stay attached.
                        holder.tv_status.setOnClickListener(null);
                    }
                    break;
                case 1:
                    holder.tv_status.setEnabled(true);

                    holder.tv_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lingExp(item.getId());
                        }
                    });
                    break;
                case 2:
                    // A disabled button does not react to taps, so any listener left from a
                    // previous binding stays inert.
                    holder.tv_status.setEnabled(false);
                    break;
            }
        }

    }

    //领取任务奖励
    private void lingExp(String taskid) {
        // Claims the reward for one task id, sent as the "id" parameter. On "200" it shows a
        // success toast and calls queryTask so the row's status and label reload; other codes show
        // api_msg.
        showBbProgress();

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("id", taskid);

        HttpUtils.getInstance()
                .params(params)
                .interfaceapi("task/ling?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        showToastShort("网络异常");
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            ResponseResult responseResult = gson.fromJson(string, ResponseResult.class);
                            if (responseResult.getApi_code().equals("200")) {
                                showToastShort("成功领取奖励");
                                queryTask();
                            } else {
                                showToastShort(responseResult.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("领取奖励失败");
                        }
                        dismissBbProgress();
                    }
                });
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_status)
        public TextView tv_status;
        @Inject(R.id.tv_task)
        public TextView tv_task;

        public Holder(View itemView) {
            super(itemView);
        }


    }
}
