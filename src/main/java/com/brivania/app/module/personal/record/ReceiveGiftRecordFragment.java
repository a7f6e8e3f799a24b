/*
 * Shows gifts the user has received as a paged list, fetched as soon as the fragment's views are
 * set up. Pull-down restarts at page 0 and replaces the list. Pull-up requests the page after the
 * records already held and appends it. Both go through queryChargeRecord. currentMode carries the
 * kind of pending request from the pull listener to the response handlers and to mHandler, which
 * closes the matching indicator. After every response, load-more is allowed only when the list
 * holds a non-zero multiple of pageNum records.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.pojo.personal.ReceiveGiftRecordResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

/**
 * 收入记录的界面Fragment
 */
public class ReceiveGiftRecordFragment extends BaseFragment {
    @Inject(R.id.rv_record)
    private RecyclerView rv_record;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    private Adapter mRecordAdapter;
    private ArrayList<ReceiveGiftRecordResponse.Item> mRecords;

    /**
     * pageNum 15 is both the page size requested and the measure used to guess whether another
     * page exists.
     */
    private int pageNo = 0, pageNum = 15;
    private static final int MODE_REFRESH = 0, MODE_LOADMORE = 1, MODE_QUERY = 2;
    /**
     * MODE_QUERY applies only to the first load; each pull sets REFRESH or LOADMORE before
     * querying.
     */
    private int currentMode = MODE_QUERY;//当前的状态

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_receiverecord);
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
                // With 45 records shown and pageNum 15, this asks for page 3, the fourth page
                // counting from 0.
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
        // Unlike the charge list, the first load starts right away here rather than waiting for
        // visibility, and no progress is shown before it.
        queryChargeRecord();
    }

    private void initList(){
        // The list is created once and is afterwards only cleared or appended to before the
        // adapter is notified.
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(getActivity(), mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST,getResources().getDrawable(R.drawable.shape_div)));
    }

    private void queryChargeRecord(){
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // Requests the received-gift list with the zero-based page and the page size.
        HttpUtils.getInstance().interfaceapi("user/gift/receive/list?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A failed request keeps whatever is already listed; it only closes the indicator
                // and works out load-more again.
                if(currentMode == MODE_QUERY){
                    dismissBbProgress();
                }else{
                    stopRefreshOrLoad();
                }
                //如果列表长度是页数倍数表明可能还有下一页数据
                if(mRecords.size()%pageNum == 0 && mRecords.size() != 0){
                    pullView.setCanPullFoot(true);
                }else{
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ReceiveGiftRecordResponse> typeToken = new TypeToken<ReceiveGiftRecordResponse>() {};
                    Type type = typeToken.getType();
                    ReceiveGiftRecordResponse responseResult = gson.fromJson(result, type);
                    // Records are used only when the api code is "200". A null code or an
                    // unparsable body throws into the catch, after which the indicator is still
                    // closed.
                    if(responseResult.getApi_code().equals("200")){
                        ArrayList<ReceiveGiftRecordResponse.Item> records = responseResult.getItems();
                        //如果不是加载更多就清空
                        if(currentMode != MODE_LOADMORE){
                            mRecords.clear();
                        }
                        if(!CommonUtil.isEmpty(records)){
                            mRecords.addAll(records);
                        }

                        mRecordAdapter.notifyDataSetChangedHandler();

                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                if(currentMode == MODE_QUERY){
                    dismissBbProgress();
                }else{
                    stopRefreshOrLoad();
                }
                //如果列表长度是页数倍数表明可能还有下一页数据
                if(mRecords.size()%pageNum == 0 && mRecords.size() != 0){
                    pullView.setCanPullFoot(true);
                }else{
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad(){
        // Posted rather than called inline, so headFinish or footFinish runs on mHandler's looper,
        // the thread that created the fragment.
        mHandler.sendEmptyMessage(0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Decided by currentMode when the message is handled: only REFRESH closes the
                    // header, and anything else closes the footer.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };


    private class Adapter extends BaseAdapter<Holder,ReceiveGiftRecordResponse.Item>{

        public Adapter(Context context, ArrayList<ReceiveGiftRecordResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_receivegiftrecord,parent,false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            ReceiveGiftRecordResponse.Item item = getItem(position);
            // created_at is parsed as a whole number and multiplied by 1000 before formatting; a
            // non-numeric value throws while the row is bound.
            holder.tv_time.setText(CommonUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            // The avatar URL is built from the sender's id and avatar update time and loaded at
            // 100 by 100, with the gift icon below at 150 by 150. A null consumer or item throws
            // here.
            Utils.showImage(getContext(),holder.iv_avatar,100,100, NetConfig.getAvatar(item.getConsumer().getId(), item.getConsumer().getUpdate_avatar_time()));
            Utils.showImage(getContext(),holder.iv_what,150,150, NetConfig.getImageUrl(item.getItem().getIcon()));
            // The gift name and the sender's nickname both come from objects nested inside the
            // record.
            holder.tv_what.setText(item.getItem().getName());
            holder.tv_who.setText(item.getConsumer().getNickname());
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_time)
        public TextView tv_time;
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_what)
        public ImageView iv_what;
        @Inject(R.id.tv_who)
        public TextView tv_who;
        @Inject(R.id.tv_count)
        public TextView tv_count;
        @Inject(R.id.tv_what)
        public TextView tv_what;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
