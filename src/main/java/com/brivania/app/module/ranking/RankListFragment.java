/*
 * Shows one ranking list in a pull-to-refresh recycler view, choosing the server endpoint, request
 * parameters, page size and which user of each entry to show from the integer `type`. `getList`
 * builds a request from `pageNo`, `pageNum`, `type` and either `mUserId` or `tag`. Its callback
 * replaces or appends to the shared `mUsers` list depending on `currentMode`, then ends the
 * progress dialog or the pull animation and decides whether pulling up for more is allowed. Row
 * binding, follow, unfollow and `onFollowChanged` all pick the consumer or the receiver using the
 * same grouping of types. `setTag` and `notifyUser` restart loading from page 0 once the views
 * exist.
 */
package com.brivania.app.module.ranking;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.entity.event.FollowEvent;
import com.brivania.app.module.user.UserInfoDetailActivity;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.ranklist.ContributionResponse;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 排行榜列表
 */
public class RankListFragment extends BaseFragment {


    @Inject(R.id.rv_users)
    private RecyclerView rv_users;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * 日榜
     */
    public static final int DAYRANK = 0;
    /**
     * 月榜
     */
    public static final int MONTHRANK = 1;
    /**
     * 总榜
     */
    public static final int TOTALRANK = 2;
    /**
     * 周送出榜
     */
    public static final int WEEKSENDRANK = 3;
    /**
     * 周收到榜
     */
    public static final int WEEKRECEIVERANK = 4;
    /**
     * 活动收到榜
     */
    public static final int EVENTRECEIVERANK = 5;
    /**
     * 活动送出榜
     */
    public static final int EVENTSENDRANK = 6;
    /**
     * 礼物之星收到榜
     */
    public static final int GIFTRECEIVERANK = 7;
    /**
     * 礼物之星送出榜
     */
    public static final int GIFTSENDRANK = 8;
    /**
     * Loading modes. `MODE_QUERY` is the first load or a restart shown with the progress dialog,
     * `MODE_REFRESH` is a pull-down and `MODE_LOADMORE` is a pull-up. The mode decides whether
     * results replace or extend the list, and whether the dialog or the head/foot animation is
     * ended.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    private ArrayList<ContributionResponse.ContributionItem> mUsers;
    private int type;
    /**
     * Activity or gift id, sent as "gid" for the event and gift-star types; it is set through
     * `setTag`.
     */
    private String tag;
    private Adapter mAdapter;
    /**
     * Zero-based page index, sent as "page".
     */
    private int pageNo = 0;
    private int currentMode = MODE_QUERY;
    /**
     * Page size, sent as "num". It is also the divisor for the "more pages" check; the value 100
     * marks a single-request list whose footer stays disabled.
     */
    private int pageNum = 15;
    /**
     * User whose personal ranking is requested; when empty, the logged-in user's id is sent
     * instead.
     */
    private String mUserId;

