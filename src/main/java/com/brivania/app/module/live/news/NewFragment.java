/*
 * Shows a horizontal strip of up to three nearby lives for the located city above a paged,
 * three-column grid of new lives. On creation it sets up both lists, starts a one-shot AMap
 * location if the permission check passes, and loads the first page of new lives behind a progress
 * indicator. Pulling down reuses or refetches the city for the strip and reloads page 0 of the
 * grid. Pulling up asks for the page after the items already held. currentMode is shared by the
 * request callbacks and mHandler: it decides whether results replace or extend the grid, and
 * whether to dismiss the progress indicator or finish the header or footer.
 */
package com.brivania.app.module.live.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.module.live.city.CityLiveListActivity;
import com.brivania.app.module.room.WatchLiveActivity;
import com.brivania.app.pojo.home.LiveListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

public class NewFragment extends BaseFragment{

    @Inject(R.id.rv_nears)
    private RecyclerView rv_nears;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_newlist)
    private RecyclerView rv_newlist;

    @Inject(R.id.cityLL)
    private LinearLayout cityLL;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_new);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        cityLL.setOnClickListener(this);
        // Only the grid is pullable, so both gestures drive queryNewLive; pulling down also
        // refreshes the nearby strip through initLocation.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                // Once a city is cached this skips locating and only reruns queryNearBy; the strip
                // and the grid load independently.
                initLocation();
                pageNo=0;
                // The mode must be set before the query, because the success callback reads it to
                // decide whether to clear mLives.
                currentMode = MODE_REFRESH;
                queryNewLive();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // Zero-based next page from the item count, e.g. 30 items / 15 = page 2. The
                // footer is enabled only when the count is a nonzero multiple of pageNum, so this
                // division is exact when it runs.
                pageNo=mLives.size()/pageNum;
                // MODE_LOADMORE makes the success callback append to mLives instead of replacing
                // it.
                currentMode = MODE_LOADMORE;
                queryNewLive();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cityLL:
                startActivity(CityLiveListActivity.class);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The pull layout wraps the grid, not the nearby strip.
        pullView.setPullableView(rv_newlist);
        pullView.setDelayDist(150.f);
        initNearList();
        initNewList();
        // When the check fails, location starts only if onLocationPermission later receives a
        // granted result.
        if(checkLocationPermission(0)){
            initLocation();
        }
        // currentMode is still MODE_QUERY here, so the callbacks of this first query dismiss this
        // progress indicator instead of finishing a pull.
        showBbProgress();
        queryNewLive();
    }

    /**
     * 授权回调
     *
     * @param request_code
     * @param result
     */
    @Override
    public void onLocationPermission(int request_code, boolean result) {
        // On denial only a toast is shown; cityCode stays unset and the nearby strip stays empty.
        if (result) {
            initLocation();
        } else {
            showToastShort("请开启定位权限");
        }
    }

    /**
     * mNears is the same list instance held by mNearAdapter; it is cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<LiveListResponse.LiveItem> mNears;
    private NearAdapter mNearAdapter;
    private void initNearList(){
        mNears = new ArrayList<>();
        mNearAdapter = new NearAdapter(getActivity(), mNears);
        rv_nears.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_nears.setAdapter(mNearAdapter);
    }
    /**
     * Needs cityCode, which is set by initLocation; the city code is concatenated into the request
     * path.
     */
    private void queryNearBy(){
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page","0");
        // Requests the first page with three items, matching the cap applied below.
        params.add("num","3");
        HttpUtils.getInstance()
                .interfaceapi("live/list/nearby/"+cityCode+"?")
                .params(params)
            .executeGet(new HttpUtils.HttpListener() {

                @Override
                public void onException(Throwable exception) {
                    // On failure the strip keeps whatever it showed before.
                    super.onException(exception);
                }

                @Override
                public void onHttpSuccess(String body) {
                    try {
                        Gson gson = new Gson();
                        TypeToken<LiveListResponse> typeToken = new TypeToken<LiveListResponse>() {
                        };
                        Type type = typeToken.getType();
                        LiveListResponse responseResult = gson.fromJson(body, type);
                        // Only api_code "200" updates the strip; any other code leaves it
                        // unchanged, and a parse failure goes to the catch below.
                        if (responseResult.getApi_code().equals("200")) {
                            ArrayList<LiveListResponse.LiveItem> items = responseResult.getData();
                            // Clearing first makes each successful query replace the strip instead
                            // of adding to it.
                            mNears.clear();
                            if(!CommonUtil.isEmpty(items)){
                                int len = items.size();
                                // Caps the copy at three even if the server sends more, e.g. 5
                                // items gives len 3 and copies indexes 0 to 2.
                                if(items.size()>3){
                                    len = 3;
                                }
                                for(int i=0;i<len;i++){
                                    mNears.add(items.get(i));
                                }
                            }
                            // The refresh runs even when no items arrived, so a cleared strip is
                            // redrawn empty.
                            mNearAdapter.notifyDataSetChangedHandler();
                        }
                    } catch (Exception e) {
                        LogDebug.e(e);
                    }
                }
            });
    }
    /**
     * City fields cached from the first successful fix; once both are non-empty, initLocation
     * stops locating and queries directly.
     */
    private String cityName;
    private String cityCode;
    private AMapLocationClient mLocationClient;
    protected void initLocation(){
        // Both values must be present; if either is empty, a fresh location request is started.
        if(!CommonUtil.isEmpty(cityName)&&!CommonUtil.isEmpty(cityCode)){
           queryNearBy();
        }else {
            mLocationClient = new AMapLocationClient(getActivity());
            //设置定位回调监听
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (null != aMapLocation) {
                        // Error code 0 is AMap's success; any other code is ignored, so no nearby
                        // query runs for that fix.
                        if (aMapLocation.getErrorCode() == 0) {
                            cityName = aMapLocation.getCity();
                            cityCode = aMapLocation.getCityCode();
                            queryNearBy();
                        }
                    }
                }

            });
            AMapLocationClientOption option = getLocateOption();
            mLocationClient.setLocationOption(option);
            // With the options below, this delivers a single fix to the listener above.
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the location client if one was ever created; it stays null when permission was
        // never granted.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }
    //默认一次定位
    protected AMapLocationClientOption getLocateOption(){
        AMapLocationClientOption locateOption=new AMapLocationClientOption();
        //设置定位模式
        locateOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locateOption.setNeedAddress(true);
        locateOption.setOnceLocation(true);
        //可选设置是否开启wifi扫描
        locateOption.setWifiActiveScan(true);
        //可选设置是否使用模拟位置
        locateOption.setMockEnable(false);
        // The interval is given in milliseconds: 600*1000 is ten minutes. With once-location set,
        // only one fix is requested.
        locateOption.setInterval(600*1000);
        return locateOption;
    }

    /**
     * MODE_QUERY is the first load, MODE_REFRESH a pull-down and MODE_LOADMORE a pull-up; mHandler
     * tests the literal 0, which is MODE_REFRESH.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * The mode starts as MODE_QUERY and only the pull gestures change it, so the
     * progress-indicator path applies only to the first load.
     */
    private int currentMode = MODE_QUERY;
    private LiveAdapter mLiveAdapter;

    private ArrayList<LiveListResponse.LiveItem> mLives;
    private void initNewList(){
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        // Three columns; LiveAdapter sizes each cell to a third of the screen width to match.
        rv_newlist.setLayoutManager(new GridLayoutManager(getActivity(),3,GridLayoutManager.VERTICAL,false));
        rv_newlist.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.GRID_LIST,getResources().getDrawable(R.drawable.shape_div)));
        rv_newlist.setAdapter(mLiveAdapter);

    }

    /**
     * pageNum is the page size sent as "num"; pageNo is the zero-based page index sent as "page".
     */
    private int pageNum = 15;
    private int pageNo = 0;
    private void queryNewLive(){
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance()
                .interfaceapi("live/list/new?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable exception) {
                        // On failure the footer state is worked out from the list as it stands,
                        // e.g. 15 items enables it, while 0 or 20 items disable it.
                        if(mLives.size()%pageNum==0&&mLives.size()!=0){
                            pullView.setCanPullFoot(true);
                        }else {
                            pullView.setCanPullFoot(false);
                        }
                        // Ends whichever indicator the current mode started.
                        if(currentMode==MODE_QUERY){
                            dismissBbProgress();
                        }else{
                            stopRefreshOrLoad();
                        }
                    }

                    @Override
                    public void onHttpSuccess(String body) {
                        try {
                            Gson gson = new Gson();
                            TypeToken<LiveListResponse> typeToken = new TypeToken<LiveListResponse>() {
                            };
                            Type type = typeToken.getType();
                            LiveListResponse responseResult = gson.fromJson(body, type);
                            if (responseResult.getApi_code().equals("200")) {
                                ArrayList<LiveListResponse.LiveItem> items = responseResult.getData();
                                // The first query and refresh replace the grid; only load-more
                                // appends.
                                if(currentMode!=MODE_LOADMORE){
                                    mLives.clear();
                                }
                                if(!CommonUtil.isEmpty(items)){
                                    mLives.addAll(items);
                                }
                                mLiveAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                        // This runs whether or not parsing succeeded, so the progress indicator or
                        // pull state always ends.
                        if(currentMode==MODE_QUERY){
                            dismissBbProgress();
                        }else{
                            stopRefreshOrLoad();
                        }
                        // A full page leaves the count a multiple of 15 and keeps the footer
                        // enabled, e.g. 30 items. A short page, e.g. 22 items, disables it, which
                        // marks the end of the list.
                        if(mLives.size()%pageNum==0&&mLives.size()!=0){
                            pullView.setCanPullFoot(true);
                        }else {
                            pullView.setCanPullFoot(false);
                        }
                    }
                });
    }


    /**
     * Binds grid cells from mLives and opens the selected anchor's room on tap.
     */
    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {

        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_new_live, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new LiveHolder(view);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, final int position) {
            // Square cells a third of the screen wide, e.g. a 1080 px wide screen gives 360 x 360.
            int width = CommonUtil.getDisplayMetrics(getContext()).widthPixels/3;
            holder.itemView.getLayoutParams().height = width;
            holder.itemView.getLayoutParams().width = width;
            final LiveListResponse.LiveItem item = getItem(position);

            final LiveListResponse.User user = getItem(position).getAnchor();
            holder.tv_nick.setText(user.getNickname());
            String place = item.getLocation();
            // An empty location shows fixed placeholder text instead.
            if(CommonUtil.isEmpty(place)){
                holder.tv_place.setText("火星");
            }else{
                holder.tv_place.setText(place);
            }
            Utils.showImage(getContext(), holder.iv_cover, 150, 150, NetConfig.getImageUrl(user.getLive_banner()));
            // A rank id with no level entry hides the badge with INVISIBLE, so the cell layout
            // keeps its space.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(),holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                    // The room is identified to WatchLiveActivity only by the anchor's getHaoma
                    // value, under the "roomnumber" extra.
                    intent.putExtra("roomnumber",item.getAnchor().getHaoma());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class LiveHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_cover)
        public ImageView iv_cover;

        @Inject(R.id.iv_level)
        public ImageView iv_level;

        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_place)
        public TextView tv_place;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Binds the nearby strip's avatars; tapping any avatar opens the same city list as cityLL.
     */
    private class NearAdapter extends BaseAdapter<NearHolder, LiveListResponse.LiveItem> {

        public NearAdapter(Context context, ArrayList<LiveListResponse.LiveItem> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_new_near, parent, false);
        }

        @Override
        protected NearHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new NearHolder(view);
        }

        @Override
        protected void afterBindViewHolder(NearHolder holder, final int position) {
            LiveListResponse.User user = getItem(position).getAnchor();
            // The avatar URL is built from the anchor id and its avatar update time.
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(CityLiveListActivity.class);
                }
            });
        }
    }

    private class NearHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        public NearHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Finishes the pull animation as a posted message instead of directly inside the request
     * callback. A no-argument Handler is bound to the thread that creates it, which here is the
     * thread that constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 0 is MODE_REFRESH, so a pull-down finishes the header and load-more finishes
                    // the footer.
                    if (currentMode == 0) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };
    /**
     * Called only from the non-MODE_QUERY branches of the request callbacks, so a pull is always
     * in progress when the message is handled.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }
}
