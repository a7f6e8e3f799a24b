/*
 * Shows the user's blacklist as a paged, pull-to-refresh list and lets each entry be removed.
 * getUserList fetches one page of blacklist/list, and its callback either replaces or extends the
 * shared mUsers list depending on currentMode, which the pull listener sets before each request;
 * it then enables or disables pulling for more. stopRefreshOrLoad posts to mHandler, which closes
 * the header or footer indicator chosen by that same currentMode. Each row's remove button calls
 * removeBlack, which drops the item from mUsers once the server answers with code 200.
 */
package com.brivania.app.module.setting;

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
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.module.user.UserInfoDetailActivity;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.setting.BlackListResponse;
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

public class BlackListActivity extends BaseActivity {

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_users)
    private RecyclerView rv_users;
    private UserAdapter mUserAdapter;
    /**
     * Backing list shared by reference with mUserAdapter, so changes show after
     * notifyDataSetChangedHandler; its size also drives the next page index and whether more pages
     * may exist.
     */
    private ArrayList<BlackListResponse.Item> mUsers;
    /**
     * These values are held in currentMode; MODE_REFRESH (0) is also the only message code that
     * mHandler acts on.
     */
    private final static int MODE_REFRESH = 0;
    private final static int MODE_LOADMORE = 1;
    private final static int MODE_QUERY = 2;
    /**
     * Zero-based page index sent as "page"; pageNum (15) is the page size sent as "num" and the
     * divisor in all paging math.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    /**
     * Starts as MODE_QUERY so the first load, from afterOnCreate, ends by hiding the progress
     * dialog; pulls later switch it to refresh or load-more, and nothing sets it back to query.
     */
    private int currentMode = MODE_QUERY;
    /**
     * Created with no looper argument while the activity is built, so messages run on that
     * thread's looper; it closes whichever pull indicator the current mode opened.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_REFRESH:
                    // Reads currentMode when the message is handled, not when it was sent: refresh
                    // closes the header, and load-more or query closes the footer.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_blacklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Pull-down restarts at page 0; the success callback then clears mUsers because
                // the mode is not load-more.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Next page index from items already held, e.g. 30 items / 15 = page 2; a page left
                // short by a removal, such as 29 items, gives 1, and the rows already held from it
                // are skipped when it arrives.
                pageNo = mUsers.size() / pageNum;
                // Mode must be set before the request, since the callback reads it to decide
                // whether to append.
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must run first so mUsers and the adapter exist before any callback touches
        // them.
        initList();
        showBbProgress();
        getUserList();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new BlackListActivity.UserAdapter(this, mUsers);

        rv_users.setLayoutManager(new LinearLayoutManager(this));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST,
                        getResources().getDrawable(R.drawable.shape_div)));
    }


    /*
     * 获取列表
     * */
    private void getUserList() {
        // Reads pageNo and pageNum at call time, so callers set them and currentMode before
        // calling.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi("blacklist/list?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    TypeToken<BlackListResponse> typeToken = new TypeToken<BlackListResponse>() {
                    };
                    Type type = typeToken.getType();
                    BlackListResponse responseResult = gson.fromJson(json, type);
                    // A null response or null code throws here and is only logged; the progress
                    // and pull-foot steps below still run.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<BlackListResponse.Item> users = responseResult.getData();
                        // Refresh and the first query replace the list; only load-more appends.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                        }
                        if (!CommonUtil.isEmpty(users)) {
                            // Start index skips rows of the requested page already held. Example:
                            // 29 held, pageNo 1, server returns 15 rows: start = min(29 - 15, 15)
                            // = 14, so only the last row is appended. After a refresh the list is
                            // empty and pageNo is 0, so start is 0 and every row is added.
                            mUsers.addAll(users.subList(Math.min(mUsers.size() - pageNo * pageNum, users.size()), users.size()));
                        }
                        mUserAdapter.notifyDataSetChangedHandler();
                     }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // The first query was shown with the progress dialog and pulls with the pull
                // indicators, so each is closed its own way.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // More pages are assumed only when the list fills whole pages: 30 items allows
                // pulling for more, while 22 or 0 does not.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onException(Throwable e) {
                // Same paging test on network failure, so a failed load-more leaves the footer
                // state as the current list size implies.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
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
        // Code 0 equals MODE_REFRESH, the only what value mHandler handles; the handler then
        // checks currentMode itself.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Binds BlackListResponse.Item rows into item_blacklist views held by Holder; its data list is
     * mUsers itself.
     */
    private class UserAdapter extends BaseAdapter<Holder, BlackListResponse.Item> {


        public UserAdapter(Context context, ArrayList<BlackListResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_blacklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final BlackListResponse.Item item = getItem(position);
            final BlackListResponse.User user = item.getTarget();
            holder.tv_nick.setText(user.getNickname());
            // Only gender "1" gets the boy icon; null or any other value gets the girl icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // Avatar is requested at 100 by 100 from a URL built from the user id and the avatar
            // update time.
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // vip_util is compared with the current time in seconds; the badge shows only while it
            // lies ahead, e.g. 1700 when now is 1600 shows it, and 0 or less hides it.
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
            // A rank id with no local level entry hides the level block; INVISIBLE keeps its space
            // in the row.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            String sign = user.getSummary();
            // An empty summary uses GONE, so the row collapses instead of leaving a blank line.
            if (CommonUtil.isEmpty(sign)) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }

            // Listeners are reset on every bind so a recycled row acts on the item it now shows,
            // not the one it showed before.
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBlack(item);
                }
            });
            // Opens the user's detail page, passing the user id under the "userinfo" key.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", user.getId());
                    getContext().startActivity(intent);
                }
            });

        }

    }


    /**
     * Asks the server to unblock the row's target user; the local list changes only after a 200
     * reply.
     */
    private void removeBlack(final BlackListResponse.Item user) {
        // The target id goes in the path; no other parameters are sent.
        HttpUtils.getInstance().interfaceapi("blacklist/delete/" + user.getTarget().getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String json) {
                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(json, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("删除成功");
                        // Removes the same item object bound to the row, then refreshes; the
                        // smaller size is what the load-more page index later works from.
                        mUsers.remove(user);
                        mUserAdapter.notifyDataSetChangedHandler();
                    } else {
                        // Any other code shows the server's own message.
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    // A parse failure is logged and shown as a generic failure toast; the list is
                    // left unchanged.
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable e) {
                // Network failure only shows a toast; the entry stays listed.
                showToastShort("网络异常");
            }
        });
    }


    /**
     * Row views of item_blacklist, each field tied to its view by its Inject id; the constructor
     * only hands the view to the base ViewHolder.
     */
    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.tv_sign)
        public TextView tv_sign;
        @Inject(R.id.tv_remove)
        public TextView tv_remove;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
