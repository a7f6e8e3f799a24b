/*
 * Shows one user's posts in a pull-to-refresh list, fetched page by page from "post/list/{userid}"
 * and switchable between a single-column list and a three-column grid. Every fetch reads pageNo
 * and currentMode, merges the reply into the shared mDynamics list and then finishes the matching
 * progress indicator. The inner adapter chooses one of six layouts per item from whether its id
 * and vod_id are empty and from isGrid. Like, delete and report actions call their own endpoints
 * and change mDynamics in place before notifying the adapter. EventBus events can also patch
 * counts or start a refresh, so afterOnCreate registers and onDestroy unregisters.
 */
package com.brivania.app.module.personal.mine;

import android.annotation.SuppressLint;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.event.NotifyDynamicEntity;
import com.brivania.app.module.found.dynamic.DynamicDetailActivity;
import com.brivania.app.module.room.WatchLiveActivity;
import com.brivania.app.pojo.IntResponse;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.dynamic.DynamicListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.activity.LargePhotoActivity;
import com.brivania.app.widget.dialog.ConfirmDialog;
import com.brivania.app.widget.dialog.ReportDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;
import library.mlibrary.view.recyclerview.divider.VerticalGridDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的动态
 */
public class DynamicListFragment extends BaseFragment {
    /**
     * Target list; its layout manager and divider are swapped by changeMode.
     */
    @Inject(R.id.rv_dynamic)
    private RecyclerView rv_dynamic;
    private LinearLayoutManager linearLayoutManager;//列表布局管理器
    private GridLayoutManager gridLayoutManager;//网格布局管理器
    private DividerItemDecoration linearDivider;//列表模式分割线
    private VerticalGridDividerItemDecoration girdDivider;//网格模式分割线

    /**
     * Read by the adapter on every view-type lookup and bind, so it decides both the item layout
     * and the cell size.
     */
    private boolean isGrid = false;//当前是网格还是列表
    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Author whose posts are listed; it becomes part of the request path. The default "0" stays
     * unless a constructor or the arguments supply another value.
     */
    private String userid = "0";

    /**
     * Zero-based page index sent as "page"; refresh resets it to 0 and load-more derives it from
     * the current list size.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num". It is also the unit for the load-more offset and for deciding
     * whether a footer pull is allowed.
     */
    private int pageNum = 15;
    /**
     * Read when a reply arrives, not when the request starts, to choose between dismissing the
     * initial progress dialog and finishing the header or footer.
     */
    private int currentMode = 2;//0刷新，1加载，2请求
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    /**
     * Backing list handed to the adapter at creation; every path changes this same object in place
     * and then notifies the adapter, so it must not be reassigned.
     */
    private ArrayList<DynamicListResponse.DynamicItem> mDynamics;

    private DynamicAdapter mDynamicAdapter;

    @SuppressLint("ValidFragment")
    public DynamicListFragment(String userid) {
        this.userid = userid;
    }

    /**
     * Leaves userid at its default unless onGetArguments sets it.
     */
    public DynamicListFragment() {
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_minedynamiclist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Header pulls reload from page 0, and footer pulls compute the next page from how many
        // items are already held.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Integer division gives the page that holds the next unseen item; with 30 items
                // and a page size of 15 this asks for page 2.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered before the first query so that events sent while it loads still reach
        // onNotifyDynamic.
        EventBus.getDefault().register(this);

        initDynamicList();

        // Initial load runs in MODE_QUERY, so its reply dismisses this progress dialog instead of
        // finishing a pull.
        showBbProgress();
        queryDynamic();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        // When a bundle is present, the "userinfo" argument replaces any userid given to the
        // constructor.
        if (bundle != null)
            userid = getArguments().getString("userinfo");
    }

    private void initDynamicList() {

        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Three columns, which matches the (width - 2) / 3 square cell size set when binding in
        // grid mode.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        linearDivider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div));
        girdDivider = new VerticalGridDividerItemDecoration.Builder(getActivity()).showLastDivider().drawable(R.drawable.shape_div).build();

        mDynamics = new ArrayList<>();

        mDynamicAdapter = new DynamicAdapter(getActivity(), mDynamics);
        // The first layout manager is a separate list instance; later switches back to list mode
        // use the stored linearLayoutManager.
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
        // Matches the starting isGrid value of false, so changeMode can later remove exactly this
        // decoration.
        rv_dynamic.addItemDecoration(linearDivider);
    }

