/*
 * Shows the signed-in user's profile page: a header with avatar, blurred background, nickname,
 * level, VIP badge and counters, a horizontal row of up to three top contributors, and entries
 * that open other screens. On creation it registers with EventBus, draws the cached UserInfo from
 * App at once, and starts two requests: ranking data and user detail. Pull-to-refresh runs both
 * requests again. Each callback sets its own flag, and checkAllGet finishes the pull header once
 * both flags are set. When saveUserInfo accepts fresh details, the UserInfo is posted on EventBus,
 * and onUserInfoChanged redraws the header on the main thread.
 */
package com.brivania.app.module.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brivania.app.entity.UserInfo;
import com.brivania.app.module.personal.exchange.WithDrawActivity;
import com.brivania.app.module.personal.mine.MyBalanceActivity;
import com.brivania.app.module.personal.mine.MyFriendListActivity;
import com.brivania.app.module.personal.mine.MyHorseListActivity;
import com.brivania.app.module.personal.mine.MyLevelActivity;
import com.brivania.app.module.personal.mine.MyLiangHaoListActivity;
import com.brivania.app.module.personal.mine.MyPublishActivity;
import com.brivania.app.module.ranking.ContributionListActivity;
import com.brivania.app.module.setting.SettingActivity;
import com.brivania.app.module.user.FanFavListActivity;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.pojo.ranklist.ContributionResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalFragment extends BaseFragment {

    @Inject(R.id.iv_setting)
    private ImageView iv_setting;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_edit)
    private ImageView iv_edit;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_number)
    private TextView tv_number;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_sumary)
    private TextView tv_sumary;
    @Inject(R.id.iv_avatarbg)
    private ImageView iv_avatarbg;
    @Inject(R.id.tv_cost)
    private TextView tv_cost;
    @Inject(R.id.tv_friendnum)
    private TextView tv_friendnum;
    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;
    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;
    @Inject(R.id.fansLL)
    private LinearLayout fansLL;
    @Inject(R.id.focusLL)
    private LinearLayout focusLL;
    @Inject(R.id.friendLL)
    private LinearLayout friendLL;
    @Inject(R.id.rv_contribution)
    private RecyclerView rv_contribution;
    @Inject(R.id.contributionLL)
    private LinearLayout contributionLL;
    @Inject(R.id.publishLL)
    private LinearLayout publishLL;
    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;

    @Inject(R.id.earnLL)
    private LinearLayout earnLL;
    @Inject(R.id.shellLL)
    private LinearLayout shellLL;
    @Inject(R.id.mylevelLL)
    private LinearLayout mylevelLL;
    @Inject(R.id.horseLL)
    private LinearLayout horseLL;
    @Inject(R.id.taskLL)
    private LinearLayout taskLL;
    @Inject(R.id.mylianghaoLL)
    private LinearLayout mylianghaoLL;
    @Inject(R.id.signLL)
    private LinearLayout signLL;
    @Inject(R.id.tv_mybalancetip)
    private TextView tv_mybalancetip;
    @Inject(R.id.tv_contribute)
    private TextView tv_contribute;
    @Inject(R.id.tv_balance)
    private TextView tv_balance;

    /**
     * Set by the user-detail callback on success, failure or parse error alike, so a refresh never
     * waits forever on that request; reset by checkAllGet.
     */
    private boolean isUserInfoGet = false;
    /**
     * Counterpart flag for the ranking request, with the same set and reset rules as
     * isUserInfoGet.
     */
    private boolean isContributionGet = false;
    /**
     * Same list instance that the adapter was built with, so clearing or adding here changes what
     * the row shows once the adapter is notified.
     */
    private ArrayList<ContributionResponse.ContributionItem> mContributionItems;
    private ContributionAdapter mContributionAdapter;

    /**
     * Binds each ranking item to an avatar, using the consumer's id and avatar update time to
     * build the image URL.
     */
    private class ContributionAdapter extends BaseAdapter<NearHolder, ContributionResponse.ContributionItem> {
        public ContributionAdapter(Context ctx, ArrayList<ContributionResponse.ContributionItem> datas) {
            super(ctx, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_personal_contribution, parent, false
            );
            return view;
        }

        @Override
        protected NearHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new NearHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(NearHolder holder, int position) {

            // Only the consumer's avatar is drawn; the item's other fields are not used in the
            // row.
            ContributionResponse.User item = getItem(position).getConsumer();
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getId(), item.getUpdate_avatar_time()));
        }
    }

    private class NearHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        public NearHolder(View itemView) {
            super(itemView);
        }
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_personal);
    }

    @Override
    protected void initViews() {

        // Both labels join Chinese text with names read from the stored config, so the wording
        // follows the server's naming of balance and points.
        tv_mybalancetip.setText("我的" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_contribute.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
    }

    @Override
    protected void onSetListener() {
        // The fragment itself handles every click here; onClick dispatches on the view id.
        iv_setting.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);

        fansLL.setOnClickListener(this);
        friendLL.setOnClickListener(this);
        focusLL.setOnClickListener(this);
        contributionLL.setOnClickListener(this);
        publishLL.setOnClickListener(this);
        mylevelLL.setOnClickListener(this);

        earnLL.setOnClickListener(this);
        shellLL.setOnClickListener(this);
        horseLL.setOnClickListener(this);
        mylianghaoLL.setOnClickListener(this);
        taskLL.setOnClickListener(this);
        signLL.setOnClickListener(this);


        // Pull-to-refresh: reaching the header state reloads both data sources, and pulling
        // stretches the background image.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                getUserInfo();
                getContribution();
            }

            @Override
            public void onPulling(float dist) {

                // Scales from the top centre so the background grows downward and outward; e.g.
                // height 200 and dist 50 give scale (200+50)/200 = 1.25. The int height plus float
                // dist makes this a float division.
                if (dist >= 0) {
                    int height = iv_avatarbg.getHeight();
                    iv_avatarbg.setPivotX(iv_avatarbg.getWidth() / 2);
                    iv_avatarbg.setPivotY(0);
                    iv_avatarbg.setScaleX((height + dist) / height);
                    iv_avatarbg.setScaleY((height + dist) / height);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Tapping the avatar and tapping the edit icon lead to the same screen.
            case R.id.iv_avatar:
            case R.id.iv_edit:
                startActivity(EditInfoActivity.class);
                break;

            case R.id.contributionLL:
                toContributionList();
                break;
            case R.id.friendLL:
                toFriendList();
                break;
            case R.id.focusLL:
                toFavList();
                break;
            case R.id.fansLL:
                toFanList();
                break;

            case R.id.earnLL:
                startActivity(WithDrawActivity.class);
                break;
            case R.id.shellLL:
                startActivity(MyBalanceActivity.class);
                break;
            case R.id.publishLL:
                startActivity(MyPublishActivity.class);
                break;
            case R.id.mylevelLL:
                startActivity(MyLevelActivity.class);
                break;
            case R.id.horseLL:
                startActivity(MyHorseListActivity.class);
                break;
            case R.id.mylianghaoLL:
                startActivity(MyLiangHaoListActivity.class);
                break;
            case R.id.taskLL:
                startActivity(TaskActivity.class);
                break;
            case R.id.signLL:
                startActivity(SignActivity.class);
                break;



            case R.id.iv_setting:
                startActivity(SettingActivity.class);
                break;
        }
    }

    private void toContributionList() {
        Intent intent = new Intent(getActivity(), ContributionListActivity.class);
        // The "userinfo" extra carries only the user id, not a UserInfo object.
        intent.putExtra("userinfo", App.getApp().getUserInfo().getUserid());
        startActivity(intent);
    }

    private void toFanList() {
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        // The fans entry opens FanFavListActivity with type 0; toFavList opens the same screen
        // with type 1.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    private void toFavList() {
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void toFriendList() {
        Intent intent = new Intent(getActivity(), MyFriendListActivity.class);
        startActivity(intent);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // 注册事件
        EventBus.getDefault().register(this);

        // Stay time zero, and header and footer disabled, for this pull layout.
        pullView.setStayTime(0);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);

        // Must run before getContribution, because that callback clears mContributionItems and
        // notifies mContributionAdapter, which would be null otherwise.
        initContributionList();
        getContribution();
        getUserInfo();
        // Draws the cached profile right away; the fresh copy arrives later through the EventBus
        // post in getUserInfo.
        showInfo();
    }

    @Override
    public void onDestroy() {
        // 注销事件
        EventBus.getDefault().unregister(this);
        // Unregisters before the super call so no further UserInfo events reach a destroyed
        // fragment.
        super.onDestroy();
    }

    /**
     * Fetches the detail for the current user id and, on success, hands it to saveUserInfo; both
     * outcomes end in checkAllGet.
     */
    private void getUserInfo() {
        HttpUtils.getInstance()
                .interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        // A network failure still counts as returned, so the refresh header can
                        // finish.
                        isUserInfoGet = true;
                        checkAllGet();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();
                            UserDetailResponse responseResult = gson.fromJson(result, type);
                            // The API code is compared as a string; any code but "200" only shows
                            // the server message as a short toast.
                            if (responseResult.getApi_code().equals("200")) {

                                if (saveUserInfo(responseResult)) {
                                    // Posts the App's UserInfo, not the raw response; this
                                    // fragment's own subscriber then calls showInfo.
                                    EventBus.getDefault().post(App.getApp().getUserInfo());
                                }
                            } else {
                                showToastShort("" + responseResult.getApi_msg());
                            }
                        } catch (Exception e) {
                            // A malformed body is logged and swallowed, and the flag below is
                            // still set.
                            LogDebug.e(e);
                        }
                        isUserInfoGet = true;
                        checkAllGet();
                    }
                });
    }

    private void initContributionList() {
        mContributionItems = new ArrayList<>();
        mContributionAdapter = new ContributionAdapter(getActivity(), mContributionItems);
        rv_contribution.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity(), AutoMeasureLinearLayoutManager.HORIZONTAL, false));
        rv_contribution.setAdapter(mContributionAdapter);
    }

    private void getContribution() {
        // Asks the person ranking for page 0, three entries, of type total, for the current user
        // id.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "3");
        params.add("id", App.getApp().getUserInfo().getUserid());
        params.add("type", "total");
        HttpUtils.getInstance()
                .interfaceapi("rankinglist/person?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        isContributionGet = true;
                        checkAllGet();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ContributionResponse>() {
                            }.getType();
                            ContributionResponse responseResult = gson.fromJson(result, type);
                            if (responseResult.getApi_code().equals("200")) {

                                ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();
                                // Clears before filling so a refresh replaces the row instead of
                                // appending; on a non-200 code the old items stay.
                                mContributionItems.clear();
                                if (!CommonUtil.isEmpty(items)) {
                                    int size = items.size();
                                    // Caps the row at three items even if the server returns more;
                                    // e.g. 5 items give 3, and 2 items give 2.
                                    size = size >= 3 ? 3 : size;
                                    for (int i = 0; i < size; i++) {
                                        mContributionItems.add(items.get(i));
                                    }
                                }

                                // Called on every 200 response, including an empty one, so an
                                // empty result blanks the row.
                                mContributionAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                        isContributionGet = true;
                        checkAllGet();
                    }
                });
    }

    // Finish the refresh header only after both requests have returned
    private void checkAllGet() {
        // The first load from afterOnCreate also passes through here. Resetting both flags makes
        // the next refresh wait for both requests again.
        if (isUserInfoGet && isContributionGet) {
            stopRefresh();
            isContributionGet = false;
            isUserInfoGet = false;
        }
    }

    /**
     * Message 0 finishes the pull header and message 1 redraws the profile. Built with the
     * no-argument constructor, it runs on the looper of the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pullView.headFinish();
                    break;
                case 1:
                    showInfo();
                    break;
            }
        }
    };

    private void showInfoHandler() {
        mHandler.sendEmptyMessage(1);
    }

    private void showInfo() {
        UserInfo userInfo = App.getApp().getUserInfo();
        // Loads the same avatar twice: once blurred with radius 5 as the header background, and
        // once as the 100 by 100 avatar below.
        Utils.showImageNoGifWithTransform(this, iv_avatarbg, NetConfig.getAvatar(userInfo), new BlurTransformation(getActivity(), 5));
        tv_cost.setText(userInfo.getTotalcost());
        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
        if (userInfo.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        // The number label depends on whether the user holds a lianghao number.
        if (userInfo.isLianghao()) {
            tv_numbertype.setText("靓号:");
        } else {
            tv_numbertype.setText("群星号:");
        }
        tv_number.setText(userInfo.getUserNumber());
        tv_nick.setText(userInfo.getNickName());
        // An empty summary shows a fixed Chinese placeholder instead of a blank line.
        if (CommonUtil.isEmpty(userInfo.getSummary())) {
            tv_sumary.setText("并没有个性签名");
        } else {
            tv_sumary.setText(userInfo.getSummary());
        }

        // Looks up the level picture and name by rank id in the local level table; with no match
        // the level block is made INVISIBLE, which keeps its space in the layout.
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
        if (levelTable == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            Utils.showImage(getContext(), iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }
        // The VIP end value is multiplied by 1000 to compare it with the current time in
        // milliseconds; e.g. 2000 becomes 2,000,000. The badge shows only when this is positive
        // and still in the future; zero or a past value hides it with GONE.
        long viptime = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (viptime > 0) {
            long current = CommonUtil.getCurrentMS();
            if (viptime - current > 0) {
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
        }else {
            iv_isvip.setVisibility(View.GONE);
        }


        tv_fannum.setText(String.valueOf(userInfo.getFannum()));
        tv_favnum.setText(String.valueOf(userInfo.getFavnum()));
        // The friend counter shows the sum of follows and fans; e.g. 4 follows and 3 fans display
        // 7.
        tv_friendnum.setText(String.valueOf(userInfo.getFavnum() + userInfo.getFannum()));
        tv_balance.setText(App.getApp().getUserInfo().getBalance());
    }

    private void stopRefresh() {
        // Goes through mHandler so headFinish runs on the handler's thread, whichever thread
        // delivered the HTTP callback.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Any UserInfo posted on the default bus, including the post in getUserInfo, redraws the whole
     * header on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        showInfo();
    }
}
