/*
 * Shows three ranking lists (weekly, event and gift) as pages of a swipeable banner, with a row of
 * tabs above them. afterOnCreate builds the three fragments in a fixed order and attaches them
 * through an adapter. Tab clicks move the banner to page 0, 1 or 2, and the banner's page
 * callbacks style the tabs. The page indices used in onClick, changeTopTextSize and the show
 * methods must match that list order.
 */
package com.brivania.app.module.ranking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseFragmentAdapter;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.banner.ConvenientBanner;

/**
 * <pre>
 * 排行榜页面
 * </pre>
 */
public class RankListActivity extends BaseActivity {
	@Inject(R.id.weekRL)
	private RelativeLayout weekRL;
	@Inject(R.id.eventRL)
	private RelativeLayout eventRL;
	@Inject(R.id.giftRL)
	private RelativeLayout giftRL;
	@Inject(R.id.backRL)
	private RelativeLayout backRL;
	@Inject(R.id.cb_banner)
	private ConvenientBanner cb_banner;
	@Inject(R.id.topLine)
	private LinearLayout topLine;
	@Inject(R.id.tv_event)
	private TextView tv_event;
	@Inject(R.id.tv_week)
	private TextView tv_week;
	@Inject(R.id.tv_gift)
	private TextView tv_gift;
	private FragmentAdapter mFAdapter;
	private WeekListFragment mWeekFragment;
	private EventListFragment mEventFragment;
	private EventListFragment mGiftFragment;
	/**
	 * Fallback sizes only; afterOnCreate replaces both with dimension resources in pixels, which
	 * is why every setTextSize call uses COMPLEX_UNIT_PX.
	 */
	private float textSizeLarge = 18, textSizeNormal = 16;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_ranklist);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onSetListener() {
		eventRL.setOnClickListener(this);
		giftRL.setOnClickListener(this);
		weekRL.setOnClickListener(this);
		backRL.setOnClickListener(this);
		cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Page plus fraction, so halfway from page 0 to page 1 gives 0.5.
				float offset = position + positionOffset;
				// One tab-to-tab distance, from the event and week labels, is multiplied by the
				// offset, so the underline moves the same amount for every page step.
				topLine.setTranslationX(CommonUtil.getViewDistX(tv_event, tv_week) * offset);
				// The underline widens by half its width per page: 1.0 on page 0, 1.5 on page 1
				// and 2.0 on page 2.
				topLine.setScaleX(1 + 0.5f * offset);
			}

			@Override
			public void onPageSelected(int index) {
				changeTopTextSize(index);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weekRL:
			showWeekFragment();
			break;
		case R.id.eventRL:
			showEventFragment();
			break;
		case R.id.giftRL:
			showGiftFragment();
			break;
		case R.id.backRL:
			finish();
			break;
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		mWeekFragment = new WeekListFragment();
		// The event and gift pages differ only by this argument: 1 for events and 0 for gifts.
		mEventFragment = new EventListFragment(1);
		mGiftFragment = new EventListFragment(0);
		ArrayList<BaseFragment> list = new ArrayList<BaseFragment>();
		list.add(mWeekFragment);
		list.add(mEventFragment);
		list.add(mGiftFragment);
		mFAdapter = new FragmentAdapter(this, getSupportFragmentManager(), list);
		cb_banner.setAdapter(mFAdapter);
		// A limit of 3 keeps all three pages alive, so swiping between them does not rebuild the
		// fragments.
		cb_banner.getViewPager().setOffscreenPageLimit(3);
		// Read the sizes before the first page change, so the tabs are restyled in pixels.
		textSizeNormal = getResources().getDimension(R.dimen.main_live_top_text_nomal);
		textSizeLarge = getResources().getDimension(R.dimen.main_live_top_text_large);
		// Starts on the weekly page, which is index 0.
		showWeekFragment();
	}

	private class FragmentAdapter extends BaseFragmentAdapter<BaseFragment> {

		public FragmentAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> list) {
			super(context, fm, list);
		}

	}

	/**
	 * Resets all three tabs to normal size, then enlarges only the selected one. An index outside
	 * 0 to 2 leaves every tab normal.
	 */
	private void changeTopTextSize(int index) {
		tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
		tv_event.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
		tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
		switch (index) {
		case 0:
			tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
			break;
		case 1:
			tv_event.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
			break;
		case 2:
			tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
			break;
		}
	}

	private void showWeekFragment() {
		if (mWeekFragment == null) {
			mWeekFragment = new WeekListFragment();
		}
		// The page switch goes through the banner; the fragment shown is the one the adapter
		// received in afterOnCreate.
		cb_banner.setCurrentItem(0);
	}

	private void showEventFragment() {
		if (mEventFragment == null) {
			mEventFragment = new EventListFragment(1);
		}
		cb_banner.setCurrentItem(1);
	}

	private void showGiftFragment() {
		if (mGiftFragment == null) {
			mGiftFragment = new EventListFragment(0);
		}
		cb_banner.setCurrentItem(2);
	}
}