    public void changeMode() {
        // Captured before the manager is swapped so the same item can be scrolled back into view
        // afterwards.
        int position = rv_dynamic.getFirstVisiblePosition();
        // Each branch flips isGrid, swaps the manager and replaces the old divider with the new
        // one, so only one divider style is attached at any time.
        if (isGrid) {//当前是网格，切换到列表
            isGrid = false;
            rv_dynamic.setLayoutManager(linearLayoutManager);
            rv_dynamic.removeItemDecoration(girdDivider);
            rv_dynamic.addItemDecoration(linearDivider);
        } else {//当前是列表，切换到网格
            isGrid = true;
            rv_dynamic.setLayoutManager(gridLayoutManager);
            rv_dynamic.removeItemDecoration(linearDivider);
            rv_dynamic.addItemDecoration(girdDivider);
        }
        rv_dynamic.scrollToPosition(position);
    }

    private void queryDynamic() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("page", String.valueOf(pageNo));
        param.add("num", String.valueOf(pageNum));
        // The trailing "?" in the path comes before the page and num parameters.
        HttpUtils.getInstance().interfaceapi("post/list/" + userid + "?").params(param).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<DynamicListResponse> token = new TypeToken<DynamicListResponse>() {
                    };
                    Type typ = token.getType();
                    DynamicListResponse responseResult = gson.fromJson(string, typ);
                    // Any other api_code leaves the list unchanged, but progress is still finished
                    // and footer pulling is still re-evaluated below.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<DynamicListResponse.DynamicItem> lives = responseResult.getData();
                        // Refresh and the initial query replace the list; load-more appends to it.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        if (!CommonUtil.isEmpty(lives)) {
                            // The start offset skips items already held from this page. After a
                            // clear it is 0. With 20 items held, pageNo is 1 and 20 - 15 = 5, so
                            // the first 5 returned items are dropped and the rest appended.
                            // Math.min keeps the start inside the reply when it is shorter.
                            mDynamics.addAll(lives.subList(Math.min(mDynamics.size() - pageNo * pageNum, lives.size()), lives.size()));
                        }

                        mDynamicAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // Runs even when parsing threw, so the spinner or pull indicator is always
                // released after a reply.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

                // A footer pull is allowed only when the list holds whole pages: 30 items allows
                // it, while 22 or 0 items do not, so a short last page ends paging.
                if (mDynamics.size() % pageNum == 0&&mDynamics.size()!=0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // Network failure applies the same footer rule and releases the same indicator as
                // a successful reply.
                if (mDynamics.size() % pageNum == 0&&mDynamics.size()!=0) {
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
        });
    }

    private void stopRefreshOrLoad() {
        // Finishing goes through mHandler, which runs on the looper of the thread that created the
        // fragment.
        mHandler.sendEmptyMessage(0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Reads currentMode when the message is handled: refresh closes the header,
                    // and load-more closes the footer.
                    if (currentMode == MODE_REFRESH) pullView.headFinish();
                    else pullView.footFinish();
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyDynamicEntity notifyEntify) {
        DynamicListResponse.DynamicItem get = notifyEntify.getDynamicItem();
        switch (notifyEntify.getTag()) {
            case 1://点赞数和评论数变化
                // Every held item with the same id gets the new like and comment counts; items
                // with other ids are left alone.
                for (DynamicListResponse.DynamicItem item : mDynamics) {
                    if (get.getId().equals(item.getId())) {
                        item.setLike_num(get.getLike_num());
                        item.setComment_num(get.getComment_num());
                    }
                }
                mDynamicAdapter.notifyDataSetChanged();
                break;
            case 2://重新刷新列表
                // Asks the pull layout to run its header refresh, which reloads from page 0.
                pullView.autoHead();
                break;
            default:
                break;
        }
    }

    /**
     * One holder class serves all six layouts; afterBindViewHolder reaches each field only under
     * the flags or switch branch for the current view type.
     */
    private class DynamicHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_photo)
        public ImageView iv_photo;

        @Inject(R.id.tv_viewer)
        public TextView tv_viewer;

        @Inject(R.id.tv_comment)
        public TextView tv_comment;
        @Inject(R.id.iv_comment)
        public ImageView iv_comment;

        @Inject(R.id.tv_zan)
        public TextView tv_zan;
        @Inject(R.id.iv_zan)
        public ImageView iv_zan;
        @Inject(R.id.zanLL)
        public LinearLayout zanLL;

        @Inject(R.id.iv_more)
        public ImageView iv_more;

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
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.tv_level)
        public TextView tv_level;

        @Inject(R.id.tv_time)
        public TextView tv_time;

        @Inject(R.id.tv_content)
        public TextView tv_content;

        @Inject(R.id.iv_img1)
        private ImageView iv_img1;
        @Inject(R.id.iv_img2)
        private ImageView iv_img2;
        @Inject(R.id.iv_img3)
        private ImageView iv_img3;
        @Inject(R.id.iv_img4)
        private ImageView iv_img4;
        @Inject(R.id.iv_img5)
        private ImageView iv_img5;
        @Inject(R.id.iv_img6)
        private ImageView iv_img6;
        @Inject(R.id.iv_img7)
        private ImageView iv_img7;
        @Inject(R.id.iv_img8)
        private ImageView iv_img8;
        @Inject(R.id.iv_img9)
        private ImageView iv_img9;

        public DynamicHolder(View itemView) {
            super(itemView);
        }
    }

    private class DynamicAdapter extends BaseAdapter<DynamicHolder, DynamicListResponse.DynamicItem> {

        public DynamicAdapter(Context context, ArrayList<DynamicListResponse.DynamicItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            DynamicListResponse.DynamicItem dynamicItem = getItem(position);
            if (isGrid) {//网格
                if (CommonUtil.isEmpty(dynamicItem.getId()) && !CommonUtil.isEmpty(dynamicItem.getVod_id())) {
                    return 2;
                } else if (!(CommonUtil.isEmpty(dynamicItem.getVod_id())) && !CommonUtil.isEmpty(dynamicItem.getId())) {
                    return 4;
                } else {
                    return 0;
                }
            } else {//列表
                if (CommonUtil.isEmpty(dynamicItem.getId()) && !CommonUtil.isEmpty(dynamicItem.getVod_id())) {
                    return 3;
                } else if (!(CommonUtil.isEmpty(dynamicItem.getVod_id())) && !CommonUtil.isEmpty(dynamicItem.getId())) {
                    return 5;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            // Keys must match the values getItemViewType returns, which are 0 to 5.
            switch (viewType) {
                case 0://动态网格
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_grid, parent, false);
                    break;
                case 1://动态列表
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic, parent, false);
                    break;
                case 2://直播网格
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_grid, parent, false);
                    break;
                case 3://直播列表
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_list, parent, false);
                    break;
                case 4://回播网格
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_grid, parent, false);
                    break;
                case 5://回播列表
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_list, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected DynamicHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DynamicHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(DynamicHolder holder, int position) {
            final DynamicListResponse.DynamicItem item = getItem(position);
            final DynamicListResponse.User user = item.getUser();
            if (isGrid) {
                // Square grid cells: on a 1080-pixel-wide screen each side is (1080 - 2) / 3 = 359
                // pixels.
                holder.itemView.getLayoutParams().width = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - 2) / 3;
                holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - 2) / 3;
            } else {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, which undo any square size a
                // recycled holder kept from grid mode.
                holder.itemView.getLayoutParams().width = -1;
                holder.itemView.getLayoutParams().height = -2;
            }

            boolean showAvatar = false;
            boolean showComment = false;
            boolean showViewer = false;
            boolean showContent = false;
            // Sets which view groups this type fills. Live items (2 and 3) show only the viewer
            // count, and list posts and list replays (1 and 5) also show author, content and the
            // like/comment row.
            switch (getItemViewType(position)) {
                case 0://动态网格
                    showAvatar = false;
                    showComment = true;
                    showViewer = false;
                    showContent = false;
                    break;
                case 1://动态列表
                    showAvatar = true;
                    showComment = true;
                    showViewer = false;
                    showContent = true;
                    break;
                case 2://直播网格
                    showAvatar = false;
                    showComment = false;
                    showViewer = true;
                    showContent = false;
                    break;
                case 3://直播列表
                    showAvatar = false;
                    showComment = false;
                    showViewer = true;
                    showContent = false;
                    break;
                case 4://回播网格
                    showAvatar = false;
                    showComment = true;
                    showContent = false;
                    showViewer = true;
                    break;
                case 5://回播列表
                    showAvatar = true;
                    showComment = true;
                    showContent = true;
                    showViewer = true;
                    break;
            }

            if (showContent) {
                String content = item.getContent();
                // Hiding the view, rather than only clearing its text, keeps an empty post from
                // leaving a blank gap.
                if (CommonUtil.isEmpty(content)) {
                    holder.tv_content.setVisibility(View.GONE);
                } else {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.tv_content.setText(content);
                }
            }

            if (showAvatar) {
                holder.tv_nick.setText(user.getNickname());
                // Only "1" selects the boy icon; every other value, including null, shows the girl
                // icon.
                if ("1".equals(user.getGender())) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }

                Utils.showImage(getContext(), holder.iv_avatar, 100, 100,
                        NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));


                // created_at is in seconds and is multiplied to milliseconds before formatting.
                long time = item.getCreated_at() * 1000L;
                holder.tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));


                // vip_util is compared in seconds: with vip_util 1000 and a current time of 999
                // the badge is visible, and at 1000 or later it is hidden. Zero or negative always
                // hides it.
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


                // A rank with no level row hides the whole level block instead of showing stale
                // data from a recycled holder.
                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    holder.levelRL.setVisibility(View.VISIBLE);
                    Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }

            }
            if (showComment) {
                holder.tv_comment.setText(String.valueOf(item.getComment_num()));
                holder.tv_zan.setText(String.valueOf(item.getLike_num()));
                // Listeners are set again on every bind because holders are recycled, and an old
                // listener would act on the item bound before.
                holder.zanLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zan(item);
                    }
                });
                // The author's own posts get a delete action; everyone else's get the report
                // dialog.
                if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
                    holder.iv_more.setImageResource(R.drawable.delete);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item);
                        }
                    });
                } else {
                    holder.iv_more.setImageResource(R.drawable.more_gray);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreDialog(item.getId());
                        }
                    });
                }

            }
            if (showViewer) {
                holder.tv_viewer.setText(item.getView_num());
            }

            switch (getItemViewType(position)) {
                case 0://动态网格
                    // The grid cell shows only the first thumbnail; with none, the image is
                    // cleared so a recycled cell shows nothing old.
                    if (!CommonUtil.isEmpty(item.getImgs_thumb())) {
                        Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(item.getImgs_thumb().get(0)));
                    } else {
                        holder.iv_photo.setImageDrawable(null);
                    }
                    break;
                case 1://动态列表
                    final ArrayList<String> imgs = item.getImgs();
                    // The tapped slot's view id maps to index 0 to 8, and the full-size imgs list
                    // is sent with it. Nothing happens when imgs is null.
                    View.OnClickListener onimageclick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (imgs != null) {
                                Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                                switch (v.getId()) {
                                    case R.id.iv_img1:
                                        intent.putExtra("position", 0);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img2:
                                        intent.putExtra("position", 1);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img3:
                                        intent.putExtra("position", 2);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img4:
                                        intent.putExtra("position", 3);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img5:
                                        intent.putExtra("position", 4);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img6:
                                        intent.putExtra("position", 5);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img7:
                                        intent.putExtra("position", 6);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img8:
                                        intent.putExtra("position", 7);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img9:
                                        intent.putExtra("position", 8);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                }
                            }
                        }
                    };
                    int imgsize = 0;
                    ArrayList<String> thumbs = item.getImgs_thumb();
                    if (!CommonUtil.isEmpty(thumbs)) {
                        imgsize = thumbs.size();
                    }

                    // Nine fixed slots, filled in order from the thumbnail list; each filled slot
                    // is made visible and clickable.
                    ImageView[] imageViews = new ImageView[]{holder.iv_img1, holder.iv_img2, holder.iv_img3, holder.iv_img4, holder.iv_img5, holder.iv_img6, holder.iv_img7, holder.iv_img8, holder.iv_img9};
                    int i = 0;
                    for (; i < imgsize; i++) {
                        Utils.showImage(getContext(), imageViews[i], NetConfig.getImageUrl(thumbs.get(i)));
                        imageViews[i].setVisibility(View.VISIBLE);
                        // Row height is a third of the screen width after subtracting 20dp.
                        imageViews[i].getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20, getContext())) / 3;
                        imageViews[i].setOnClickListener(onimageclick);
                    }

                    // 未满一行的空位占位，其余隐藏
                    for (; i < 9; i++) {
                        // Empty slots left in the last partly filled row stay INVISIBLE so the row
                        // keeps three columns, and later rows are GONE. With 4 images, slots 5 and
                        // 6 (indices 4 and 5) are INVISIBLE and 7 to 9 are GONE. With 3, 6 or 0
                        // images the rule differs: for 0, the first row is kept as INVISIBLE
                        // spaces.
                        if ((imgsize < 3 && i < 3) || (imgsize < 6 && imgsize > 3 && i < 6) || (imgsize < 9 && imgsize > 6 && i < 9)) {
                            imageViews[i].setVisibility(View.INVISIBLE);
                        } else {
                            imageViews[i].setVisibility(View.GONE);
                        }
                        // Cleared so that a hidden slot reused from an earlier item cannot open
                        // that item's photos.
                        imageViews[i].setOnClickListener(null);
                    }

                    break;
                case 2://直播网格
                case 3://直播列表
                case 4://回播网格
                case 5://回播列表
                    // Live and replay cards all use the author's live_banner as the cover image.
                    Utils.showImage(getContext(), holder.iv_photo, 310, 250, NetConfig.getImageUrl(user.getLive_banner()));
                    break;
            }

            // Posts and replays open the detail page for this item; live items open the live room
            // using the user's getHaoma value as "roomnumber".
            switch (getItemViewType(position)) {
                case 0://动态网格
                case 1://动态列表
                case 4://回播网格
                case 5://回播列表
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                            intent.putExtra("dynamic", item);
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2://直播网格
                case 3://直播列表
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                            intent.putExtra("roomnumber", user.getHaoma());
                            getContext().startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    private void showDeleteDialog(final DynamicListResponse.DynamicItem item) {
        // The dialog is built once and reused; the listener is set again on every call so
        // confirming deletes the item passed this time.
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(getActivity());
            mConfirmDialog.setTitle("温馨提示");

            mConfirmDialog.setTip("确定要删除这条动态吗?");
        }
        mConfirmDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                delete(item);
            }
        });
        mConfirmDialog.show();
    }

    private ConfirmDialog mConfirmDialog;
    private ReportDialog mReportDialog;

    private void delete(final DynamicListResponse.DynamicItem item) {
        // The item is removed from the list only after the server answers with code 200; otherwise
        // the server's message is shown.
        HttpUtils.getInstance().interfaceapi("post/delete/" + item.getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String string) {

                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("删除成功");
                        // Removes the same object that was bound, then refreshes the list.
                        mDynamics.remove(item);
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable throwable) {
                showToastShort("网络异常");
            }
        });
    }

    /**
     * Single-image holder used by PhotoAdapter.
     */
    private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {
        /**
         * Post whose images are shown, used to open its detail page or its full-size image list.
         */
        private DynamicListResponse.DynamicItem mDynamic;

        public PhotoAdapter(Context context, ArrayList<String> datas, DynamicListResponse.DynamicItem dynamic) {
            super(context, datas);
            mDynamic = dynamic;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_photo, parent, false);
        }

        @Override
        protected PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(PhotoHolder holder, final int position) {
            // Same cell height rule as the nine-image block: a third of the screen width minus
            // 20dp.
            holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20, getContext())) / 3;

            // An empty entry acts as a blank placeholder cell that opens the post's detail page
            // instead of an image viewer.
            if (CommonUtil.isEmpty(getItem(position))) {
                holder.iv_photo.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                        intent.putExtra("dynamic", mDynamic);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position)));
                holder.iv_photo.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                        // The adapter position is sent as the start index into the post's
                        // full-size imgs list, together with a "boolean" extra set to true.
                        intent.putExtra("position", position);
                        intent.putExtra("list", mDynamic.getImgs());
                        intent.putExtra("boolean", true);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    private void showMoreDialog(final String dynamicid) {
        if (mReportDialog == null) {
            mReportDialog = new ReportDialog(getActivity());
        }

        // The listener is replaced on every call and reports the id given to this method, not the
        // id the dialog passes back.
        mReportDialog.setListener(new ReportDialog.Listener() {
            @Override
            public void onReport(String dynamicId) {
                report(dynamicid);
            }
        });
        mReportDialog.show();
    }

    private void checkZan(final DynamicListResponse.DynamicItem dynamic) {
        // Asks whether the current user already liked the post; data 1 means yes and shows a
        // notice, and any other value goes on to zan.
        HttpUtils.getInstance().interfaceapi("post/isstar/" + dynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String string) {

                try {
                    TypeToken<IntResponse> typetoken = new TypeToken<IntResponse>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    IntResponse responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        if (responseresult.getData() == 1) {
                            showToastShort("您已经赞过这条说说");
                        } else {
                            zan(dynamic);
                        }
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable throwable) {
                showToastShort("网络异常");
            }
        });
    }

    private void zan(final DynamicListResponse.DynamicItem dynamic) {

        // On success the local like count is raised by one instead of being fetched again, and the
        // list is refreshed.
        HttpUtils.getInstance().interfaceapi("post/star/" + dynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String string) {

                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        int count = dynamic.getLike_num();
                        count++;
                        dynamic.setLike_num(count);
                        mDynamicAdapter.notifyDataSetChangedHandler();
                        showToastShort("点赞成功");
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable throwable) {
                showToastShort("网络异常");
            }
        });
    }

    private void report(String dynamicid) {
        // Only a toast reports the outcome; no local data changes.
        HttpUtils.getInstance().interfaceapi("report/post/" + dynamicid + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String string) {

                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("举报成功");
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable throwable) {
                showToastShort("网络异常");
            }
        });
    }
}
