package com.brivania.app.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.db.chat.ConversationTable;
import com.brivania.app.db.chat.ConversationTableManager;
import com.brivania.app.db.city.CityAllTable;
import com.brivania.app.db.city.CityAllTableManager;
import com.brivania.app.db.city.CityTable;
import com.brivania.app.db.city.CityTableManager;
import com.brivania.app.db.city.ProvinceTable;
import com.brivania.app.db.city.ProvinceTableManager;
import com.brivania.app.entity.event.CalculationUnreadEvent;
import com.brivania.app.entity.event.SkipToHorseBuyEvent;
import com.brivania.app.entity.event.SkipToLiveEvent;
import com.brivania.app.entity.event.SkipToVipBuyEvent;
import com.brivania.app.module.found.FoundFragment;
import com.brivania.app.module.found.dynamic.PublishActivity;
import com.brivania.app.module.found.shop.lianghao.LianghaoBuyActivity;
import com.brivania.app.module.found.shop.vip.VipBuyActivity;
import com.brivania.app.module.found.shop.zuojia.ZuojiaBuyActivity;
import com.brivania.app.module.live.hot.HotFragment;
import com.brivania.app.module.live.news.NewFragment;
import com.brivania.app.module.message.MessageFragment;
import com.brivania.app.module.message.XmppService;
import com.brivania.app.module.personal.PersonalFragment;
import com.brivania.app.module.ranking.RankListActivity;
import com.brivania.app.module.room.PlayLiveActivity;
import com.brivania.app.module.user.SearchActivity;
import com.brivania.app.pojo.city.CityListResponse;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.widget.dialog.MainPlusDialog;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

/**
 * The main screen: the live tab (hot and new lists), found, messages with the unread badge and
 * personal, the "+" sheet, and the entries to search and the rankings.
 */
public class MainActivity extends BaseActivity {
    @Inject(R.id.titleLL)
    private LinearLayout titleLL;
    @Inject(R.id.tv_search)
    private TextView tv_search;
    @Inject(R.id.tv_hot)
    private TextView tv_hot;
    @Inject(R.id.tv_new)
    private TextView tv_new;
    @Inject(R.id.tv_rank)
    private TextView tv_rank;
    @Inject(R.id.tv_live)
    private TextView tv_live;
    @Inject(R.id.tv_found)
    private TextView tv_found;
    @Inject(R.id.tv_plus)
    private TextView tv_plus;
    @Inject(R.id.tv_message)
    private TextView tv_message;
    @Inject(R.id.tv_unread)
    private TextView tv_unread;
    @Inject(R.id.tv_personal)
    private TextView tv_personal;

