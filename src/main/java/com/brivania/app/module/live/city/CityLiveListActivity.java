/*
 * Shows a three-column grid of live streams near a city. It first gets one AMap location fix, then
 * fetches pages from the "live/list/nearby/<cityCode>" endpoint. The city code comes either from
 * the location callback or from CitySelectedActivity's result. Every fetch goes through
 * queryLiveList, which reads the shared pageNo, pageNum, cityCode and currentMode fields at call
 * time. currentMode decides whether a response replaces or extends mLives, and whether the
 * progress dialog or a pull header/footer is closed afterwards. The adapter binds each item to a
 * square cell and opens WatchLiveActivity on tap.
 */
package com.brivania.app.module.live.city;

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
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.module.room.WatchLiveActivity;
import com.brivania.app.pojo.home.LiveListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

public class CityLiveListActivity extends BaseActivity {

    /**
     * Request code for the city picker, also passed to checkLocationPermission.
     */
    private static final int REQUEST_CITY = 0;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Starts as MODE_QUERY (2), so the first query started by the location callback closes the
     * progress dialog shown by initLocation rather than a pull indicator.
     */
    private int currentMode = 2;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.locationLL)
    private LinearLayout locationLL;
    @Inject(R.id.tv_city)
    private TextView tv_city;

    @Inject(R.id.rv_livelist)
    private RecyclerView rv_livelist;
    private ArrayList<LiveListResponse.LiveItem> mLives;
    private LiveAdapter mAdapter;
    private AMapLocationClient mLocationClient;
    private String cityCode;
    /**
     * Zero-based page index sent as "page". pageNum is the page size sent as "num" and the divisor
     * used to judge whether more pages may exist.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_citylivelist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        locationLL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Refresh restarts at the first page, and the success handler clears mLives
                // because the mode is not MODE_LOADMORE.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page index comes from the loaded count: 30 items with pageNum 15 asks
                // for page 2. The footer is only enabled when the count is a nonzero multiple of
                // pageNum, so this division is exact.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryLiveList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.locationLL:
                Intent intent = new Intent(this, CitySelectedActivity.class);
                startActivityForResult(intent, REQUEST_CITY);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Placeholder text kept until the location callback or the city picker supplies a real
        // city name.
        tv_city.setText("定位中");
        initLiveList();
        // Location starts at once only if permission is already held; otherwise
        // onLocationPermission gets the outcome and starts it on grant.
        if (checkLocationPermission(REQUEST_CITY)) {
            initLocation();
        }
    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if (result) {
            initLocation();
        } else {
            showToastShort("请开启定位权限");
        }
    }

    protected void initLocation() {
        // The progress dialog is closed either by a failed fix below or by the first query
        // finishing in MODE_QUERY.
        showBbProgress();
        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = getLocateOption();
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Error code 0 means a usable fix. Only then is the city code known, so the list
                // query runs only on success and a failure just closes the progress dialog.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    cityCode = aMapLocation.getCityCode();
                    tv_city.setText(aMapLocation.getCity());
                    queryLiveList();
                } else {
                    dismissBbProgress();
                }
            }
        });
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        // The client exists only once initLocation has run, so it is null when permission was
        // denied.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Requests a single high-accuracy fix with address data, which is what supplies the city name
     * and city code used by the callback. Mock locations are rejected, and the interval is 600000
     * ms (10 × 60 × 1000).
     */
    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度定位模式
        option.setNeedAddress(true);
        option.setOnceLocation(true);//是否单次定位
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(10 * 60 * 1000);
        return option;
    }

    private void initLiveList() {
        mLives = new ArrayList<LiveListResponse.LiveItem>();
        mAdapter = new LiveAdapter(this, mLives);
        // Three columns, matching the width / 3 cell size set in afterBindViewHolder.
        rv_livelist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
        rv_livelist.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.GRID_LIST, getResources().getDrawable(R.drawable.shape_div)));
        rv_livelist.setAdapter(mAdapter);
    }

    /**
     * Callers must set pageNo and currentMode before calling, since both the request and the
     * response handling read them.
     */
    private void queryLiveList() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("page", String.valueOf(pageNo));
        param.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi("live/list/nearby/" + cityCode + "?").params(param).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A network failure leaves mLives untouched. It only recomputes whether the footer
                // may be pulled, then closes whichever indicator the current mode opened.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LiveListResponse>() {
                    }.getType();
                    LiveListResponse responseResult = gson.fromJson(string, type);
                    // Only an api_code of "200" changes the list. Any other code leaves mLives and
                    // the adapter as they were, but the indicators below are still closed.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // Refresh and city queries replace the list; load-more appends to it.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        if (!CommonUtil.isEmpty(lives)) {
                            mLives.addAll(lives);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    // Parse or null-access failures are logged and fall through, so the progress
                    // dialog or pull indicator is still closed.
                    LogDebug.e(e);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // More pages are assumed only when the list holds whole full pages. With 15 or 30
                // items the footer is enabled; with 0 or 17 it is disabled.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

            }
        });
    }

    /**
     * Finishes the pull header or footer. The message id reuses MODE_REFRESH as its only code, and
     * currentMode, not the message, decides head versus foot.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_REFRESH:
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
        // Posting instead of calling directly finishes the pull layout on the handler's looper
        // after the current callback returns.
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    /**
     * Holds the same mLives list the activity mutates, which is why the activity calls
     * notifyDataSetChangedHandler after each change.
     */
    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {

        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_new_live, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            // Each cell is a square one third of the screen width, e.g. 360 px on a 1080 px
            // display, matching the three-column layout.
            int width = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.itemView.getLayoutParams().height = width;
            holder.itemView.getLayoutParams().width = width;

            final LiveListResponse.LiveItem live = getItem(position);

            // The anchor supplies the nickname, banner image, rank id and room number shown or
            // used below.
            LiveListResponse.User user = getItem(position).getAnchor();
            holder.tv_nick.setText(user.getNickname());
            String place = live.getLocation();
            // Items with an empty location get a fixed placeholder text instead.
            if (CommonUtil.isEmpty(place)) {
                holder.tv_place.setText("火星");
            } else {
                holder.tv_place.setText(place);
            }
            Utils.showImage(getContext(), holder.iv_cover, 150, 150, NetConfig.getImageUrl(user.getLive_banner()));
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            // Level badge is hidden when the rank id has no local level entry. Its visibility is
            // set back to visible otherwise, so a recycled view that was hidden once shows it
            // again.
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            // The listener is recreated on each bind so it captures this position's item. A tap
            // passes the anchor's haoma as the "roomnumber" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                    intent.putExtra("roomnumber", live.getAnchor().getHaoma());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Each field is annotated with a view id from the item_home_new_live layout inflated in
     * createItemView.
     */
    private class LiveHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_cover)
        public ImageView iv_cover;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_place)
        public TextView tv_place;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the city and the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CITY:
                    cityCode = data.getStringExtra("citycode");
                    tv_city.setText(data.getStringExtra("cityname"));
                    // A new city resets to the first page and uses MODE_QUERY, so the result
                    // replaces the list and closes the progress dialog rather than a pull
                    // indicator.
                    pageNo = 0;
                    currentMode = MODE_QUERY;
                    showBbProgress();
                    queryLiveList();
                    break;
            }
        }
    }
}
