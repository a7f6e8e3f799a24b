/*
 * Lists VIP packages in a two-column grid and shows how many whole days of VIP the user has left.
 * afterOnCreate registers on EventBus, turns off the pull header and footer, and builds the empty
 * list and adapter. It then computes the remaining days and fetches "vip/list", whose data
 * replaces the contents of mVips shared with the adapter. Tapping an item opens VipBuyActivity
 * with that package. A UserInfo event recomputes the remaining days, and onDestroy undoes the
 * subscription.
 */
package com.brivania.app.module.found.shop.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.pojo.shop.vip.VipListResponse;
import com.brivania.app.pojo.shop.vip.VipListResponse.Vip;
import com.brivania.app.util.HttpUtils;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * vip列表
 */
public class VipListFragment extends BaseFragment {
	@Inject(R.id.rv_viplist)
	private RecyclerView rv_viplist;
	@Inject(R.id.tv_viptime)
	private TextView tv_viptime;
	@Inject(R.id.viptimeLL)
	private LinearLayout viptimeLL;
	@Inject(R.id.pullView)
	private PullLayout pullView;

	
	/**
	 * Backing list shared with mAdapter. It is cleared and refilled in place, never replaced, so
	 * the adapter keeps seeing the same list.
	 */
	private ArrayList<Vip> mVips;
	
	private Adapter mAdapter;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_viplist);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onSetListener() {

	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Pairs with the unregister in onDestroy; onUserInfoChanged gets events only while
		// registered.
		EventBus.getDefault().register(this);
		
		pullView.setDelayDist(150);//设置需要移动的距离,这里是真实距离。
		pullView.setStayTime(0);//设置移动需要停留多长的时间。千分之一秒。
		pullView.setNeedHeader(false);
		pullView.setNeedFooter(false);
		
		// Must run before queryVipList, because the response callback fills mVips and notifies
		// mAdapter.
		initVipList();
		
		chekVip();
		
		queryVipList();
	}
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initVipList(){
		mVips=new ArrayList<Vip>();
		mAdapter=new Adapter(getActivity(), mVips);
		rv_viplist.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 2));
		rv_viplist.setAdapter(mAdapter);
	}
	
	private void queryVipList(){
		HttpUtils.getInstance().interfaceapi("vip/list?").executeGet(new HttpUtils.HttpListener() {
			
			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					VipListResponse resp = gson.fromJson(string, VipListResponse.class);
					if (resp.getApi_code().equals("200")) {
						ArrayList<Vip> datas = resp.getData();
						// On code "200" the old items are cleared first, so null or empty data
						// leaves an empty grid. Other codes, parse errors and network failures
						// keep the current list untouched.
						mVips.clear();
						if(!CommonUtil.isEmpty(datas))
							mVips.addAll(datas);
						mAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
			}
			
			@Override
			public void onException(Throwable throwable) {
				
			}
		});
	}
	private void chekVip(){
		// getVip_util is in seconds and is turned into milliseconds to compare with the current
		// time. A value of 0 or less means no VIP and hides the row.
		long vip=App.getApp().getUserInfo().getVip_util()*1000L;//秒
		if(vip>0){
			long now=CommonUtil.getCurrentMS();
			long dif=vip-now;
			if(dif>0){
				viptimeLL.setVisibility(View.VISIBLE);
				// Whole days are truncated: 1.5 days left is 129,600,000 ms, and dividing by
				// 86,400,000 gives 1.
				int day=(int) (dif/(24*60*60*1000));
				tv_viptime.setText(String.valueOf(day));
			}else{
				viptimeLL.setVisibility(View.GONE);
			}
		}else{
			viptimeLL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the main thread because it changes view visibility.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoChanged(UserInfo info) {// 当用户信息发生改变时
		chekVip();
	}
	
	private class Adapter extends BaseAdapter<Holder, Vip> {

		public Adapter(Context context, ArrayList<Vip> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int position) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_viplist, parent, false);
		}

		@Override
		protected Holder createViewHolder(ViewGroup parent, View view, int pos) {
			return new Holder(view);
		}

		@Override
		protected void afterBindViewHolder(Holder holder, int position) {
			// Each item is set to half the screen width, matching the two-column layout manager.
			int width=CommonUtil.getDisplayMetrics(getContext()).widthPixels/2;
			holder.itemView.getLayoutParams().width = width;
			
			// Declared final so the click listener can capture this position's package.
			final Vip vip= getItem(position);
			holder.tv_price.setText(vip.getPrice());
			holder.tv_vip.setText(vip.getName());
			holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showVipBuyDialog(vip);
				}
			});
		}

	}
	private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
		@Inject(R.id.tv_price)
		public TextView tv_price;//价格
		@Inject(R.id.tv_vip)
		public TextView tv_vip;//vip名称
		@Inject(R.id.tv_unit)
		public TextView tv_unit;//余额单位名称
		public Holder(View itemView) {
			super(itemView);
		}
	}
	
	private void showVipBuyDialog(Vip vip){
		Intent intent=new Intent(getActivity(),VipBuyActivity.class);
		// Passes the package under the key "vip", which VipBuyActivity reads back with
		// getSerializableExtra.
		intent.putExtra("vip", vip);
		startActivity(intent);
	}
}
