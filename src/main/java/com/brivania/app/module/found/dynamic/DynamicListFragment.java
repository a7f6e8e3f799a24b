/*
 * Shows a paged feed of posts, live rooms and replays for one user id, filtered by a category tag
 * chosen from a horizontal strip. Startup registers for events, builds the feed list, shows
 * progress and loads the tags; the first tag's arrival starts the first feed query. Pull-down,
 * pull-up, tag clicks and event notifications all funnel into queryDynamic, which reads the shared
 * pageNo, currentMode and mSelectedTag fields and rewrites mDynamics on the main thread. Row
 * clicks lead to detail, photo or live screens, and delete, like and report each send their own
 * request and patch the list on success.
 */
package com.brivania.app.module.found.dynamic;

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
import com.brivania.app.module.room.WatchLiveActivity;
import com.brivania.app.pojo.IntResponse;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.dynamic.DynamicListResponse;
import com.brivania.app.pojo.home.HomeTagsResponse;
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
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicListFragment extends BaseFragment {
    /**
     * Filled by the library's Inject annotation from the view ids; every listener set in
     * onSetListener needs these three views present.
     */
    @Inject(value = R.id.pullView)
    private PullLayout pullView;
    @Inject(value = R.id.rv_dynamic)
    private RecyclerView rv_dynamic;
    @Inject(value = R.id.rv_tags)
    private RecyclerView rv_tags;
    /**
     * Created once in initDynamicList and reused by changeMode, so toggling back and forth never
     * builds new managers or dividers.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private DividerItemDecoration linearDivider;
    private DividerItemDecoration girdDivider;
    /**
     * Read by both getItemViewType and afterBindViewHolder, so the layout manager and the row
     * layouts always follow this single flag.
     */
    private boolean isGrid = false;
    /**
     * Becomes a path segment of the list URL, so with the default the request goes to
     * "post/list/0?".
     */
    private String userid = "0";
    private DynamicAdapter mDynamicAdapter;
    private ArrayList<DynamicListResponse.DynamicItem> mDynamics;
    /**
     * Zero-based page index sent as "page"; reset to 0 for refresh and tag queries, and derived
     * from the list size for load-more.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; a list whose size is a nonzero multiple of it is treated as
     * possibly having more pages.
     */
    private int pageNum = 15;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Starts equal to MODE_QUERY, so the first load ends by dismissing the progress dialog rather
     * than finishing a pull header or footer.
     */
    private int currentMode = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; both
     * stopRefreshOrLoad messages and posted list updates run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message 0 finishes whichever pull was active: the header for a refresh, otherwise
            // the footer, so currentMode must still hold the mode of the request that just ended.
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

        ;
    };

    /**
     * Both dialogs are built lazily on first use and then reused; only their listener is replaced
     * on each show.
     */
    private ConfirmDialog mConfirmDialog;
    private ReportDialog mReportDialog;

    public DynamicListFragment() {
    }

    /**
     * Used when the caller passes the user id directly instead of through arguments.
     */
    @SuppressLint("ValidFragment")
    public DynamicListFragment(String userid) {
        this.userid = userid;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_dynamiclist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Both pull directions set pageNo and currentMode before calling queryDynamic, because the
        // response handler reads them to decide whether to clear or append.
        pullView.setPullListener(new PullLayout.PullListener() {

            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {

                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Integer division gives the next page index from what is held: 30 items with
                // pageNum 15 gives page 2, and 29 items, say after a delete, gives page 1.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });

        rv_tags.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every tag is cleared before one is set, so at most one tag is drawn as selected.
                for (HomeTagsResponse.Data data : mTags) {
                    data.setIsselected(false);
                }
                mTags.get(position).setIsselected(true);
                mSelectedTag = mTags.get(position);
                mTagsAdapter.notifyDataSetChanged();

                // Jumps to the top and restarts at page 0 in MODE_QUERY, so the response replaces
                // the list and the progress dialog, not a pull, is closed.
                rv_dynamic.scrollToPosition(0);
                pageNo = 0;
                currentMode = MODE_QUERY;
                showBbProgress();
                queryDynamic();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so onNotifyDynamic only fires while the
        // fragment is alive.
        EventBus.getDefault().register(this);

        // The feed list and adapter must exist before the tags load, because a successful tag load
        // immediately calls queryDynamic, which writes into mDynamics.
        initDynamicList();
        showBbProgress();
        initTagsList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        // Only replaces the user id when a bundle is present; the value is read under the
        // "userinfo" key.
        if (bundle != null)
            userid = (getArguments().getString("userinfo"));
    }

    /**
     * Prepares both a list and a three-column grid setup, but starts in list mode with only the
     * list divider attached.
     */
    private void initDynamicList() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        linearDivider = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL_LIST, getResources()
                .getDrawable(R.drawable.shape_div));
        girdDivider = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.GRID_LIST, getResources().getDrawable(
                R.drawable.shape_div));

        mDynamics = new ArrayList<DynamicListResponse.DynamicItem>();
        mDynamicAdapter = new DynamicAdapter(getActivity(), mDynamics);
        // A separate LinearLayoutManager instance is attached at start, while changeMode later
        // swaps between the two stored managers.
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
        rv_dynamic.addItemDecoration(linearDivider);
    }

    /**
     * Toggles between list and grid presentation while keeping the user near the same item.
     */
    public void changeMode() {
        // Captured before the layout manager changes, because the swap loses the current scroll
        // offset; it is restored at the end.
        int position = rv_dynamic.getFirstVisiblePosition();
        // isGrid is flipped before the new manager is attached, so any row bound after the swap
        // already gets the view type and size for the new mode.
        if (isGrid) {
            isGrid = false;
            rv_dynamic.setLayoutManager(linearLayoutManager);
            rv_dynamic.removeItemDecoration(girdDivider);
            rv_dynamic.addItemDecoration(linearDivider);
        } else {
            isGrid = true;
            rv_dynamic.setLayoutManager(gridLayoutManager);
            rv_dynamic.removeItemDecoration(linearDivider);
            rv_dynamic.addItemDecoration(girdDivider);
        }
        rv_dynamic.scrollToPosition(position);
    }

    /**
     * Expects mSelectedTag to be set, which getTags or a tag click does first, since its id is
     * sent as "cateid". Which UI is closed afterwards and whether the list is replaced both depend
     * on currentMode at response time.
     */
    private void queryDynamic() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        params.add("cateid", mSelectedTag.getId());
        HttpUtils.getInstance().interfaceapi("post/list/" + userid + "?")
                .params(params).executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable e) {

                // On failure the footer is re-enabled only if the list still holds a nonzero
                // multiple of pageNum items; an empty list or one with 22 items disables pull-up.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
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
            public void onHttpSuccess(final String string) {
                // The list changes on the main thread, with its notify, so no layout sees it half done.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Any parse failure or a missing api code is logged and skipped, but the
                        // progress or pull UI below is still closed.
                        try {
                            Gson gson = new Gson();
                            TypeToken<DynamicListResponse> typeToken = new TypeToken<DynamicListResponse>() {
                            };
                            Type type = typeToken.getType();
                            DynamicListResponse responseResult = gson.fromJson(string,
                                    type);
                            // Only the "200" code updates the list; other codes leave it
                            // unchanged.
                            if (responseResult.getApi_code().equals("200")) {
                                ArrayList<DynamicListResponse.DynamicItem> lives = responseResult
                                        .getData();
                                // Refresh and tag queries replace the list, while load-more
                                // appends to it.
                                if (currentMode != MODE_LOADMORE) {
                                    mDynamics.clear();
                                }
                                if (!CommonUtil.isEmpty(lives)) {
                                    // Skips returned items already held from the same page. After
                                    // a refresh the list is empty and pageNo is 0, so the offset
                                    // is 0 and all items are added. With 29 held, pageNo 1 and 15
                                    // returned, the offset is 29 - 15 = 14, so only the last
                                    // returned item is added. The min keeps the offset within the
                                    // returned list.
                                    mDynamics.addAll(lives.subList(Math.min(mDynamics.size() - pageNo * pageNum, lives.size()), lives.size()));
                                }
                                mDynamicAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }

                        // A tag or initial query closes the progress dialog; a pull closes its
                        // header or footer through the handler.
                        if (currentMode == MODE_QUERY) {
                            dismissBbProgress();
                        } else {
                            stopRefreshOrLoad();
                        }
                        // Pull-up stays enabled only while the list size is a nonzero multiple of
                        // pageNum: 15 or 30 allow it, while 0 or 22 mean the last page was short
                        // and stop it.
                        if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Goes through the handler so the finish call runs on the handler's thread and reads
     * currentMode there.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Delivered on the main thread, so it may touch the list and adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyDynamicEntity notifyEntify) {
        DynamicListResponse.DynamicItem get = notifyEntify.getDynamicItem();
        switch (notifyEntify.getTag()) {
            // Tag 1 copies the event's like and comment counts onto every list item whose id
            // equals the event item's id.
            case 1:
                for (DynamicListResponse.DynamicItem item : mDynamics) {
                    // Item ids can be empty or absent for live entries, so the event's own id is
                    // the one that is called.
                    if (get.getId().equals(item.getId())) {
                        item.setLike_num(get.getLike_num());
                        item.setComment_num(get.getComment_num());
                    }
                }
                // One full refresh after the loop covers any number of matching items.
                mDynamicAdapter.notifyDataSetChanged();
                break;
            // Tag 2 reloads the feed by starting the pull layout's header pull.
            case 2:
                pullView.autoHead();
                break;
        }
    }

    /**
     * The title and tip are set only when the dialog is first built; the listener is replaced
     * every time so a confirm deletes the item passed on this call.
     */
    private void showDeleteDialog(final DynamicListResponse.DynamicItem item) {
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

    /**
     * On a "200" reply the same object is removed from mDynamics and the adapter refreshed; any
     * other code shows the server's message, and a parse failure shows a generic failure toast.
     */
    private void delete(final DynamicListResponse.DynamicItem item) {
        HttpUtils.getInstance().interfaceapi("post/delete/" + item.getId() + "?")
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
                            ResponseResult responseresult = gson.fromJson(string,
                                    type);
                            if (responseresult.getApi_code().equals("200")) {
                                showToastShort("删除成功");
                                // Removal is by object, so it depends on the item being the same
                                // instance the adapter bound.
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
                });
    }

    /**
     * The listener is replaced on each show, so a report targets the id captured here; the id
     * argument passed to onReport is not used.
     */
    private void showMoreDialog(final String dynamicid) {
        if (mReportDialog == null) {
            mReportDialog = new ReportDialog(getActivity());
        }
        mReportDialog.setListener(new ReportDialog.Listener() {

            @Override
            public void onReport(String id) {

                report(dynamicid);
            }
        });
        mReportDialog.show();
    }

    /**
     * Asks the server whether the post is already liked and only then calls zan, so a repeat like
     * is refused with a toast instead of being sent.
     */
    private void checkZan(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.getInstance().interfaceapi("post/isstar/" + dynamic.getId() + "?")
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            TypeToken<IntResponse> typetoken = new TypeToken<IntResponse>() {
                            };
                            Type type = typetoken.getType();
                            Gson gson = new Gson();
                            IntResponse responseresult = gson.fromJson(string,
                                    type);
                            if (responseresult.getApi_code().equals("200")) {
                                // Data 1 means already liked; any other value goes on to send the
                                // like.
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
                });
    }

    /**
     * On success the like count is raised locally by one instead of reloading the list, so a post
     * with 4 likes shows 5 right away.
     */
    private void zan(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.getInstance().interfaceapi("post/star/" + dynamic.getId() + "?")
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
                            ResponseResult responseresult = gson.fromJson(string,
                                    type);
                            if (responseresult.getApi_code().equals("200")) {
                                int count = dynamic.getLike_num();
                                dynamic.setLike_num(++count);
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
                });
    }

    /**
     * Only shows a toast for the result; the list itself is not changed.
     */
    private void report(String dynamicid) {
        HttpUtils.getInstance().interfaceapi("report/post/" + dynamicid + "?")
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
                            ResponseResult responseresult = gson.fromJson(string,
                                    type);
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
                });
    }

    /**
     * Tag state shared with the tag click listener and queryDynamic; mSelectedTag always points at
     * the entry whose selected flag is set.
     */
    private TagsAdapter mTagsAdapter;
    private ArrayList<HomeTagsResponse.Data> mTags;
    private HomeTagsResponse.Data mSelectedTag;

    /**
     * The tag strip scrolls horizontally and is filled asynchronously by getTags, which also
     * starts the first feed query.
     */
    private void initTagsList() {
        mTags = new ArrayList<HomeTagsResponse.Data>();
        mTagsAdapter = new TagsAdapter(getActivity(), mTags);
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        rv_tags.setAdapter(mTagsAdapter);
        getTags();
    }

    /**
     * On failure, a non-200 code or a parse error it only closes the progress dialog, so no feed
     * query is issued without a tag.
     */
    private void getTags() {
        HttpUtils.getInstance().interfaceapi("post/cate?").executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<HomeTagsResponse> typeToken = new TypeToken<HomeTagsResponse>() {
                    };
                    Type type = typeToken.getType();
                    HomeTagsResponse responseResult = gson.fromJson(string,
                            type);
                    if (responseResult.getApi_code().equals("200")) {
                        // The old tags are cleared even when the new list is empty, so an empty
                        // reply leaves an empty strip.
                        mTags.clear();
                        if (!CommonUtil.isEmpty(responseResult.getData())) {
                            mTags.addAll(responseResult.getData());
                            // The first tag becomes the default selection, and the feed is queried
                            // only when at least one tag exists.
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);
                            queryDynamic();
                        }
                        // Runs whether or not tags arrived, so the strip always reflects the
                        // cleared or filled list.
                        mTagsAdapter.notifyDataSetChangedHandler();
                    } else {
                        dismissBbProgress();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    dismissBbProgress();
                }
            }
        });
    }

    /**
     * Binds each tag's name and shows the selected one in a different color with its underline.
     */
    private class TagsAdapter extends
            BaseAdapter<TagsHolder, HomeTagsResponse.Data> {

        public TagsAdapter(Context context,
                           ArrayList<HomeTagsResponse.Data> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(
                    R.layout.item_home_taglist, parent, false);
        }

        @Override
        protected TagsHolder createViewHolder(ViewGroup parent,
                                              View itemView, int viewType) {
            return new TagsHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(TagsHolder holder, int position) {
            HomeTagsResponse.Data tag = getItem(position);
            holder.tv_tag.setText(tag.getName());
            // Colors and underline visibility are set in both branches, so a recycled row never
            // keeps another tag's selected look.
            if (tag.isselected()) {
                holder.tv_tag.setTextColor(DynamicListFragment.this.getResources().getColor(
                        R.color.common_tag));
                holder.underline.setVisibility(View.VISIBLE);
            } else {
                holder.tv_tag.setTextColor(DynamicListFragment.this.getResources().getColor(
                        R.color.common_tag_no));
                // INVISIBLE rather than GONE keeps the underline's space, so selected and
                // unselected tags keep the same height.
                holder.underline.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds the tag label and its underline, filled by the library's Inject annotation.
     */
    private class TagsHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(value = R.id.tv_tag)
        public TextView tv_tag;
        @Inject(value = R.id.underline)
        public View underline;

        public TagsHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Serves six layouts from one item list; the view type is derived from the item's ids and the
     * current isGrid flag.
     */
    private class DynamicAdapter extends
            BaseAdapter<DynamicHolder, DynamicListResponse.DynamicItem> {

        public DynamicAdapter(Context context,
                              ArrayList<DynamicListResponse.DynamicItem> datas) {
            super(context, datas);
        }

        // Even types are grid cells, odd types list rows: 0/1 dynamic, 2/3 live, 4/5 replay
        @Override
        public int getItemViewType(int position) {
            // An empty id with a vod id gives a live type, both ids present gives a replay type,
            // and anything else is a post. For example, an item with an empty id and a vod id in
            // list mode is type 3.
            DynamicListResponse.DynamicItem item = getItem(position);
            if (isGrid) {
                if (CommonUtil.isEmpty(item.getId())
                        && !CommonUtil.isEmpty(item.getVod_id())) {
                    return 2;
                } else if (!CommonUtil.isEmpty(item.getVod_id())
                        && !CommonUtil.isEmpty(item.getId())) {
                    return 4;
                } else {
                    return 0;
                }
            } else {
                if (CommonUtil.isEmpty(item.getId())
                        && !CommonUtil.isEmpty(item.getVod_id())) {
                    return 3;
                } else if (!CommonUtil.isEmpty(item.getVod_id())
                        && !CommonUtil.isEmpty(item.getId())) {
                    return 5;
                } else {
                    return 1;
                }
            }
        }

        /**
         * Each type maps to its own layout; because isGrid is part of the type, list and grid rows
         * are never recycled into each other.
         */
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_found_dynamic_grid, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_found_dynamic, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_detail_live_grid, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_detail_live_list, parent, false);
                    break;
                case 4:
                    view = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_detail_replay_grid, parent, false);
                    break;
                case 5:
                    view = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_detail_replay_list, parent, false);
                    break;
            }
            // Only types 0 to 5 produce a view, matching every value getItemViewType can return.
            return view;
        }

        @Override
        protected DynamicHolder createViewHolder(ViewGroup parent,
                                                 View itemView, int viewType) {
            return new DynamicHolder(itemView);
        }

        /**
         * Binds one row in stages: size from the mode, visibility flags from the type, then
         * content, image and click handling, each chosen by the type again.
         */
        @Override
        protected void afterBindViewHolder(final DynamicHolder holder,
                                           int position) {
            final DynamicListResponse.DynamicItem item = getItem(position);
            final DynamicListResponse.User user = item.getUser();
            // Grid cells are square at a third of the screen width, e.g. 360 by 360 pixels on a
            // 1080-pixel screen, matching the three grid columns; list rows take full width and
            // their content height.
            if (isGrid) {
                holder.itemView.getLayoutParams().width = CommonUtil
                        .getDisplayMetrics(getContext()).widthPixels / 3;
                holder.itemView.getLayoutParams().height = CommonUtil
                        .getDisplayMetrics(getContext()).widthPixels / 3;
            } else {
                holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // These flags decide which view groups are bound, so each layout only needs the views
            // its type actually uses.
            boolean showavatar = false;
            boolean showcomment = false;
            boolean showviewer = false;
            boolean showcontent = false;
            switch (getItemViewType(position)) {
                case 0:
                    showavatar = false;
                    showcomment = true;
                    showviewer = false;
                    showcontent = false;
                    break;
                case 1:
                    showavatar = true;
                    showcomment = true;
                    showviewer = false;
                    showcontent = true;
                    break;
                case 2:
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 3:
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 4:
                    showavatar = false;
                    showcomment = true;
                    showcontent = false;
                    showviewer = true;
                    break;
                case 5:
                    showavatar = true;
                    showcomment = true;
                    showcontent = true;
                    showviewer = true;
                    break;
            }

            if (showcontent) {
                String content = item.getContent();
                if (CommonUtil.isEmpty(content)) {
                    holder.tv_content.setVisibility(View.GONE);
                } else {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.tv_content.setText(content);
                }
            }

            // Nickname, gender icon, avatar, posting time, VIP badge and level are bound only for
            // list posts and list replays.
            if (showavatar) {
                holder.tv_nick.setText(user.getNickname());
                if ("1".equals(user.getGender())) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }

                Utils.showImage(getContext(), holder.iv_avatar, 100, 100,
                        NetConfig.getAvatar(user.getId(),
                                user.getUpdate_avatar_time()));
                // The creation time is in seconds and is turned into milliseconds for formatting;
                // the cast to long before multiplying avoids int overflow.
                long time = ((long) item.getCreated_at()) * 1000;
                holder.tv_time.setText(CommonUtil.getFixedTime(time,
                        "yyyy-MM-dd HH:mm:ss"));
                // The VIP value is compared in seconds. The badge shows only while it is positive
                // and later than the current time; INVISIBLE keeps its space in the row.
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
                // The level block is hidden when no local level entry matches the user's rank id.
                LevelTable levelTable = LevelTableManager.getInstance()
                        .findByRankId(user.getRank_id());
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    holder.levelRL.setVisibility(View.VISIBLE);
                    Utils.showImage(getContext(), holder.iv_level,
                            NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            }

            // Listeners are reset on every bind, so a recycled row never acts on the item it
            // showed before.
            if (showcomment) {
                holder.tv_comment.setText(String.valueOf(item
                        .getComment_num()));
                holder.tv_zan.setText(String.valueOf(item.getLike_num()));
                holder.zanLL.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        zan(item);
                    }
                });
                // The post owner, compared with the logged-in user's id, sees a delete icon that
                // opens the delete dialog; anyone else sees a more icon that opens the report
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
            // The viewer count is bound for live and replay types only.
            if (showviewer) {
                holder.tv_viewer.setText(item.getView_num());
            }

            switch (getItemViewType(position)) {
                case 0:
                    // A grid post cell shows only its first thumbnail, or no image when imgs_thumb
                    // is empty.
                    if (CommonUtil.isEmpty(item.getImgs_thumb())) {
                        holder.iv_photo.setImageDrawable(null);
                    } else {
                        Utils.showImage(getContext(), holder.iv_photo, 150, 150,
                                NetConfig.getImageUrl(item.getImgs_thumb().get(0)));
                    }
                    break;
                case 1:
                    // Type 1 lays out up to nine thumbnails in a three-by-three block, and a click
                    // opens the full-size list at the tapped index.
                    int imgsize = 0;
                    View.OnClickListener onimageclick;
                    final ArrayList<String> imgs = item.getImgs();
                    // One listener serves all nine image views and maps the clicked view's id to
                    // its index, so iv_img1 opens position 0 and iv_img9 opens position 8.
                    onimageclick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The full-size list comes from imgs while the grid is drawn from the
                            // thumbnails, so a click does nothing when imgs is null.
                            if (imgs != null) {
                                Intent intent = new Intent(getContext(),
                                        LargePhotoActivity.class);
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
                                    default:
                                        break;
                                }
                            }
                        }
                    };
                    // The number of thumbnails decides how many image views are filled; none
                    // leaves imgsize at 0.
                    final ArrayList<String> thumbs = item.getImgs_thumb();
                    if (!CommonUtil.isEmpty(thumbs)) {
                        imgsize = thumbs.size();
                    }
                    // Index order matches the click mapping, so thumbnail i shows in view i and
                    // opens position i.
                    final ImageView[] imageViews = new ImageView[]{
                            holder.iv_img1, holder.iv_img2, holder.iv_img3,
                            holder.iv_img4, holder.iv_img5, holder.iv_img6,
                            holder.iv_img7, holder.iv_img8, holder.iv_img9,};
                    for (int i = 0; i < imgsize; i++) {
                        Utils.showImage(getContext(), imageViews[i],
                                NetConfig.getImageUrl(thumbs.get(i)));
                        imageViews[i].setVisibility(View.VISIBLE);
                        // Each thumbnail is a third of the screen width after 20 dp of margin: on
                        // a 1080-pixel screen at density 3 that is (1080 - 60) / 3 = 340 pixels
                        // tall.
                        imageViews[i].getLayoutParams().height = (CommonUtil
                                .getDisplayMetrics(getContext()).widthPixels - CommonUtil
                                .dip2px(20, getContext())) / 3;
                        imageViews[i].setOnClickListener(onimageclick);
                    }

                    // Keep placeholders in a partially filled row, hide rows that are entirely empty
                    for (int i = imgsize; i < 9; i++) {
                        // Worked cases: 4 thumbnails keep views 4 and 5 invisible and hide 6 to 8;
                        // 3 thumbnails hide 3 to 8; 0 thumbnails keep views 0 to 2 invisible and
                        // hide the rest.
                        if ((imgsize < 3 && i < 3)
                                || (imgsize < 6 && imgsize > 3 && i < 6)
                                || (imgsize < 9 && imgsize > 6 && i < 9))
                            imageViews[i].setVisibility(View.INVISIBLE);
                        else
                            imageViews[i].setVisibility(View.GONE);
                        // Unused views lose their click listener so a recycled row can't open an
                        // image it no longer shows.
                        imageViews[i].setOnClickListener(null);
                    }
                    break;
                // Live and replay types all show the user's live banner as their picture.
                case 2:
                case 3:
                case 4:
                case 5:
                    Utils.showImage(getContext(), holder.iv_photo, 310, 250,
                            NetConfig.getImageUrl(user.getLive_banner()));
                    break;
            }

            // Posts and replays open the detail screen with the whole item; live entries open the
            // live room by the user's room number.
            switch (getItemViewType(position)) {
                case 0:
                case 1:
                case 4:
                case 5:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                            intent.putExtra("dynamic", item);
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2:
                case 3:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(),
                                    WatchLiveActivity.class);
                            intent.putExtra("roomnumber", user.getHaoma());
                            getContext().startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Holds every view used by any of the six feed layouts; a layout only needs the ones its type
     * binds.
     */
    private class DynamicHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(value = R.id.iv_photo)
        public ImageView iv_photo;
        @Inject(value = R.id.iv_img1)
        private ImageView iv_img1;
        @Inject(value = R.id.iv_img2)
        private ImageView iv_img2;
        @Inject(value = R.id.iv_img3)
        private ImageView iv_img3;
        @Inject(value = R.id.iv_img4)
        private ImageView iv_img4;
        @Inject(value = R.id.iv_img5)
        private ImageView iv_img5;
        @Inject(value = R.id.iv_img6)
        private ImageView iv_img6;
        @Inject(value = R.id.iv_img7)
        private ImageView iv_img7;
        @Inject(value = R.id.iv_img8)
        private ImageView iv_img8;
        @Inject(value = R.id.iv_img9)
        private ImageView iv_img9;
        @Inject(value = R.id.tv_viewer)
        public TextView tv_viewer;
        @Inject(value = R.id.tv_content)
        public TextView tv_content;
        @Inject(value = R.id.tv_comment)
        public TextView tv_comment;
        @Inject(value = R.id.tv_zan)
        public TextView tv_zan;
        @Inject(value = R.id.iv_comment)
        public ImageView iv_comment;
        @Inject(value = R.id.iv_zan)
        public ImageView iv_zan;
        @Inject(value = R.id.tv_nick)
        public TextView tv_nick;
        @Inject(value = R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(value = R.id.tv_time)
        public TextView tv_time;
        @Inject(value = R.id.tv_level)
        public TextView tv_level;
        @Inject(value = R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(value = R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(value = R.id.iv_level)
        public ImageView iv_level;
        @Inject(value = R.id.iv_more)
        public ImageView iv_more;
        @Inject(value = R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(value = R.id.zanLL)
        public LinearLayout zanLL;

        public DynamicHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Binds one picture cell of a post: an empty entry becomes a blank cell that opens the post's
     * detail screen, while a real entry shows its image and opens the full-size view at its index.
     */
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {

        private DynamicListResponse.DynamicItem mDynamic;

        public PhotoAdapter(Context context, ArrayList<String> datas, DynamicListResponse.DynamicItem dynamic) {
            super(context, datas);
            mDynamic = dynamic;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(
                    R.layout.item_found_dynamic_photo, parent, false);
        }

        @Override
        protected PhotoHolder createViewHolder(ViewGroup parent,
                                               View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(PhotoHolder holder, final int position) {
            // Cells use the same height rule as the feed thumbnails: a third of the screen width
            // after 20 dp of margin.
            holder.itemView.getLayoutParams().height = (CommonUtil
                    .getDisplayMetrics(getContext()).widthPixels - CommonUtil
                    .dip2px(20, getContext())) / 3;
            // Visibility and the click target are set in both branches, so a recycled cell never
            // keeps another entry's image state or listener.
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
                Utils.showImage(getContext(), holder.iv_photo, 150, 150,
                        NetConfig.getImageUrl(getItem(position)));
                holder.iv_photo.setVisibility(View.VISIBLE);
                // The full-size view gets the post's full image list and this cell's position,
                // with an extra "boolean" flag set to true.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(),
                                LargePhotoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("list", mDynamic.getImgs());
                        intent.putExtra("boolean", true);
                        getContext().startActivity(intent);
                    }
                });
            }
        }

    }

    /**
     * Holds the single image of a picture cell, filled by the library's Inject annotation.
     */
    private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(value = R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
}
