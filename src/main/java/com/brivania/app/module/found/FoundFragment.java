/*
 * Hosts three tabs, dynamic, market and game, and shows their child fragments in one container
 * through the library FragmentManager. Picking a tab marks only that tab selected, shows the
 * publish button only on the dynamic tab, and creates that tab's fragment on first use. The
 * fragment also listens on the default EventBus. A step-1 SkipToVipBuyEvent or SkipToHorseBuyEvent
 * switches to the market tab and, 50 ms later through a Handler, reposts the same event type with
 * step 2.
 */
package com.brivania.app.module.found;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.entity.event.SkipToHorseBuyEvent;
import com.brivania.app.entity.event.SkipToVipBuyEvent;
import com.brivania.app.module.found.dynamic.DynamicListFragment;
import com.brivania.app.module.found.dynamic.PublishActivity;
import com.brivania.app.module.found.game.GameListFragment;
import com.brivania.app.module.found.shop.ShopFragment;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoundFragment extends BaseFragment {

    @Inject(R.id.tv_dynamic)
    private TextView tv_dynamic;

    @Inject(R.id.tv_market)
    private TextView tv_market;

    @Inject(R.id.tv_game)
    private TextView tv_game;

    @Inject(R.id.iv_publish)
    private ImageView iv_publish;

    /**
     * Set in afterOnCreate; the tab methods assume it is already present.
     */
    private FragmentManager mFragmentManager;
    /**
     * Each child fragment is built on its first selection and kept, so switching back reuses the
     * same instance.
     */
    private DynamicListFragment mDynamicListFragment;
    private ShopFragment mShopFragment;
    private GameListFragment mGameListFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_found);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_dynamic.setOnClickListener(this);
        tv_market.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        iv_publish.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The container must be set up first, because onDynamicSelected shows a child fragment
        // through it; the dynamic tab is the default.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        onDynamicSelected();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_game:
                onGameSelected();
                break;
            case R.id.tv_dynamic:
                onDynamicSelected();
                break;
            case R.id.tv_market:
                onMarketSelected();
                break;
            case R.id.iv_publish:
                startActivity(PublishActivity.class);
                break;
        }
    }

    private void onDynamicSelected() {
        tv_dynamic.setSelected(true);
        tv_market.setSelected(false);
        tv_game.setSelected(false);

        iv_publish.setVisibility(View.VISIBLE);

        if (mDynamicListFragment == null) {
            mDynamicListFragment = new DynamicListFragment();
        }
        mFragmentManager.showChildFragment(mDynamicListFragment);
    }

    private void onMarketSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(true);
        tv_game.setSelected(false);

        // Uses INVISIBLE rather than GONE on the other tabs, so the button keeps its layout space.
        iv_publish.setVisibility(View.INVISIBLE);

        if (mShopFragment == null)
            mShopFragment = new ShopFragment();
        mFragmentManager.showChildFragment(mShopFragment);
    }

    private void onGameSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(false);
        tv_game.setSelected(true);

        iv_publish.setVisibility(View.INVISIBLE);

        if (mGameListFragment == null) {
            mGameListFragment = new GameListFragment();
        }
        mFragmentManager.showChildFragment(mGameListFragment);
    }

    /**
     * Both messages repost with step 2, and the subscribers below act only on step 1, so the
     * repost does not trigger another switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EventBus.getDefault().post(new SkipToVipBuyEvent(2));
                    break;
                case 1:
                    EventBus.getDefault().post(new SkipToHorseBuyEvent(2));
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowVipBuy(SkipToVipBuyEvent event) {
        // Example: SkipToVipBuyEvent(1) shows the market tab, then a SkipToVipBuyEvent(2) is
        // posted 50 ms later; any other step is ignored here.
        if (event.getStep() == 1) {
            onMarketSelected();
            mHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowHorseBuy(SkipToHorseBuyEvent event) {
        // Same two-step flow as onCallToShowVipBuy, using message 1 and SkipToHorseBuyEvent.
        if (event.getStep() == 1) {
            onMarketSelected();
            mHandler.sendEmptyMessageDelayed(1, 50);
        }
    }

}
