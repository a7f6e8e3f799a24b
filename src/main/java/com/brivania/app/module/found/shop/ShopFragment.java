/*
 * Hosts three list pages in a ConvenientBanner pager, with one tab TextView per page, and keeps
 * tabs and pages in step both ways. A tab click moves the pager through the selecte* methods, and
 * a page change marks exactly one tab selected through the onSelected* methods. Page order is
 * fixed at creation: 0 zuojia, 1 lianghao, 2 VIP. The fragment is registered on the default
 * EventBus from onCreate to onDestroy, and buy events carrying step 2 jump to the VIP or zuojia
 * page.
 */
package com.brivania.app.module.found.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseFragmentAdapter;
import com.brivania.app.entity.event.SkipToHorseBuyEvent;
import com.brivania.app.entity.event.SkipToVipBuyEvent;
import com.brivania.app.module.found.shop.lianghao.LianghaoListFragment;
import com.brivania.app.module.found.shop.vip.VipListFragment;
import com.brivania.app.module.found.shop.zuojia.ZuojiaListFragment;

import java.util.ArrayList;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.banner.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopFragment extends BaseFragment {

	@Inject(R.id.tv_zuojia)
	private TextView tv_zuojia;
	@Inject(R.id.tv_lianghao)
	private TextView tv_lianghao;
	@Inject(R.id.tv_vip)
	private TextView tv_vip;

	@Inject(R.id.cb_shop)
	private ConvenientBanner cb_shop;

	/**
	 * The order these are added in afterOnCreate fixes the page indexes used by selecte* and
	 * onPageSelected.
	 */
	private ZuojiaListFragment mZuojiaListFragment;
	private LianghaoListFragment mLianghaoListFragment;
	private VipListFragment mVipListFragment;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_shop);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onSetListener() {
		// The fragment itself handles clicks; onClick dispatches on the view id.
		tv_zuojia.setOnClickListener(this);
		tv_lianghao.setOnClickListener(this);
		tv_vip.setOnClickListener(this);
		cb_shop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					onSelectedZuojia();
				} else if (position == 1) {
					onSelectedLianghao();
				} else {
					onSelectedVIP();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_zuojia:
			selecteZuojia();
			break;

		case R.id.tv_lianghao:
			selecteLianghao();
			break;

		case R.id.tv_vip:
			selecteVIP();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered for the fragment's whole lifetime, not only while its view is shown;
		// onDestroy undoes it.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		mZuojiaListFragment = new ZuojiaListFragment();
		mLianghaoListFragment = new LianghaoListFragment();
		mVipListFragment = new VipListFragment();
		fragments.add(mZuojiaListFragment);
		fragments.add(mLianghaoListFragment);
		fragments.add(mVipListFragment);

		// Child fragment manager, because the pages are nested inside this fragment.
		Adapter adapter = new Adapter(getActivity(), getChildFragmentManager(), fragments);
		cb_shop.setAdapter(adapter);
		// A limit of 3 keeps all three pages alive, so switching tabs does not recreate their
		// fragments.
		cb_shop.getViewPager().setOffscreenPageLimit(3);

		selecteZuojia();
		// The tab highlight is set directly here instead of relying on a page-change callback for
		// the initial page.
		onSelectedZuojia();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Each onSelected* method leaves exactly one of the three tabs selected.
	 */
	private void onSelectedZuojia() {
		tv_zuojia.setSelected(true);
		tv_lianghao.setSelected(false);
		tv_vip.setSelected(false);
	}

	private void onSelectedLianghao() {
		tv_zuojia.setSelected(false);
		tv_lianghao.setSelected(true);
		tv_vip.setSelected(false);
	}

	private void onSelectedVIP() {
		tv_zuojia.setSelected(false);
		tv_lianghao.setSelected(false);
		tv_vip.setSelected(true);
	}

	private class Adapter extends BaseFragmentAdapter<BaseFragment> {
		public Adapter(Context Context, FragmentManager fm, ArrayList<BaseFragment> fragments) {
			super(Context, fm, fragments);
		}
	}

	/**
	 * The selecte* methods only move the pager; the tab highlight follows through onPageSelected.
	 */
	private void selecteZuojia() {
		cb_shop.setCurrentItem(0);
	}

	private void selecteLianghao() {
		
		cb_shop.setCurrentItem(1);
	}

	private void selecteVIP() {
		cb_shop.setCurrentItem(2);
	}

	/**
	 * Delivered on the main thread because it changes the pager. Only step 2 acts; other steps are
	 * ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCallToShowVipBuy(SkipToVipBuyEvent event) {
		if (event.getStep() == 2) {
			selecteVIP();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCallToShowHorseBuy(SkipToHorseBuyEvent event) {
		// A horse-buy event maps to the zuojia page at index 0.
		if (event.getStep() == 2) {
			selecteZuojia();
		}
	}
}
