/*
 * Lists the current user's horse items in a three-column grid, fetched from the users/horse
 * endpoint on start and on each pull-down refresh. Tapping a cell asks the server to activate that
 * item, the plus button offers a renewal of the active item through a confirm dialog, and tapping
 * the empty view leaves for the purchase screen. Network callbacks do not touch visibility
 * directly: they post codes 0 to 3 to mHandler, which applies the view changes. List data lives in
 * mHorses, the same list instance the adapter was built on. A successful renewal reloads both the
 * user detail and the list, while a successful activation only updates flags locally.
 */
package com.brivania.app.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.entity.event.SkipToHorseBuyEvent;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.pojo.personal.MyHorseResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.dialog.ConfirmDialog;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

public class MyHorseListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_plus)
    private TextView tv_plus;
    @Inject(R.id.noHorseRL)
    private RelativeLayout noHorseRL;
    @Inject(R.id.rv_horselist)
    private RecyclerView rv_horselist;
    /**
     * Holds the same list object as mHorses, so it only sees changes made to that instance.
     */
    private Adapter mAdapter;
    /**
     * Shared with mAdapter through initList, so it must be cleared and refilled in place rather
     * than reassigned, or the grid would keep showing the old list.
     */
    private ArrayList<MyHorseResponse.Item> mHorses;
    /**
     * Built on the first renewal tap and reused afterwards; showXufeiDialog refreshes its text and
     * listener on every call.
     */
    private ConfirmDialog mXufeiDialog;
    @Inject(R.id.pullView)
    private PullLayout pullView;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myhorselist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // All three clicks are routed to onClick below, with this activity as the listener.
        iv_back.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        noHorseRL.setOnClickListener(this);

        // A pull-down reruns the list query, and the query's callback ends the header animation
        // through stopRefresh.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                queryMyHorse();
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_plus:
                // Renewal applies only to the active item; if no item is active the tap does
                // nothing.
                MyHorseResponse.Item valid = getValidHorse();
                if (valid != null) {
                    showXufeiDialog(valid);
                }
                break;
            case R.id.noHorseRL:
                skipToHorseBuy();
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Only pull-down refresh is used, with no footer for loading more.
        pullView.setNeedFooter(false);
        initList();
        // The progress indicator shown here is dismissed by queryMyHorse's callback on both the
        // success and the failure path.
        showBbProgress();
        queryMyHorse();
    }

    private void initList() {
        mHorses = new ArrayList<MyHorseResponse.Item>();
        mAdapter = new Adapter(this, mHorses);
        // Three columns, which matches afterBindViewHolder sizing each cell to a third of the
        // screen width.
        rv_horselist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3));
        rv_horselist.setAdapter(mAdapter);
    }

    /**
     * 获得自己的全部车车
     */
    private void queryMyHorse() {
        // Replaces the whole list on every call; the same method serves the first load, pull-down
        // refresh and the reload after a renewal.
        HttpUtils.getInstance().interfaceapi("users/horse?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable exception) {
                        super.onException(exception);
                        dismissBbProgress();
                        stopRefresh();
                        showToastShort("网络异常");
                        showNoHorse();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        try {
                            Gson gson = new Gson();
                            MyHorseResponse response = gson.fromJson(result, MyHorseResponse.class);
                            // The API code is compared as the string "200". Any other code shows
                            // the server message and the empty view, and a null code throws here
                            // and lands in the catch below.
                            if (response.getApi_code().equals("200")) {
                                ArrayList<MyHorseResponse.Item> horses = response.getData();
                                // Cleared in place so the adapter sees the new contents; when the
                                // returned data is empty the list stays empty and the empty view
                                // is shown.
                                mHorses.clear();
                                if (CommonUtil.isEmpty(horses)) {
                                    showNoHorse();
                                } else {
                                    showHorseList();
                                    mHorses.addAll(horses);
                                }
                                mAdapter.notifyDataSetChangedHandler();
                            } else {
                                showToastShort(response.getApi_msg());
                                showNoHorse();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("查询座驾列表失败");
                            showNoHorse();
                        }
                        // Runs after every branch, including the catch, so the spinner and the
                        // pull header always end once a response arrives.
                        dismissBbProgress();
                        stopRefresh();
                    }
                });
    }

    /**
     * These three helpers only post message codes; the actual view changes happen in
     * mHandler.handleMessage.
     */
    private void stopRefresh() {
        mHandler.sendEmptyMessage(3);
    }

    private void showHorseList() {
        mHandler.sendEmptyMessage(2);
    }

    private void showNoHorse() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the activity,
     * and view updates requested from network callbacks run there. The codes are 0 to post the
     * buy-screen event, 1 for the empty view, 2 for the grid, and 3 to end the pull refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EventBus.getDefault().post(new SkipToHorseBuyEvent(0));
                    break;
                case 1:
                    noHorseRL.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE, so the grid keeps its layout space while hidden.
                    rv_horselist.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    noHorseRL.setVisibility(View.GONE);
                    rv_horselist.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    pullView.headFinish();
                    break;
            }
        }
    };


    private void skipToHorseBuy() {
        // Finishes first and then posts SkipToHorseBuyEvent(0) 50 ms later through mHandler, so
        // the event goes out after this screen has begun closing.
        finish();
        mHandler.sendEmptyMessageDelayed(0, 50);
    }

    /**
     * Binds the items of mHorses to square grid cells, and every cell tap starts an activation
     * request.
     */
    private class Adapter extends BaseAdapter<Holder, MyHorseResponse.Item> {

        public Adapter(Context context, ArrayList<MyHorseResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_myhorselist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(final Holder holder, int position) {
            // A third of the screen width, used for both width and height; a 1080-px-wide screen
            // gives 360×360 cells.
            int width = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.itemView.getLayoutParams().width = width;
            holder.itemView.getLayoutParams().height = width;

            final MyHorseResponse.Item item = getItem(position);
            holder.tv_name.setText(item.getHorse().getName());
            // Only the value 1 marks the item in use; any other value hides the badge.
            if (item.getActive() == 1) {
                holder.iv_valid.setVisibility(View.VISIBLE);
            } else {
                holder.iv_valid.setVisibility(View.INVISIBLE);
            }
            Utils.showImage(getContext(), holder.iv_car, 150, 150,
                    NetConfig.getImageUrl(item.getHorse().getImages()));
            String expire = item.getExpiration();
            // An empty expiration is replaced by the formatted epoch start so the parse below
            // still has a value. That time is already past, so the cell shows 0 days.
            if (CommonUtil.isEmpty(expire)) {
                expire = CommonUtil.formatDate(0L, "yyyy-MM-dd HH:mm:ss");
            }
            long e = CommonUtil.formatDate(expire, "yyyy-MM-dd HH:mm:ss");
            long c = CommonUtil.getCurrentMS();
            // Integer division truncates to whole days. An expiry 3.5 days away (302,400,000 ms)
            // shows 3, and an expiry already past gives a negative value that is clamped to 0
            // below.
            long diff = (e - c) / 86400000L;
            if (diff < 0) {
                diff = 0;
            }
            holder.tv_day.setText(String.valueOf(diff));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any cell tap, including one on the item that is already active, sends an
                    // activation request.
                    activeHorse(item);
                }
            });
        }
    }

    /**
     * View fields of one grid cell, looked up by the ids in their Inject annotations.
     */
    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_car)
        private ImageView iv_car;
        @Inject(R.id.tv_name)
        private TextView tv_name;
        @Inject(R.id.iv_valid)
        private ImageView iv_valid;
        @Inject(R.id.tv_day)
        private TextView tv_day;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private void showXufeiDialog(final MyHorseResponse.Item valid) {
        // Title and button text are set only once, when the dialog is created.
        if (mXufeiDialog == null) {
            mXufeiDialog = new ConfirmDialog(this);
            mXufeiDialog.setTitle("座驾续费");
            mXufeiDialog.setConfirm("确认续费");
        }
        // Rebuilt on each call from the item's aging, aging unit and price, plus the balance name
        // from the saved config. The listener is replaced as well, so confirming renews the item
        // passed in on this call.
        mXufeiDialog.setTip("给座驾" + valid.getHorse().getName() + "续费" + valid.getHorse().getAging() + "个" + valid.getHorse().getAging_unit()
                + "\n" + "花费：" + valid.getHorse().getPrice() + "个" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        mXufeiDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                buy(valid.getId());
            }
        });
        mXufeiDialog.show();
    }

    private void buy(String horseid) {
        showBbProgress();
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        // POSTs an empty parameter set to horse/buy/{id}, where the id is the active item's
        // getId().
        HttpUtils.getInstance().interfaceapi("horse/buy/" + horseid + "?")
                .params(param)
                .executePost(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable exception) {
                        showToastShort("网络异常");
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        try {
                            TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                            };
                            java.lang.reflect.Type type = typetoken.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(result, type);
                            if (responseresult.getApi_code().equals("200")) {
                                showToastShort("续费成功");
                                // On success the stored user detail is refreshed and the list is
                                // reloaded, whose cells show the days until expiration.
                                getUserInfo();
                                queryMyHorse();
                            } else {
                                showToastShort(responseresult.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("购买失败");
                        }
                        // Reached after every branch, including the catch, so the progress
                        // indicator always closes once a response arrives.
                        dismissBbProgress();
                    }
                });
    }

    private void getUserInfo() {
        // Fetches detail for the stored user id. Network errors are ignored and parse errors are
        // only logged, so nothing appears on screen either way.
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {

            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson g = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    java.lang.reflect.Type type = typeToken.getType();
                    UserDetailResponse responseResult = g.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // The current user info is posted on EventBus only when saveUserInfo
                        // returns true.
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * 当前启用的座驾
     */
    private MyHorseResponse.Item getValidHorse() {
        // Returns the first item whose active flag is 1, or null when none is active or the list
        // is empty.
        MyHorseResponse.Item valid = null;
        for (MyHorseResponse.Item horse : mHorses) {
            if (horse.getActive() == 1) {
                valid = horse;
                break;
            }
        }
        return valid;
    }

    /**
     * 激活座驾
     */
    private void activeHorse(final MyHorseResponse.Item horse) {
        showBbProgress();
        // Asks the server to make this item the active one, using its getId() in the path.
        HttpUtils.getInstance().interfaceapi("users/horse/active/" + horse.getId() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable exception) {
                        super.onException(exception);
                        showToastShort("网络异常");
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        try {
                            Gson gson = new Gson();
                            ResponseResult response = gson.fromJson(result, ResponseResult.class);
                            if (response.getApi_code().equals("200")) {
                                showToastShort("该座驾已被激活");
                                // Every flag is cleared and then the tapped item is set, so at
                                // most one item is active locally, which is what getValidHorse
                                // relies on. The list is not fetched again.
                                for (MyHorseResponse.Item item : mHorses) {
                                    item.setActive(0);
                                }
                                horse.setActive(1);
                                mAdapter.notifyDataSetChangedHandler();
                            } else {
                                showToastShort(response.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("激活失败");
                        }
                        dismissBbProgress();
                    }
                });
    }
}
