/*
 * Shows a paged list of notices fetched from the "notice/list?" endpoint inside a pull-to-refresh
 * RecyclerView. The first load runs in query mode behind a progress dialog. Pulling the header
 * reloads from page 0. Pulling the footer works out the next page from how many items are already
 * loaded. Each successful response replaces or extends mList, which the adapter shares by
 * reference, and then the progress dialog or pull animation is ended. Footer pulling stays enabled
 * only while the list holds a whole, non-zero number of pages. The adapter binds each row by
 * notice type, and tapping a non-follow row opens the post's detail screen.
 */
package com.brivania.app.module.message;

import android.content.Context;
import android.content.Intent;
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
import com.brivania.app.config.NetConfig;
import com.brivania.app.module.found.dynamic.DynamicDetailActivity;
import com.brivania.app.pojo.notice.NoticeListResponse;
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

public class NoticeListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private RecyclerView rv_list;

    /**
     * The mode decides two things: whether a response clears the list, and whether the progress
     * dialog or a pull indicator is ended. currentMode starts as MODE_QUERY, so the first request
     * uses the dialog.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * pageNo is the zero-based page index sent as "page". pageNum is the page size sent as "num",
     * and it is also used to judge whether more pages may exist.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    private int currentMode = MODE_QUERY;

    /**
     * The same list instance is handed to the adapter in initList. Changing it in place and then
     * notifying the adapter is how the rows update.
     */
    private ArrayList<NoticeListResponse.NoticeItem> mList;
    private Adapter mAdapter;
    /**
     * Message 0 ends whichever pull indicator matches currentMode. It is posted through a Handler
     * created with the activity, so the call runs on that thread's looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Only refresh and load-more reach this point, because query mode dismisses
                    // the progress dialog instead.
                    if(currentMode==MODE_REFRESH){
                        pullView.headFinish();
                    }else{
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_noticelist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                // A refresh restarts from the first page, and its response clears mList because
                // the mode is not load-more.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getNoticeList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // The next page comes from the items already held. With 30 items and pageNum 15,
                // pageNo becomes 2, which is the third page. The footer is enabled only when the
                // size is a whole multiple of pageNum, so this division leaves no remainder.
                pageNo = mList.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getNoticeList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list and adapter must exist before the first request, because both request callbacks
        // read and change mList.
        initList();
        showBbProgress();
        getNoticeList();
    }

    private void initList(){
        mList = new ArrayList<>();
        mAdapter = new Adapter(this,mList);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL_LIST,getResources().getDrawable(R.drawable.shape_div)));
    }

    private void getNoticeList(){
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page",String.valueOf(pageNo));
        params.add("num",String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi("notice/list?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {

                // After a failure the list is unchanged. The footer stays pullable only if it
                // holds one or more full pages: 15 or 30 items keep it on, while 0 or 22 turn it
                // off.
                if(mList.size()%pageNum==0 && mList.size()!=0){
                    pullView.setCanPullFoot(true);
                }else{
                    pullView.setCanPullFoot(false);
                }
                // The first load closes the progress dialog, and refresh or load-more stops its
                // pull animation instead.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    TypeToken<NoticeListResponse> typeToken = new TypeToken<NoticeListResponse>(){};
                    Type type = typeToken.getType();
                    NoticeListResponse responseResult = gson.fromJson(json,type);
                    // Only api code "200" changes the list. Any other code, or an exception while
                    // parsing, leaves the list as it was, but the indicators below are still
                    // stopped.
                    if(responseResult.getApi_code().equals("200")){
                        ArrayList<NoticeListResponse.NoticeItem> users = responseResult.getData();
                        // Query and refresh replace the content, while load-more appends to it.
                        if(currentMode!=MODE_LOADMORE){
                            mList.clear();
                        }
                        if(!CommonUtil.isEmpty(users)){
                            mList.addAll(users);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                }catch (Exception e){
                    LogDebug.e(e);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // A short final page, such as 7 new items on top of 15, leaves a size that is not
                // a multiple of pageNum, so the footer is disabled. An exact multiple keeps it on.
                // A later pull that returns an empty page adds nothing, and the footer then stays
                // enabled.
                if(mList.size()%pageNum==0 && mList.size()!=0){
                    pullView.setCanPullFoot(true);
                }else{
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad(){
        mHandler.sendEmptyMessage(0);
    }


    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder{
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.iv_photo)
        public ImageView iv_photo;
        @Inject(R.id.tv_what)
        public TextView tv_what;
        @Inject(R.id.tv_do)
        public TextView tv_do;
        @Inject(R.id.tv_who)
        public TextView tv_who;
        @Inject(R.id.tv_comment)
        public TextView tv_comment;
        @Inject(R.id.tv_time)
        public TextView tv_time;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds rows from the mList instance passed in by initList.
     */
    private class Adapter extends BaseAdapter<Holder,NoticeListResponse.NoticeItem>{
        public Adapter(Context context, ArrayList<NoticeListResponse.NoticeItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_noticelist,parent,false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final NoticeListResponse.NoticeItem item = getItem(position);
            NoticeListResponse.User user;
            // notice type: 1 follow, 2 comment, 3 like
            switch (item.getType()){
                case 1:
                    user = item.getFollow_user();
                    holder.tv_do.setText("关注了");
                    holder.tv_what.setText("你");
                    holder.iv_photo.setVisibility(View.GONE);
                    holder.tv_comment.setVisibility(View.GONE);
                    break;
                case 2:
                    user = item.getComment_user();
                    holder.tv_do.setText("评论了");
                    holder.tv_what.setText("你的动态");
                    holder.tv_comment.setText(item.getComment_content());
                    holder.tv_comment.setVisibility(View.VISIBLE);
                    // The thumbnail shows the post's first image at 150 by 150. It is hidden when
                    // the post, its image list or the first image entry is missing.
                    if(item.getPost()!=null && item.getPost().getImgs()!=null && !item.getPost().getImgs().isEmpty()){
                        Utils.showImage(getContext(),holder.iv_photo,150,150,NetConfig.getImageUrl(item.getPost().getImgs().get(0)));
                        holder.iv_photo.setVisibility(View.VISIBLE);
                    }else{
                        holder.iv_photo.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    user = item.getLike_user();
                    holder.tv_do.setText("赞了");
                    holder.tv_what.setText("你的动态");
                    holder.tv_comment.setVisibility(View.GONE);
                    if(item.getPost()!=null && item.getPost().getImgs()!=null && !item.getPost().getImgs().isEmpty()){
                        Utils.showImage(getContext(),holder.iv_photo,150,150,NetConfig.getImageUrl(item.getPost().getImgs().get(0)));
                        holder.iv_photo.setVisibility(View.VISIBLE);
                    }else{
                        holder.iv_photo.setVisibility(View.GONE);
                    }
                    break;
                // Any other type returns before the user fields are bound and before a click
                // listener is set here.
                default:
                    return;
            }
            // The avatar URL is built from the user id and the user's avatar update time.
            Utils.showImage(getContext(),holder.iv_avatar,100,100, NetConfig.getAvatar(user.getId(),user.getUpdate_avatar_time()));
            holder.tv_who.setText(user.getNickname());
            // created_at is in seconds. Multiplying by 1000L does the work in long, so a value
            // like 1,500,000,000 seconds becomes milliseconds without int overflow.
            holder.tv_time.setText(CommonUtil.formatDate(item.getCreated_at()*1000L,"yyyy-MM-dd HH:mm:ss"));
            // vip_util is a timestamp in seconds compared with the current time in seconds. The
            // badge shows only while it is positive and still in the future. INVISIBLE keeps the
            // badge's space in the layout.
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

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follow notices (type 1) open nothing. Other types pass the post id as the
                    // "dynamic" extra to the detail screen.
                    if(item.getType()!=1){
                        Intent it = new Intent(getContext(),DynamicDetailActivity.class);
                        it.putExtra("dynamic",item.getPost().getId());
                        getContext().startActivity(it);
                    }
                }
            });
        }
    }
}
