/*
 * Shows a pull-to-refresh list of hot live rooms, with an optional ad banner above it. The first
 * load and every pull-down fetch the banner and page 0 of the rooms in parallel. A pull-up fetches
 * only the next page of rooms. The flags isAdvGet and isLiveGet record which responses have
 * arrived, and checkAllget waits for both before it ends the progress dialog or the pull
 * animation, choosing by currentMode. Banner changes and pull finishes go as messages to mHandler,
 * so the views change on the looper that Handler was built with.
 */
package com.brivania.app.module.live.hot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.base.adapter.BaseBannerAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.module.personal.verify.IdentitingActivity;
import com.brivania.app.module.personal.verify.IdentityActivity;
import com.brivania.app.module.room.WatchLiveActivity;
import com.brivania.app.module.user.UserInfoDetailActivity;
import com.brivania.app.pojo.home.AdvResponse;
import com.brivania.app.pojo.home.LiveListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.activity.WebViewActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.banner.ConvenientBanner;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

@SuppressLint("NewApi")
public class HotFragment extends BaseFragment
{
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_livelist)
    private RecyclerView rv_livelist;
    @Inject(R.id.iv_top)
    private ImageView iv_top;
    @Inject(R.id.advLL)
    private LinearLayout advLL;
    @Inject(R.id.cb_adv)
    private ConvenientBanner cb_adv;
    @Inject(R.id.appbar)
    private AppBarLayout appbar;
    /**
     * Built over the same mLives list, so clearing or refilling mLives and then notifying is how
     * rows change.
     */
    private LiveAdapter mLiveAdapter;
    /**
     * Filled by getAdvList and handed to a new AdvBannerAdapter each time the handler shows the
     * banner.
     */
    private ArrayList<AdvResponse.AdvItem> mAdvs;
    private ArrayList<LiveListResponse.LiveItem> mLives;
    /**
     * Set true by showBanner and false by hideBanner, so it reflects the outcome of the latest
     * banner response.
     */
    private boolean hasAdv=false;

    /**
     * MODE_REFRESH and MODE_LOADMORE are set by the pull listener; the start value MODE_QUERY
     * marks the first load, which checkAllget ends by dismissing the progress dialog instead of
     * finishing a pull.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    private int currentMode = MODE_QUERY;
    /**
     * Zero-based page index sent as "page"; reset to 0 on refresh and derived from the list size
     * on load-more.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; it is also the divisor used to decide whether a further page may
     * exist.
     */
    private int pageNum = 15;

    /**
     * Both are cleared before a request round and set in every callback path, success or failure,
     * so checkAllget fires once both requests have finished.
     */
    private boolean isAdvGet=false;
    private boolean isLiveGet=false;

    @Override
    protected void onSetContentView()
    {
        setContentView(R.layout.fragment_hot);
    }

    @Override
    protected void initViews()
    {
        iv_top.setRotation(90);
        // Hidden at start; the scroll listener shows it only after the list has scrolled past item
        // 20.
        iv_top.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSetListener()
    {
        iv_top.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener()
        {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout)
            {
                // A refresh restarts from the first page and reloads the banner too, so both flags
                // are cleared before either request is sent.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                isAdvGet=false;
                isLiveGet=false;
                getAdvList();
                getLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout)
            {
                // Next page index from the rows already held, e.g. 30 rows with pageNum 15 gives
                // page 2, the third page. Only the list is fetched, so isAdvGet keeps its value
                // from the last round and checkAllget can complete on this response alone.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                isLiveGet=false;
                getLiveList();
            }
        });

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // Head pulling is allowed only at offset 0, when the app bar is fully expanded;
                // any other offset disables it.
                pullView.setCanPullHead(verticalOffset==0?true:false);
            }
        });

        rv_livelist.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Shows the back-to-top button only past index 20. The visibility checks skip
                // redundant setVisibility calls on each scroll event.
                int position=rv_livelist.getFirstVisiblePosition();
                if(position>20&&iv_top.getVisibility()!=View.VISIBLE)
                {
                    iv_top.setVisibility(View.VISIBLE);
                }
                else if(position<=20&&iv_top.getVisibility()!=View.INVISIBLE)
                {
                    iv_top.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_top:
                // Jumps straight to the first row, without a smooth scroll.
                rv_livelist.scrollToPosition(0);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState)
    {
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(100);
        // initLiveList must run before the requests, because their callbacks write into mLives and
        // mAdvs. showBbProgress is undone by checkAllget while currentMode is still MODE_QUERY.
        initLiveList();
        showBbProgress();
        getAdvList();
        getLiveList();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void initLiveList()
    {
        // The lists are created once; adapters hold these references, so later loads clear and
        // refill them instead of replacing them.
        mLives = new ArrayList<>();
        mAdvs=new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_livelist.setAdapter(mLiveAdapter);
        rv_livelist.addItemDecoration(new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL_LIST,
                getResources().getDrawable(R.drawable.shape_div)));
    }

    private void getAdvList()
    {
        // A response with api_code "200" replaces mAdvs and shows the banner. Any other code, a
        // parse failure or a network exception hides it. A null api_code throws inside the try and
        // also ends in hideBanner.
        HttpUtils.getInstance().interfaceapi("adbanner?").
                executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        isAdvGet=true;
                        hideBanner();
                        checkAllget();
                    }

                    @Override
                    public void onHttpSuccess(String json) {
                        // Set before parsing, so the checkAllget at the end sees the banner as
                        // done whichever branch runs.
                        isAdvGet=true;
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<AdvResponse>(){}.getType();
                            AdvResponse responseResult = gson.fromJson(json, type);
                            if (responseResult.getApi_code().equals("200"))
                            {
                                mAdvs.clear();
                                mAdvs.addAll(responseResult.getData());
                                showBanner();
                            }
                            else
                            {
                                hideBanner();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            hideBanner();
                        }
                        checkAllget();
                    }
                });
    }

    private void hideBanner()
    {
        hasAdv=false;
        // Message 1 makes the handler set advLL to GONE.
        mHandler.sendEmptyMessage(1);
    }

    private void showBanner()
    {
        hasAdv=true;
        // Message 2 makes the handler show advLL and rebuild the banner from mAdvs.
        mHandler.sendEmptyMessage(2);
    }

    private void getLiveList()
    {
        HttpUtils.RequestParam params=new HttpUtils.RequestParam();
        // Sends pageNo and pageNum as strings.
        params.add("page",String.valueOf(pageNo));
        params.add("num",String.valueOf(pageNum));
        HttpUtils.getInstance().
                interfaceapi("live/list/hot?").
                params(params).
                executeGet(new HttpUtils.HttpListener()
                {
                    @Override
                    public void onException(Throwable e)
                    {
                        // Footer pulling stays on only if the row count is a nonzero multiple of
                        // pageNum. With 15 per page, 30 rows enables it, while 32 or 0 disables
                        // it.
                        if (mLives.size()%pageNum==0&&mLives.size()!=0)
                        {
                            pullView.setCanPullFoot(true);
                        }
                        else
                        {
                            pullView.setCanPullFoot(false);
                        }
                        isLiveGet=true;
                        checkAllget();
                    }

                    @Override
                    public void onHttpSuccess(String json)
                    {
                        isLiveGet=true;
                        try
                        {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LiveListResponse>(){}.getType();
                            LiveListResponse responseResult = gson.fromJson(json, type);
                            if (responseResult.getApi_code().equals("200"))
                            {
                                ArrayList<LiveListResponse.LiveItem> lives=responseResult.getData();
                                // A first load or refresh replaces the rows, and load-more
                                // appends. An empty page on load-more leaves the count unchanged,
                                // e.g. still 30, so the footer stays enabled.
                                if (currentMode != MODE_LOADMORE)
                                {
                                    mLives.clear();
                                }
                                if (!CommonUtil.isEmpty(lives))
                                {
                                    mLives.addAll(lives);
                                }
                                // Runs even when the returned data is empty, so a list cleared by
                                // a refresh still redraws.
                                mLiveAdapter.notifyDataSetChangedHandler();
                            }
                        }
                        catch (Exception e)
                        {
                            LogDebug.e(e);
                        }

                        // Recomputed after every success callback, including non-200 codes and
                        // parse errors where mLives was left as it was.
                        if (mLives.size()%pageNum==0&&mLives.size()!=0)
                        {
                            pullView.setCanPullFoot(true);
                        }
                        else
                        {
                            pullView.setCanPullFoot(false);
                        }
                        checkAllget();
                    }
                });
    }

    private void checkAllget()
    {
        // Each response calls this, and nothing happens until both flags are true, so whichever
        // response arrives last closes the round. Load-more and refresh go through message 0,
        // while the first load dismisses the dialog directly.
        if (isAdvGet&&isLiveGet)
        {
            if (currentMode==MODE_QUERY)
            {
                dismissBbProgress();
            }
            else
            {
                stopRefreshOrLoad();
            }
        }
    }

    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem>
    {
        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_live,
                    parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            // Each field is rewritten on every bind, because holders are recycled and would
            // otherwise show values from a previous row.
            final LiveListResponse.LiveItem item = getItem(position);
            final LiveListResponse.User user = item.getAnchor();
            holder.tv_nick.setText(user.getNickname());
            // Only the string "1" gets the boy icon; any other value, null included, gets the girl
            // icon.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100,
                    NetConfig.getAvatar(user.getId(),user.getUpdate_avatar_time()));
            String place = item.getLocation();
            if (CommonUtil.isEmpty(place)) {
                holder.tv_place.setText("火星");
            } else {
                holder.tv_place.setText(place);
            }
            holder.tv_viewer.setText(item.getPeople_num());
            Utils.showImage(getContext(), holder.iv_cover, 250, 310, NetConfig.getImageUrl(user.getLive_banner()));
            // vip_util is compared in seconds against the current milliseconds divided by 1000.
            // E.g. vip_util 1000 with a current time of 999 s shows the badge, and at 1000 s it
            // hides. A value of 0 or below always hides it.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = CommonUtil.getCurrentMS() / 1000;
                if (current < viptime) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // When no LevelTable matches the anchor's rank_id, the whole level block is hidden
            // instead of showing stale level content.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            String endtime = item.getEndtime();
            // An empty endtime marks the room as live: the row shows the live label and opens
            // WatchLiveActivity with the anchor's haoma as "roomnumber". Otherwise it shows the
            // rest background and opens the anchor's profile. The listener is replaced on each
            // bind, so a recycled row never keeps a previous item's target.
            if (CommonUtil.isEmpty(endtime)) {
                holder.tv_type.setText("直播");
                holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                        intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                        getContext().startActivity(intent);
                    }
                });
            } else {
                holder.tv_type.setText("");
                holder.tv_type.setBackgroundResource(R.drawable.rest_in);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                        intent.putExtra("userinfo", item.getAnchor().getId());
                        getContext().startActivity(intent);
                    }
                });
            }
            // The detail area always opens the anchor's profile, whether or not the room is live.
            holder.detailLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", item.getAnchor().getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Views for one hot-live row, tagged with their layout ids and read by afterBindViewHolder.
     */
    private class LiveHolder extends android.support.v7.widget.RecyclerView.ViewHolder
    {
        @Inject(R.id.detailLL)
        public LinearLayout detailLL;
        @Inject(R.id.iv_cover)
        public ImageView iv_cover;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_place)
        public TextView tv_place;
        @Inject(R.id.tv_type)
        public TextView tv_type;
        @Inject(R.id.tv_viewer)
        public TextView tv_viewer;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A fresh instance is created over mAdvs every time the handler shows the banner.
     */
    private class AdvBannerAdapter extends BaseBannerAdapter<AdvHolder,AdvResponse.AdvItem>
    {
        public AdvBannerAdapter(Context context, ArrayList<AdvResponse.AdvItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_hot_adv,parent,false);
        }

        @Override
        public AdvHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new AdvHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AdvHolder holder, int position)
        {

            final AdvResponse.AdvItem item=getItem(position);
            // Each banner image is requested at 400 by 250, built from the item's banner path
            // through NetConfig.getImageUrl.
            Utils.showImage(getContext(),holder.iv_adv,400,250,NetConfig.getImageUrl(item.getBanner()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items with rank 9 lead to identity verification. A person_verify of 0, 1 or
                    // 4 opens IdentityActivity, and any other value opens IdentitingActivity. All
                    // other ranks open WebViewActivity with the item's url and title.
                    if (item.getRank()==9)
                    {
                        if (App.getApp().getUserInfo().getPerson_verify()==1
                                ||App.getApp().getUserInfo().getPerson_verify()==4
                                ||App.getApp().getUserInfo().getPerson_verify()==0)
                        {
                            getContext().startActivity(new Intent(getContext(), IdentityActivity.class));
                        }
                        else
                        {
                            getContext().startActivity(new Intent(getContext(), IdentitingActivity.class));
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("url", item.getUrl());
                        intent.putExtra("title", item.getTitle());
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    private class AdvHolder extends android.support.v7.widget.RecyclerView.ViewHolder
    {
        @Inject(R.id.iv_adv)
        public ImageView iv_adv;

        public AdvHolder(View itemView) {
            super(itemView);

        }
    }

    private void stopRefreshOrLoad()
    {
        // Message 0 makes the handler finish either the head or the foot animation.
        mHandler.sendEmptyMessage(0);
    }

    // 0: finish refresh/load, 1: hide banner, 2: show banner
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                    // Only MODE_REFRESH finishes the head, and every other mode finishes the foot.
                    // Reaching this case in MODE_QUERY is not expected, since checkAllget
                    // dismisses the dialog directly in that mode.
                    if (currentMode==MODE_REFRESH)
                    {
                        pullView.headFinish();
                    }
                    else
                    {
                        pullView.footFinish();
                    }
                    break;
                case 1:
                    advLL.setVisibility(View.GONE);
                    break;
                case 2:
                    advLL.setVisibility(View.VISIBLE);
                    // The adapter is rebuilt on each show, so the banner reflects the current
                    // contents of mAdvs.
                    AdvBannerAdapter adapter=new AdvBannerAdapter(getActivity(),mAdvs);
                    cb_adv.setAdapter(adapter);
                    // With one ad the page indicator is hidden and no looping or auto-turn is
                    // started. With more than one, a centered bottom indicator sized to mAdvs is
                    // shown, and the banner loops, turning every 5000 ms.
                    if (mAdvs.size()==1)
                    {
                        cb_adv.setPageIndicatorVisible(false);
                    }
                    else
                    {
                        cb_adv.setPageIndicatorOrientation(ConvenientBanner.PageIndicatorOrientation.HORIZONTAL);
                        cb_adv.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM,
                                ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                        cb_adv.setPageIndicatorVisible(true);
                        cb_adv.setPageIndicator(new int[]{R.drawable.shape_indicator_no,R.drawable.shape_indicator_on},
                                mAdvs.size());
                        cb_adv.setCanLoop(true);
                        cb_adv.startTurning(5000);
                    }
                    break;
            }
        }
    };
}