    private FragmentManager mFragmentManager;
    private HotFragment mHotFragment = new HotFragment();
    private NewFragment mNewFragment = new NewFragment();
    private FoundFragment mFoundFragment = new FoundFragment();
    private MessageFragment mMessageFragment = new MessageFragment();
    private PersonalFragment mPersonalFragment = new PersonalFragment();
    private boolean isHotShown = true;
    private MainPlusDialog mPlusDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        mFragmentManager = initFragmentManager(R.id.framelayout);
    }

    @Override
    protected void onSetListener() {
        tv_search.setOnClickListener(this);
        tv_hot.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        tv_rank.setOnClickListener(this);
        tv_live.setOnClickListener(this);
        tv_found.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        tv_message.setOnClickListener(this);
        tv_personal.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        showLive(true);
        startService(new Intent(this, XmppService.class));
        fillRegionTables();
        onCalculationUnread(null);
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        callToCalculationUnread();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                startActivity(SearchActivity.class);
                break;
            case R.id.tv_rank:
                startActivity(RankListActivity.class);
                break;
            case R.id.tv_hot:
                showLive(true);
                break;
            case R.id.tv_new:
                showLive(false);
                break;
            case R.id.tv_live:
                showLive(isHotShown);
                break;
            case R.id.tv_found:
                showTab(tv_found, mFoundFragment);
                break;
            case R.id.tv_message:
                showTab(tv_message, mMessageFragment);
                break;
            case R.id.tv_personal:
                showTab(tv_personal, mPersonalFragment);
                break;
            case R.id.tv_plus:
                showPlusDialog();
                break;
        }
    }

    private void showLive(boolean hot) {
        isHotShown = hot;
        tv_hot.setSelected(hot);
        tv_new.setSelected(!hot);
        showTab(tv_live, hot ? mHotFragment : mNewFragment);
    }

    private void showTab(TextView tab, android.support.v4.app.Fragment fragment) {
        for (TextView t : new TextView[]{tv_live, tv_found, tv_message, tv_personal}) {
            t.setSelected(t == tab);
        }
        titleLL.setVisibility(tab == tv_live ? View.VISIBLE : View.GONE);
        mFragmentManager.showFragment(fragment);
    }

    private void showPlusDialog() {
        if (mPlusDialog == null) {
            mPlusDialog = new MainPlusDialog(this);
            mPlusDialog.setListener(new MainPlusDialog.Listener() {
                @Override
                public void onTakePicSelected() {
                    startActivity(PublishActivity.class);
                }

                @Override
                public void onPlayLiveSelected() {
                    Intent intent = new Intent(MainActivity.this, PlayLiveActivity.class);
                    intent.putExtra("roomnumber", App.getApp().getUserInfo().getUserNumber());
                    startActivity(intent);
                }
            });
        }
        mPlusDialog.show();
    }

    /**
     * The message tab's badge: the unread messages of every conversation of this user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalculationUnread(CalculationUnreadEvent event) {
        long unread = 0;
        List<ConversationTable> tables = ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        if (!CommonUtil.isEmpty(tables)) {
            for (ConversationTable table : tables) {
                unread += table.getUnreadcount();
            }
        }
        tv_unread.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
        tv_unread.setText(String.valueOf(unread));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowVipBuy(SkipToVipBuyEvent event) {
        if (event.getStep() == 0) {
            showTab(tv_found, mFoundFragment);
            getSupportFragmentManager().executePendingTransactions(); // the found tab hears step 1 only once created
            EventBus.getDefault().post(new SkipToVipBuyEvent(1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowHorseBuy(SkipToHorseBuyEvent event) {
        if (event.getStep() == 0) {
            showTab(tv_found, mFoundFragment);
            getSupportFragmentManager().executePendingTransactions(); // the found tab hears step 1 only once created
            EventBus.getDefault().post(new SkipToHorseBuyEvent(1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowLive(SkipToLiveEvent event) {
        if (event.getStep() == 0) {
            showLive(true);
        }
    }

    /**
     * A purchase in the shop charged the user: the screens redraw from the fresh detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBought(VipBuyActivity.BuyResult result) {
        getUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZuojiaBought(ZuojiaBuyActivity.BuyResult result) {
        getUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLianghaoBought(LianghaoBuyActivity.BuyResult result) {
        getUserInfo();
    }

    /**
     * The signed-in user's detail (number, balance, VIP time...) for the screens that read UserInfo,
     * such as the shop's recipient number.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    UserDetailResponse response = new Gson().fromJson(result, UserDetailResponse.class);
                    if (response.getApi_code().equals("200") && saveUserInfo(response)) {
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * The province and city tables that the pickers read are filled once from the server's
     * region list: provinces have region_type 1, cities 2 with the province as parent.
     */
    private void fillRegionTables() {
        if (CityAllTableManager.getInstance().isExit()) {
            return;
        }
        HttpUtils.getInstance().interfaceapi("region/cities?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    CityListResponse response = new Gson().fromJson(result, CityListResponse.class);
                    if (!response.getApi_code().equals("200") || CommonUtil.isEmpty(response.getData())) {
                        return;
                    }
                    for (CityListResponse.City city : response.getData()) {
                        if ("1".equals(city.getRegion_type())) {
                            ProvinceTableManager.getInstance().insert(new ProvinceTable(city));
                        } else {
                            CityTableManager.getInstance().insert(new CityTable(city));
                            CityAllTableManager.getInstance().insert(new CityAllTable(city));
                        }
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }
}
