/*
 * Shows a three-column grid of numbers for sale, fetched page by page over HTTP, and narrows it
 * with a size popup, a price popup, a sort toggle or a text search. Every trigger (a filter pick,
 * a sort tap, a search submit, a footer pull or a buy-success event) sets currentMode and pageNo
 * and then calls queryHaomaList. That method builds either a filtered list request or a search
 * request from the shared size, price, sort and condition fields. Replies refill or extend
 * mHaomas, which the adapter renders; a sequence counter drops replies to superseded requests, and
 * the list length decides whether the footer may pull for more.
 */
package com.brivania.app.module.found.shop.lianghao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.pojo.shop.lianghao.LianghaoListResponse;
import com.brivania.app.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LianghaoListFragment extends BaseFragment implements TextView.OnEditorActionListener {
    /**
     * Page size sent as num; also used to work out the next page index and whether more pages may
     * exist.
     */
    private static final int pageNum = 15;
    /**
     * Zero-based page index sent as page; reset to 0 for each new query.
     */
    private int pageNo = 0;

    /**
     * MODE_QUERY replaces the list with the reply; MODE_LOADMORE appends to it and closes the
     * footer afterwards.
     */
    private static final int MODE_QUERY = 0, MODE_LOADMORE = 1;
    private int currentMode = MODE_QUERY;
    /**
     * Incremented for every request; a successful reply is applied only if its captured value
     * still equals this, so a late reply to an older query is ignored.
     */
    private int querySeq = 0;

    @Inject(R.id.rv_haoma)
    private RecyclerView rv_haoma;
    private HaoMaAdapter adapter;
    private ArrayList<LianghaoListResponse.LianghaoItem> mHaomas;


    private SizePop mSizePop;// 尺寸填选择弹窗
    private PricePop mPricePop;// 价格选择弹窗
    @Inject(R.id.sizeLL)
    private LinearLayout sizeLL;
    @Inject(R.id.sortLL)
    private LinearLayout sortLL;
    @Inject(R.id.priceLL)
    private LinearLayout priceLL;

    @Inject(R.id.et_search)
    private EditText et_search;

    @Inject(R.id.iv_asc)
    private ImageView iv_asc;
    @Inject(R.id.iv_des)
    private ImageView iv_des;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_lianghaolist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        sizeLL.setOnClickListener(this);
        sortLL.setOnClickListener(this);
        priceLL.setOnClickListener(this);
        et_search.setOnEditorActionListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page comes from the items already held: with 30 items and pages of 15,
                // pageNo becomes 2, the third zero-based page.
                pageNo = mHaomas.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryHaomaList();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sizeLL:
                sizeClick();
                break;
            case R.id.priceLL:
                priceClick();
                break;
            case R.id.sortLL:
                sortClick();
                break;
        }
    }

    private void sizeClick() {
        // Clearing condition switches queryHaomaList back to the filtered list request; the text
        // in the search box is left as typed.
        condition = null;
        sizeLL.setSelected(true);
        // The popup and its listener are built once and reused on later taps, so the listener
        // writes into this fragment's fields each time.
        if (mSizePop == null) {
            mSizePop = new SizePop(getActivity());
            mSizePop.setListener(new SizePop.Listener() {
                @Override
                public void onSelected(String value) {
                    // A null value (the popup's all row) leaves size empty, so no digit parameter
                    // is sent.
                    size = value;
                    currentMode = MODE_QUERY;
                    pageNo = 0;
                    showBbProgress();
                    queryHaomaList();
                }

                @Override
                public void onDismiss() {
                    // Unhighlights the tab however the popup closes, including after a pick,
                    // because the popup dismisses itself after each click.
                    sizeLL.setSelected(false);
                }
            });
        }
        mSizePop.showAsDropDown(sizeLL);
    }

    private void priceClick() {
        condition = null;
        priceLL.setSelected(true);
        if (mPricePop == null) {
            mPricePop = new PricePop(getActivity());
            mPricePop.setListener(new PricePop.Listener() {
                @Override
                public void onSelected(String value) {
                    // The all row arrives as the string 0, which is non-empty and so is still sent
                    // as the price parameter.
                    price = value;
                    currentMode = MODE_QUERY;
                    pageNo = 0;
                    showBbProgress();
                    queryHaomaList();
                }

                @Override
                public void onDismiss() {
                    priceLL.setSelected(false);
                }
            });
        }
        mPricePop.showAsDropDown(priceLL);
    }

    private void sortClick() {
        condition = null;
        // Sort cycles null, asc, desc, asc; this method never sets it back to null, only a text
        // search does. The yellow arrow marks the active direction.
        if (sort == null) {
            sort = "asc";
            iv_asc.setImageResource(R.drawable.up_yellow);
            iv_des.setImageResource(R.drawable.down_black);
        } else if (sort.equals("asc")) {
            sort = "desc";
            iv_asc.setImageResource(R.drawable.up_black);
            iv_des.setImageResource(R.drawable.down_yellow);
        } else {
            sort = "asc";
            iv_asc.setImageResource(R.drawable.up_yellow);
            iv_des.setImageResource(R.drawable.down_black);
        }
        // Empties the box so it matches the condition cleared above.
        et_search.setText("");

        currentMode = MODE_QUERY;
        pageNo = 0;
        showBbProgress();
        queryHaomaList();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A non-empty submission takes precedence: size, price and sort are all reset, so the
        // request carries only condition and type.
        condition = et_search.getText().toString();
        if (CommonUtil.isEmpty(condition)) {
            showToastShort("请输入搜索条件");
        } else {
            // 清除当前筛选标记
            sizeLL.setSelected(false);
            priceLL.setSelected(false);
            sort = null;
            iv_asc.setImageResource(R.drawable.up_black);
            iv_des.setImageResource(R.drawable.down_black);
            size = null;
            price = null;
            pageNo = 0;
            currentMode = MODE_QUERY;
            showBbProgress();
            queryHaomaList();
        }
        // Returning false leaves the event unconsumed, so the editor's default handling of the
        // action still runs.
        return false;
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy so onBuySuccess receives events only while the
        // fragment exists.
        EventBus.getDefault().register(this);
        pullView.setDelayDist(150);
        pullView.setStayTime(0);
        // With no header only the footer load-more is active; there is no pull-to-refresh at the
        // top.
        pullView.setNeedHeader(false);

        // Must come before the first query, because the reply callbacks read and modify mHaomas
        // and the adapter.
        initHaomaList();

        showBbProgress();
        queryHaomaList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shared request state. A non-empty condition selects the search endpoint and the other three
     * are ignored; otherwise each non-empty one of size, price and sort is added as a filter.
     */
    private String size, sort, price, condition;

    private void initHaomaList() {
        mHaomas = new ArrayList<>();
        adapter = new HaoMaAdapter(getActivity(), mHaomas);
        rv_haoma.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv_haoma.setAdapter(adapter);
        rv_haoma.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.GRID_LIST, getResources().getDrawable(R.drawable.shape_div1)));
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs the
     * fragment; message 0 ends the footer's loading state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pullView.footFinish();
                    break;
            }
        }
    };

    private void queryHaomaList() {
        String url;
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        if (CommonUtil.isEmpty(condition)) {
            url = "haoma/list?";
            if (!CommonUtil.isEmpty(size)) {
                params.add("digit", size);
            }
            if (!CommonUtil.isEmpty(price)) {
                params.add("price", price);
            }
            if (!CommonUtil.isEmpty(sort)) {
                params.add("sort", sort);
            }
        } else {
            url = "search?";
            params.add("condition", condition);
            params.add("type", "haoma");
        }

        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // Captured per request because currentMode and querySeq can change before this request's
        // callback runs.
        final int mode = currentMode;
        final int seq = ++querySeq;

        HttpUtils.getInstance().interfaceapi(url).params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                // Failures are not checked against querySeq, so a failed older request still
                // closes the footer or progress it opened.
                if (mode == MODE_LOADMORE) {
                    stopLoadMore();
                }

                if (mode == MODE_QUERY) {
                    dismissBbProgress();
                }

                // Footer pulling stays on only when the list is non-empty and holds whole pages:
                // 45 items keeps it on, while 47 (a short last page) or 0 turns it off.
                if (mHaomas.size() % pageNum != 0 || mHaomas.size() == 0) {
                    pullView.setCanPullFoot(false);
                } else {
                    pullView.setCanPullFoot(true);
                }
            }

            @Override
            public void onHttpSuccess(String data) {
                // For a superseded reply the list is left untouched; only the loading indicators
                // are settled before returning.
                if (seq != querySeq) {
                    if (mode == MODE_LOADMORE) {
                        stopLoadMore();
                    } else if (currentMode != MODE_QUERY) {
                        dismissBbProgress();
                    }
                    return;
                }
                try {
                    Gson gson = new Gson();
                    TypeToken<LianghaoListResponse> typeToken = new TypeToken<LianghaoListResponse>() {
                    };
                    Type type = typeToken.getType();
                    LianghaoListResponse result = gson.fromJson(data, type);
                    if (result.getApi_code().equals("200")) {
                        // Every change of currentMode is followed at once by a new request, so
                        // once the seq check passes currentMode equals this request's mode.
                        if (currentMode == MODE_QUERY) {
                            mHaomas.clear();
                        }
                        ArrayList<LianghaoListResponse.LianghaoItem> haomas = result.getData();
                        // An empty page adds nothing, so after a load-more the list size stays the
                        // same.
                        if (!CommonUtil.isEmpty(haomas)) {
                            mHaomas.addAll(haomas);
                        }
                        adapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(result.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("查询失败");
                }

                if (currentMode == MODE_LOADMORE) {
                    stopLoadMore();
                }

                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                }

                if (mHaomas.size() % pageNum != 0 || mHaomas.size() == 0) {
                    pullView.setCanPullFoot(false);
                } else {
                    pullView.setCanPullFoot(true);
                }
            }
        });
    }

    private void stopLoadMore() {
        // Posts through mHandler so footFinish runs on the handler's thread instead of inline in
        // the HTTP callback.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Holds the four text views of one grid cell; the constructor only hands itemView to the
     * superclass and assigns none of the annotated fields itself.
     */
    private class HaoMaHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_haoma)
        private TextView tv_haoma;
        @Inject(R.id.tv_price)
        private TextView tv_price;
        @Inject(R.id.tv_unit)
        private TextView tv_unit;
        @Inject(R.id.tv_unit1)
        private TextView tv_unit1;

        public HaoMaHolder(View itemView) {
            super(itemView);
        }
    }

    private class HaoMaAdapter extends BaseAdapter<HaoMaHolder, LianghaoListResponse.LianghaoItem> {

        public HaoMaAdapter(Context context, ArrayList<LianghaoListResponse.LianghaoItem> items) {
            super(context, items);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_shop_lianghao, parent, false);
        }

        @Override
        protected HaoMaHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new HaoMaHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(HaoMaHolder holder, int position) {
            // Each cell is forced to a third of the screen width to fill the three-column grid,
            // for example 360 px on a display 1080 px wide.
            int w = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.itemView.getLayoutParams().width = w;

            final LianghaoListResponse.LianghaoItem item = getItem(position);
            holder.tv_haoma.setText(item.getHaoma());
            holder.tv_price.setText(item.getPrice());
            String ag = item.getAging();
            // An aging of 1, or none, shows only the unit; otherwise the count comes first, for
            // example 3 followed by the unit text.
            if (CommonUtil.isEmpty(ag) || ag.equals("1")) {
                holder.tv_unit.setText(item.getAging_unit());
            } else {
                holder.tv_unit.setText(ag + item.getAging_unit());
            }
            holder.tv_unit1.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "/");
            // The click listener is set again on each bind, so a recycled cell opens the item it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), LianghaoBuyActivity.class);
                    // Passing the item as an extra needs LianghaoItem to be Serializable or
                    // Parcelable.
                    i.putExtra("lianghao", item);
                    getContext().startActivity(i);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySuccess(LianghaoBuyActivity.BuyResult result) {
        currentMode = MODE_QUERY;
        pageNo = 0;
        queryHaomaList();
    }
}
