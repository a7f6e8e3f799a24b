package com.brivania.app.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.chat.ConversationTable;
import com.brivania.app.db.chat.ConversationTableManager;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.module.personal.mine.MyFriendListActivity;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.pojo.notice.NoticeUnread;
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
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment {
    @Inject(R.id.iv_friend)
    private ImageView iv_friend;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private RecyclerView rv_list;

    private ArrayList<ConversationTable> mConversations;
    private ConversationAdapter mAdapter;

    @Inject(R.id.noticeRL)
    private RelativeLayout noticeRL;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    private NoticeUnread mUnread;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(mUnread!=null) {
                        try{
                            int unread = Integer.parseInt(mUnread.getData());
                            if(unread<=0){
                                tv_count.setVisibility(View.INVISIBLE);
                            }else{
                                tv_count.setVisibility(View.VISIBLE);
                                tv_count.setText(mUnread.getData());
                            }
                        }catch (Exception e){
                            tv_count.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }
        }
    };
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_message);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_friend.setOnClickListener(this);
        noticeRL.setOnClickListener(this);
        rv_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ConversationTable table = mConversations.get(position);
                Intent it = new Intent(getActivity(),ChatActivity.class);
                it.putExtra("userinfo",table.getRemoteid());
                it.putExtra("title",table.getRemotename());
                startActivity(it);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_friend:
                startActivity(MyFriendListActivity.class);
                break;
            case R.id.noticeRL:
                startActivity(NoticeListActivity.class);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        pullView.setNeedAutoFooter(false);
        initConversation();
    }

    private void initConversation(){
        mConversations = new ArrayList<>();
        mAdapter = new ConversationAdapter(getActivity(),mConversations);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST,getResources().getDrawable(R.drawable.shape_div)));
    }

    private class ConversationHolder extends android.support.v7.widget.RecyclerView.ViewHolder{
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.tv_message)
        public TextView tv_message;
        @Inject(R.id.tv_unread)
        public TextView tv_unread;
        @Inject(R.id.tv_time)
        public TextView tv_time;
        public ConversationHolder(View itemView) {
            super(itemView);
        }
    }

    private class ConversationAdapter extends BaseAdapter<ConversationHolder,ConversationTable> {
        public ConversationAdapter(Context context, ArrayList<ConversationTable> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_conversation,parent,false);
        }

        @Override
        protected ConversationHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new ConversationHolder(view);
        }

        @Override
        protected void afterBindViewHolder(ConversationHolder holder, int position) {
            ConversationTable table = getItem(position);
            UserDetailResponse user = table.getUserDetail();
            if(user!=null){
                holder.iv_gender.setVisibility(View.VISIBLE);
                holder.levelRL.setVisibility(View.VISIBLE);
                holder.tv_nick.setText(user.getNickname());
                if(user.getGender()!=null && user.getGender().equals("1")){
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                }else{
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }

                Utils.showImage(getContext(),holder.iv_avatar,100,100, NetConfig.getAvatar(user.getId(),user.getUpdate_avatar_time()));

                long viptime = user.getVip_util();
                if(viptime>0){
                    long currentt = CommonUtil.getCurrentMS()/1000;
                    if(currentt<viptime){
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    }else{
                        holder.iv_vip.setVisibility(View.INVISIBLE);
                    }
                }else{
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }

                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                if(levelTable == null){
                    holder.levelRL.setVisibility(View.INVISIBLE);
                }else{
                    Utils.showImage(getContext(),holder.iv_level,NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            }else{
                holder.tv_nick.setText(table.getRemotename());
                Utils.showImage(getContext(),holder.iv_avatar,100,100,table.getRemoteavatar());
                holder.iv_gender.setVisibility(View.INVISIBLE);
                holder.levelRL.setVisibility(View.INVISIBLE);
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            // message type: 0 text, 1 picture, 2 voice
            switch (table.getType()){
                case 0:
                    holder.tv_message.setText(table.getText());
                    break;
                case 1:
                    holder.tv_message.setText("[图片]");
                    break;
                case 2:
                    holder.tv_message.setText("[语音]");
                    break;
            }

            long unreadCount = table.getUnreadcount();
            if(unreadCount<=0){
                holder.tv_unread.setVisibility(View.INVISIBLE);
            }else{
                holder.tv_unread.setVisibility(View.VISIBLE);
                String us = String.valueOf(unreadCount);
                holder.tv_unread.setText(us);
            }

            holder.tv_time.setText(CommonUtil.getFixedTime(table.getTime(),"MM-dd HH时"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new QueryConversationListTask().execute();
        queryUnreadNotice();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            new QueryConversationListTask().execute();
            queryUnreadNotice();
        }
    }

    private class QueryConversationListTask extends AsyncTask<Void,Void,ArrayList<ConversationTable>> {
        @Override
        protected ArrayList<ConversationTable> doInBackground(Void... params) {
            ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ConversationTable> result) {
            mConversations.clear();
            if(!CommonUtil.isEmpty(result)){
                mConversations.addAll(result);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void queryUsers(){
        if(!CommonUtil.isEmpty(mConversations)){
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.action("getuserinfos");
            String users="";
            for(ConversationTable table:mConversations){
                users+=table.getRemoteid()+",";
            }
            users = users.substring(0,users.length()-1);
            params.add("userids",users);
            HttpUtils.getInstance().url(NetConfig.HOST+"iumobile/apis/index.php?").params(params).executeGet(new HttpUtils.HttpListener() {
                @Override
                public void onException(Throwable exception) {
                    super.onException(exception);
                }

                @Override
                public void onHttpSuccess(String json) {
                    try {
                        Gson gson = new Gson();
                        TypeToken<ArrayList<UserDetailResponse>> typeToken = new TypeToken<ArrayList<UserDetailResponse>>(){};
                        Type type = typeToken.getType();
                        ArrayList<UserDetailResponse> responseResult = gson.fromJson(json,type);
                        if(!CommonUtil.isEmpty(responseResult)){
                            for(ConversationTable table:mConversations){
                                for(UserDetailResponse user:responseResult){
                                    if(table.getRemoteid().equals(user.getId())){
                                        table.setRemotename(user.getNickname());
                                        table.setRemoteavatar(user.getAvatar());
                                        ConversationTableManager.getInstance().update(table);
                                    }
                                }
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }catch (Exception e){
                        LogDebug.e(e);
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConversationChanged(ConversationTable table){
        ConversationTable chaged = null;
        for(ConversationTable table1:mConversations){
            if(table1.getId()==table.getId()){
                chaged = table1;
            }
        }

        if(chaged!=null){
            mConversations.remove(chaged);
        }
        mConversations.add(0,table);
        mAdapter.notifyDataSetChangedHandler();
    }

    private void queryUnreadNotice(){
        HttpUtils.getInstance().interfaceapi("notice/num?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                super.onException(exception);
            }

            @Override
            public void onHttpSuccess(String json) {
                try{
                    Gson gson = new Gson();
                    mUnread = gson.fromJson(json,NoticeUnread.class);
                    mHandler.sendEmptyMessage(1);
                }catch (Exception e){}

            }
        });
    }
}
