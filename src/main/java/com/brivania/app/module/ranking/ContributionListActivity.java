/*
 * Shows a contribution ranking as three RankListFragment pages in a ConvenientBanner, with type 0
 * for the day, 1 for the month and 2 for the total. The pages change by swiping or by tapping the
 * three tabs. The user id arrives in the "userinfo" extra and is copied into each page's arguments
 * when the pages are built. A later intent pushes a new id into the existing pages through
 * notifyUser. A half-circle indicator image follows the scroll position under the tabs.
 */
package com.brivania.app.module.ranking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseFragmentAdapter;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.banner.ConvenientBanner;

/**
 * 贡献榜
 */

public class ContributionListActivity extends BaseActivity {

	@Inject(R.id.cb_banner) private ConvenientBanner cb_banner;
	@Inject(R.id.iv_back) private ImageView iv_back;
	@Inject(R.id.tv_title) private TextView tv_title;
	@Inject(R.id.iv_banyuan) private ImageView iv_banyuan;
	@Inject(R.id.tv_day) private TextView tv_day;
	private RankListFragment mDayFragment;
	@Inject(R.id.tv_month) private TextView tv_month;
	private RankListFragment mMonthFragment;
	@Inject(R.id.tv_total) private TextView tv_total;
	private RankListFragment mTotalFragment;
	private String mUserId;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_contributionlist);
	}

	@Override
	protected void initViews() {
		// The title is the configured point name read from preferences, followed by a fixed
		// suffix.
		tv_title.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_total.setOnClickListener(this);
		cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// op is the fractional page position, so the indicator rests at 0 on page 1
				// (month) and at minus or plus one tab gap on pages 0 and 2. Halfway from page 0
				// to 1 (op 0.5), it sits half a gap left.
				float op = position + positionOffset;
				// 设置半圆位置
				iv_banyuan.setTranslationX((op - 1) * CommonUtil.getViewDistX(tv_month, tv_day));
				// 设置半圆大小
				iv_banyuan.setPivotY(iv_banyuan.getHeight());
				// Scaling from the bottom edge gives |0.5 - offset| * 2, which is 1 at offset 0, 0
				// at offset 0.5 and 1 at offset 1, so the half circle sinks and regrows during
				// each swipe.
				iv_banyuan.setScaleY(Math.abs(0.5f - positionOffset) * 2);
			}

			@Override
			public void onPageSelected(int position) {}

			@Override
			public void onPageScrollStateChanged(int state) {}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_day:
			// Tab indexes match the fragment list order built in afterOnCreate: day 0, month 1,
			// total 2.
			cb_banner.setCurrentItem(0);
			break;
		case R.id.tv_month:
			cb_banner.setCurrentItem(1);
			break;
		case R.id.tv_total:
			cb_banner.setCurrentItem(2);
			break;
		}
	}

	@Override
	protected void onGetIntent(Intent intent) {
		mUserId = intent.getStringExtra("userinfo");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mUserId = intent.getStringExtra("userinfo");
		// This relies on afterOnCreate having already built all three fragments.
		mDayFragment.notifyUser(mUserId);
		mMonthFragment.notifyUser(mUserId);
		mTotalFragment.notifyUser(mUserId);
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Each page gets whatever mUserId holds at this point, read from the intent in
		// onGetIntent.
		mDayFragment = new RankListFragment();
		Bundle daybundle = new Bundle();
		daybundle.putInt("type", 0);
		daybundle.putString("userinfo", mUserId);
		mDayFragment.setArguments(daybundle);
		// 本月
		mMonthFragment = new RankListFragment();
		Bundle monthbundle = new Bundle();
		monthbundle.putInt("type", 1);
		monthbundle.putString("userinfo", mUserId);
		mMonthFragment.setArguments(monthbundle);
		// 累计
		mTotalFragment = new RankListFragment();
		Bundle totalbundle = new Bundle();
		totalbundle.putInt("type", 2);
		totalbundle.putString("userinfo", mUserId);
		mTotalFragment.setArguments(totalbundle);
		ArrayList<RankListFragment> fragments = new ArrayList<RankListFragment>();
		fragments.add(mDayFragment);
		fragments.add(mMonthFragment);
		fragments.add(mTotalFragment);
		Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
		cb_banner.setAdapter(adapter);
		// 默认显示本月，并预加载全部页面
		cb_banner.setCurrentItem(1);
		// Starting on page 1 matches the indicator's zero translation, since op - 1 is 0 there.
		cb_banner.getViewPager().setOffscreenPageLimit(3);
	}

	// 适配器
	private class Adapter extends BaseFragmentAdapter<RankListFragment> {

		/**
		 * The fixed list of three pages goes to BaseFragmentAdapter unchanged, so page order is
		 * list order.
		 */
		public Adapter(Context context, FragmentManager fm, ArrayList<RankListFragment> list) {
			super(context, fm, list);
		}

	}

}
