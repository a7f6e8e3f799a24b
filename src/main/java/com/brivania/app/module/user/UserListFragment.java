/*
 * Shows a list of users in one of three modes (friend search, filtered browse or person search)
 * and lets the user follow or unfollow each one. After the views exist, afterOnCreate builds the
 * adapter around mUsers and calls getUserList, which picks an endpoint and parameters from type
 * and, on a server code of "200", replaces or extends mUsers depending on currentMode.
 * Pull-to-refresh resets to page 0, pulling the footer asks for the page after the rows already
 * held, and setSearchKey restarts the query from an empty list. Follow state is shared: the row
 * buttons change it through the server and post the updated account, and FollowEvent messages from
 * elsewhere update matching rows.
 */
package com.brivania.app.module.user;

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
import com.brivania.app.entity.SearchParams;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.entity.event.FollowEvent;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.fanfav.UserListResponse;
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

public class UserListFragment extends BaseFragment {

    public static final int FRIEND = 0;
    public static final int FILTER = 1;
    public static final int SEARCH = 2;

    /**
     * Chosen by the one-argument constructor; it selects the endpoint in getUserList and decides
     * whether paging is allowed at all.
     */
    private int type = FRIEND;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Zero-based page index sent as "page"; only FILTER and SEARCH requests send it.
     */
    private int pageNo = 0;
    private int pageNum = 15; // 分页大小

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_users)
    private RecyclerView rv_users;

    /**
     * Starts as MODE_QUERY so the first load, like a new search key, is closed with the progress
     * dialog rather than the pull header or footer.
     */
    private int currentMode = MODE_QUERY;

    private UserAdapter mUserAdapter;
    private ArrayList<UserListResponse.User> mUsers;
    private SearchParams mParams;

    private String searchKey;

    /**
     * A Handler made this way binds to the looper of the thread that creates the fragment, so the
     * pull finish calls below run there rather than on the HTTP callback thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 is the only one handled; the current mode decides whether the
                    // header (refresh) or footer (load more) animation is closed.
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

    public UserListFragment() {
    }

    /**
     * When the framework re-creates the fragment it uses the no-argument constructor, so type then
     * stays at its FRIEND default.
     */
    @SuppressLint("ValidFragment")
    public UserListFragment(int type) {
        this.type = type;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_fanfavlist);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh asks for the first page again; the success path then clears mUsers
                // before adding the result.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Next page comes from how many rows are held: with 30 rows and pageNum 15 this
                // asks for page 2, the third page counting from 0.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        // The Serializable under "searchkey" holds the filter values; only FILTER requests read
        // it, and they expect it to be present.
        mParams = (SearchParams) bundle.getSerializable("searchkey");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole fragment lifetime so onFollowChanged also receives events while
        // the fragment is in the back stack; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        switch (type) {
            case FRIEND:
                // The friend search sends no page parameters, so footer pulling and automatic
                // footer loading are turned off for it.
                pullView.setCanPullFoot(false);
                pullView.setNeedAutoFooter(false);
                break;
            case FILTER:
                break;
            case SEARCH:
                break;
        }
        initList();
        // Matches the dismissBbProgress call made for MODE_QUERY when the request ends.
        showBbProgress();
        getUserList();
    }

    private void initList() {
        // The adapter is given this same list instance, so later changes to mUsers show up after a
        // notify call without handing it new data.
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);

        rv_users.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
        // Before the views are injected only the key is stored; the first getUserList from
        // afterOnCreate then sends it.
        if (rv_users != null) {
            // Rows are cleared at once so results for the old key are not shown while the new
            // request runs.
            mUsers.clear();
            mUserAdapter.notifyDataSetChanged();
            pageNo = 0;
            currentMode = MODE_QUERY;
            showBbProgress();
            getUserList();
        }
    }

    private void getUserList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // This default endpoint is only sent if type is none of the three constants.
        String api = "fans?";
        switch (type) {
            case FRIEND:
                // Friend search sends the key alone, without page or size, so it returns a single
                // unpaged list.
                params.add("condition", searchKey);
                api = "search-friend?";
                break;
            case FILTER:
                params.add("time_type", mParams.getTime());
                // A gender of "-1" sends no gender parameter; the other optional filters are left
                // out when empty.
                if (!mParams.getGender().equals("-1")) {
                    params.add("gender", mParams.getGender());
                }
                if (!CommonUtil.isEmpty(mParams.getAge())) {
                    params.add("age_type", mParams.getAge());
                }
                if (!CommonUtil.isEmpty(mParams.getStar())) {
                    params.add("constellation", mParams.getStar());
                }
                if (!CommonUtil.isEmpty(mParams.getCity())) {
                    params.add("city_id", mParams.getCity());
                }
                params.add("page", String.valueOf(pageNo));
                params.add("num", String.valueOf(pageNum));
                api = "filter?";
                break;
            case SEARCH:
                params.add("type", "person");
                params.add("condition", searchKey);
                params.add("page", String.valueOf(pageNo));
                params.add("num", String.valueOf(pageNum));
                api = "search?";
                break;
        }

        HttpUtils.getInstance().interfaceapi(api).params(params).executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable e) {
                // Uses the same footer rule as the success path, so a failed request keeps or
                // blocks paging based on the rows already held.
                if (type != FRIEND && mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Whichever way the request ends, the spinner or pull animation started for it is
                // closed here.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    TypeToken<UserListResponse> typeToken = new TypeToken<UserListResponse>() {
                    };
                    // This local type hides the type field inside the try block; the field is used
                    // again after it.
                    Type type = typeToken.getType();
                    Gson gson = new Gson();
                    UserListResponse responseResult = gson.fromJson(string, type);
                    // Any code other than "200", or a parse failure caught below, leaves mUsers
                    // untouched, but the UI is still finished afterwards.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<UserListResponse.User> data = responseResult.getData();

                        // Refresh and query replace the list; only load more appends, so rows from
                        // an earlier page stay in front.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                        }
                        if (!CommonUtil.isEmpty(data)) {
                            mUsers.addAll(data);
                        }

                        mUserAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Footer pulling stays enabled only for paged types when the list is a non-empty
                // exact multiple of pageNum; 30 rows with pageNum 15 allows another page, 31 or 0
                // rows do not, since a short page is taken as the end.
                if (type != FRIEND && mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad() {
        // Sends message 0, which is the value of MODE_REFRESH and the case the handler checks; the
        // handler then picks header or footer from currentMode.
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    /**
     * Binds each row from the UserListResponse.User at its position and attaches follow, unfollow
     * and detail-screen click handlers.
     */
    private class UserAdapter extends BaseAdapter<Holder, UserListResponse.User> {

        public UserAdapter(Context context, ArrayList<UserListResponse.User> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_fanfavlist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final UserListResponse.User user = getItem(position);

            holder.tv_nick.setText(user.getNickname());
            // Only the string "1" shows the boy icon; null and every other value show the girl
            // icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }

            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // The VIP end time is compared in seconds, so the current milliseconds are divided by
            // 1000; with an end of 1000 and a current 900 the badge shows, while 0 or any negative
            // value hides it.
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

            // The level badge needs a local level row for the rank; with no match the whole level
            // block is hidden.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
                holder.levelRL.setVisibility(View.VISIBLE);
            }

            String sign = user.getSummary();
            if (CommonUtil.isEmpty(sign)) {
                // An empty summary removes the row's sign text with GONE, so it takes no space,
                // unlike the INVISIBLE badges.
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on every bind because holders are reused; a followed row
            // offers unfollow, any other value offers follow, and the value is expected to be
            // non-null.
            if (user.getIs_follow().equals("1")) {
                holder.iv_status.setImageResource(R.drawable.selected_yellow);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        unfollowUser(user);
                    }
                });
            } else {
                holder.iv_status.setImageResource(R.drawable.add_yellow);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        followUser(user);
                    }
                });
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives only the user id under "userinfo".
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", user.getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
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
        @Inject(R.id.iv_status)
        public ImageView iv_status;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Runs on a background thread; it rewrites the follow flag of each matching row using the same
     * "1" and "0" strings the adapter reads, then asks for a redraw.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFollowChanged(FollowEvent event) {
        for (UserListResponse.User user : mUsers) {
            if (user.getId().equals(event.getUserid())) {
                user.setIs_follow(event.isfollow() ? "1" : "0");
            }
        }
        mUserAdapter.notifyDataSetChangedHandler();
    }

    private void followUser(final UserListResponse.User user) {
        // Following one's own account is blocked here with a toast and no request is sent.
        if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
        } else {
            HttpUtils.getInstance().interfaceapi("follow/" + user.getId() + "?").executeGet(new HttpUtils.HttpListener() {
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
                            // Changes the same User object held in mUsers, so the redraw shows the
                            // row as followed with the unfollow action.
                            user.setIs_follow("1");
                            mUserAdapter.notifyDataSetChangedHandler();

                            UserInfo info = App.getApp().getUserInfo();
                            // The signed-in account's followed count is raised locally and the
                            // account object is posted so other subscribers can refresh their
                            // counts.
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
    }

    /**
     * Unlike followUser there is no check against the signed-in id; the server call is made for
     * any row marked as followed.
     */
    private void unfollowUser(final UserListResponse.User user) {
        HttpUtils.getInstance().interfaceapi("unfollow/" + user.getId() + "?").executeGet(new HttpUtils.HttpListener() {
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
                        // Marks the row object as not followed so the next bind shows the follow
                        // icon and handler.
                        user.setIs_follow("0");
                        mUserAdapter.notifyDataSetChangedHandler();

                        UserInfo info = App.getApp().getUserInfo();
                        // Lowers the local followed count by one, mirroring the increase in
                        // followUser, and posts the account as the follow path does.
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
}