    /**
     * Message 0 closes the header when the mode is `MODE_REFRESH` and the footer otherwise. It is
     * only sent through `stopRefreshOrLoad`, which the callbacks skip in `MODE_QUERY`. With no
     * Looper argument, the handler binds to the looper of the thread constructing the fragment.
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

    public RankListFragment() {
    }

    /**
     * When the fragment is recreated through the no-argument constructor, `type` keeps its default
     * 0 (`DAYRANK`) unless a "type" argument is supplied.
     */
    @SuppressLint("ValidFragment")
    public RankListFragment(int type) {
        this.type = type;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_ranklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Pull-down always restarts at page 0, and `MODE_REFRESH` makes the callback clear
                // the old rows.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Next page index from the count already loaded: 30 rows with `pageNum` 15 gives
                // `pageNo` 2, the third page.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            // "type" selects the list, and "userinfo" carries the id stored as `mUserId`.
            type = bundle.getInt("type");
            mUserId = bundle.getString("userinfo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in `onDestroy`, so `onFollowChanged` is
        // delivered for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
        // Types 0–2 page 15 rows at a time with an automatic footer. Types 3–8 load one batch of
        // 100 with footer pulling disabled. Any other value keeps `pageNum` 15 and the pull view's
        // defaults.
        switch (type) {
            case DAYRANK:
            case MONTHRANK:
            case TOTALRANK:
                pageNum = 15;
                pullView.setNeedAutoFooter(true);
                break;
            case WEEKSENDRANK:
            case WEEKRECEIVERANK:
            case EVENTRECEIVERANK:
            case EVENTSENDRANK:
            case GIFTSENDRANK:
            case GIFTRECEIVERANK:
                pageNum = 100;
                pullView.setCanPullFoot(false);
                pullView.setNeedAutoFooter(false);
                break;
        }
        // Must run before `getList`, because the response callback writes into `mUsers` and
        // notifies `mAdapter`.
        initList();
        // `currentMode` is still `MODE_QUERY` here, so the callback dismisses this dialog rather
        // than finishing a pull.
        showBbProgress();
        getList();
    }


    private void initList() {
        // The adapter is given this same list instance, and the callbacks only clear and add to
        // it, so `mUsers` must not be reassigned.
        mUsers = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL_LIST,
                getResources().getDrawable(R.drawable.shape_div)));
    }

    /**
     * "page" and "num" are always sent. Personal types add "id" (`mUserId`, or the logged-in
     * user's id when empty) and a period of day, month or total. The platform send and receive
     * types use "week". Event and gift-star types send `tag` as "gid" with "receiver" or "sender".
     * An unknown type falls through to the person endpoint with only paging parameters.
     */
    private void getList() {
        String api = "rankinglist/person?";
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        switch (type) {
            case DAYRANK:
                api = "rankinglist/person?";
                if (CommonUtil.isEmpty(mUserId)) {
                    params.add("id", App.getApp().getUserInfo().getUserid());
                } else {
                    params.add("id", mUserId);
                }
                params.add("type", "day");
                break;
            case MONTHRANK:
                api = "rankinglist/person?";
                if (CommonUtil.isEmpty(mUserId)) {
                    params.add("id", App.getApp().getUserInfo().getUserid());
                } else {
                    params.add("id", mUserId);
                }
                params.add("type", "month");
                break;
            case TOTALRANK:
                api = "rankinglist/person?";
                if (CommonUtil.isEmpty(mUserId)) {
                    params.add("id", App.getApp().getUserInfo().getUserid());
                } else {
                    params.add("id", mUserId);
                }
                params.add("type", "total");
                break;
            case WEEKSENDRANK:
                api = "rankinglist/platform?";
                params.add("type", "week");
                break;
            case WEEKRECEIVERANK:
                api = "rankinglist/plateformreceive?";
                params.add("type", "week");
                break;
            case EVENTRECEIVERANK:
                api = "rankinglist/activitygiftrank?";
                params.add("gid", tag);
                params.add("type", "receiver");
                break;
            case EVENTSENDRANK:
                api = "rankinglist/activitygiftrank?";
                params.add("gid", tag);
                params.add("type", "sender");
                break;
            case GIFTRECEIVERANK:
                api = "rankinglist/giftstarrank?";
                params.add("gid", tag);
                params.add("type", "receiver");
                break;
            case GIFTSENDRANK:
                api = "rankinglist/giftstarrank?";
                params.add("gid", tag);
                params.add("type", "sender");
                break;
        }

        // The GET runs asynchronously; both the failure and success paths end the active indicator
        // and recompute whether the footer may be pulled.
        HttpUtils.getInstance().interfaceapi(api)
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        // The footer is enabled only for a non-empty list whose size is a whole
                        // multiple of `pageNum`, and never for the 100-row types. For example, 30
                        // rows at 15 per page allows more, while 32 rows means the last page was
                        // short, so it is disabled.
                        if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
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
                            TypeToken<ContributionResponse> typeToken = new TypeToken<ContributionResponse>() {
                            };
                            Type type = typeToken.getType();
                            // A malformed body, or a null result or code, throws into the catch,
                            // which only logs. The indicator and footer handling after the try
                            // still runs.
                            ContributionResponse responseResult = gson.fromJson(string, type);
                            // Only code "200" changes the list; any other code leaves the shown
                            // rows as they were.
                            if (responseResult.getApi_code().equals("200")) {
                                ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();
                                // Query and refresh replace the rows, and load-more appends them;
                                // an empty or null page still clears in the first two modes.
                                if (currentMode != MODE_LOADMORE) {
                                    mUsers.clear();
                                }
                                if (!CommonUtil.isEmpty(items)) {
                                    mUsers.addAll(items);
                                }
                                mAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                        if (currentMode == MODE_QUERY) {
                            dismissBbProgress();
                        } else {
                            stopRefreshOrLoad();
                        }
                        if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                    }
                });
    }


    /**
     * Posts message 0 so the head or foot finish runs in `mHandler.handleMessage` on the handler's
     * looper thread.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Stores the gid. If the views are already injected, it reloads from the top as a fresh query
     * with the dialog. Before that, the value is only kept and is used by the first load in
     * `afterOnCreate`.
     */
    public void setTag(String tag) {
        this.tag = tag;
        if (rv_users != null) {
            rv_users.scrollToPosition(0);
            pageNo = 0;
            currentMode = MODE_QUERY;
            showBbProgress();
            getList();
        }
    }

    /**
     * Same restart as `setTag`, but it switches the personal ranking to another user id.
     */
    public void notifyUser(String userid) {
        mUserId = userid;
        if (rv_users != null) {
            rv_users.scrollToPosition(0);
            pageNo = 0;
            currentMode = MODE_QUERY;
            showBbProgress();
            getList();
        }
    }


    /**
     * Binds each `ContributionItem` to a row of `item_ranklist`, choosing which user to show from
     * the enclosing fragment's `type`.
     */
    private class Adapter extends BaseAdapter<Holder, ContributionResponse.ContributionItem> {

        public Adapter(Context context, ArrayList<ContributionResponse.ContributionItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ranklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final ContributionResponse.ContributionItem item = getItem(position);
            // Consumer by default, replaced by the receiver for the three receive types. Send
            // types label the amount with the configured balance name; receive and personal types
            // use the point name.
            ContributionResponse.User user = item.getConsumer();
            switch (RankListFragment.this.type) {
                case DAYRANK:
                case MONTHRANK:
                case TOTALRANK:
                    user = item.getConsumer();
                    holder.tv_type.setText("共收到");
                    holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
                    break;
                case WEEKSENDRANK:
                case EVENTSENDRANK:
                case GIFTSENDRANK:
                    user = item.getConsumer();
                    holder.tv_type.setText("共送出");
                    holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                    break;
                case WEEKRECEIVERANK:
                case EVENTRECEIVERANK:
                case GIFTRECEIVERANK:
                    user = item.getReceiver();
                    holder.tv_type.setText("共收到");
                    holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
                    break;
            }


            // Only the first three positions get the gold, silver and bronze icons. The else
            // branch hides the icon because holders are recycled and may still show an icon from
            // an earlier position.
            if (position == 0) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_one);
            } else if (position == 1) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_two);
            } else if (position == 2) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_three);
            } else {
                holder.iv_top3.setVisibility(View.GONE);
            }
            holder.tv_nick.setText(user.getNickname());
            holder.tv_num.setText(item.getTotal());
            // Gender "1" shows the boy icon; anything else, including null, shows the girl icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // `vip_util` is compared as epoch seconds against the current milliseconds divided by
            // 1000, so the badge shows only while that time is still in the future. INVISIBLE
            // keeps the badge's space in the layout.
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
            // The level badge comes from the local level table by rank id; with no matching entry,
            // the whole level group is hidden.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            // A follow flag of "1" shows the selected icon, and tapping it unfollows; otherwise
            // the add icon is shown, and tapping it follows. The listener is reset on every bind
            // so a recycled row never keeps another user's action.
            if (user.getIs_follow().equals("1")) {
                holder.iv_status.setImageResource(R.drawable.selected_yellow);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unfollowUser(item);
                    }
                });
            } else {
                holder.iv_status.setImageResource(R.drawable.add_yellow);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser(item);
                    }
                });
            }
            // Captured as final for the click listener; the detail screen receives it under the
            // "userinfo" extra.
            final String userid = user.getId();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", userid);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Picks the same side of the entry that the row shows, refuses to follow oneself, and requests
     * follow/<id>. On "200", it marks the entry as followed, redraws, adds one to the logged-in
     * user's follow count and posts that `UserInfo` on EventBus.
     */
    private void followUser(ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = null;
        switch (type) {
            case DAYRANK:
            case MONTHRANK:
            case TOTALRANK:
            case WEEKSENDRANK:
            case EVENTSENDRANK:
            case GIFTSENDRANK:
                user = item.getConsumer();
                break;
            case WEEKRECEIVERANK:
            case EVENTRECEIVERANK:
            case GIFTRECEIVERANK:
                user = item.getReceiver();
                break;
        }
        // The comparison is against the logged-in user's id, so tapping one's own row only shows a
        // toast.
        if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
            return;
        }
        HttpUtils.getInstance().interfaceapi("follow/" + user.getId() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                            };
                            Type type = typetoken.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if (responseresult.getApi_code().equals("200")) {
                                showToastShort("关注成功");
                                // Qualified with `RankListFragment.this` because the local `Type
                                // type` declared above shadows the field inside this callback.
                                switch (RankListFragment.this.type) {
                                    case DAYRANK:
                                    case MONTHRANK:
                                    case TOTALRANK:
                                    case WEEKSENDRANK:
                                    case EVENTSENDRANK:
                                    case GIFTSENDRANK:
                                        // The captured item is changed in place, so the redraw
                                        // picks up the new flag without reloading the list.
                                        item.getConsumer().setIs_follow("1");
                                        break;
                                    case WEEKRECEIVERANK:
                                    case EVENTRECEIVERANK:
                                    case GIFTRECEIVERANK:
                                        item.getReceiver().setIs_follow("1");
                                        break;
                                }
                                mAdapter.notifyDataSetChangedHandler();
                                UserInfo info = App.getApp().getUserInfo();
                                // Keeps the logged-in user's follow count in step without
                                // refetching; listeners of the posted `UserInfo` see the new
                                // value.
                                info.setFavnum(info.getFavnum() + 1);
                                EventBus.getDefault().post(App.getApp().getUserInfo());
                            } else {
                                showToastShort("操作失败");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    /**
     * Mirror of `followUser`, requesting unfollow/<id>. It has no self-check, and on success it
     * sets the flag to "0" and subtracts one from the follow count.
     */
    private void unfollowUser(ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = null;
        switch (type) {
            case DAYRANK:
            case MONTHRANK:
            case TOTALRANK:
            case WEEKSENDRANK:
            case EVENTSENDRANK:
            case GIFTSENDRANK:
                user = item.getConsumer();
                break;
            case WEEKRECEIVERANK:
            case EVENTRECEIVERANK:
            case GIFTRECEIVERANK:
                user = item.getReceiver();
                break;
        }
        HttpUtils.getInstance().interfaceapi("unfollow/" + user.getId() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                            };
                            Type type = typetoken.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if (responseresult.getApi_code().equals("200")) {
                                showToastShort("取消关注成功");
                                switch (RankListFragment.this.type) {
                                    case DAYRANK:
                                    case MONTHRANK:
                                    case TOTALRANK:
                                    case WEEKSENDRANK:
                                    case EVENTSENDRANK:
                                    case GIFTSENDRANK:
                                        item.getConsumer().setIs_follow("0");
                                        break;
                                    case WEEKRECEIVERANK:
                                    case EVENTRECEIVERANK:
                                    case GIFTRECEIVERANK:
                                        item.getReceiver().setIs_follow("0");
                                        break;
                                }
                                mAdapter.notifyDataSetChangedHandler();
                                UserInfo info = App.getApp().getUserInfo();
                                info.setFavnum(info.getFavnum() - 1);
                                EventBus.getDefault().post(App.getApp().getUserInfo());
                            } else {
                                showToastShort("操作失败");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    /**
     * Runs on an EventBus background thread when the event is posted from the main thread. Every
     * row whose shown user matches the event's id gets the new flag, so duplicates of one user are
     * all updated, and the adapter is then notified once.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFollowChanged(FollowEvent event) {
        for (ContributionResponse.ContributionItem item : mUsers) {
            ContributionResponse.User user = null;
            switch (type) {
                case DAYRANK:
                case MONTHRANK:
                case TOTALRANK:
                case WEEKSENDRANK:
                case EVENTSENDRANK:
                case GIFTSENDRANK:
                    user = item.getConsumer();
                    break;
                case WEEKRECEIVERANK:
                case EVENTRECEIVERANK:
                case GIFTRECEIVERANK:
                    user = item.getReceiver();
                    break;
            }
            if (user.getId().equals(event.getUserid())) {
                user.setIs_follow(event.isfollow() ? "1" : "0");
            }
        }
        mAdapter.notifyDataSetChangedHandler();
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.iv_top3)
        public ImageView iv_top3;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_type)
        public TextView tv_type;
        @Inject(R.id.tv_num)
        public TextView tv_num;
        @Inject(R.id.tv_unit)
        public TextView tv_unit;
        @Inject(R.id.iv_status)
        public ImageView iv_status;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
