/*
 * Shows the horse list as a three-column grid grouped by type. afterOnCreate turns off the pull
 * layout's header and footer, builds the grid around the shared mHorses list, then requests
 * horse/list. The success handler parses the JSON with Gson, flattens the groups through fix into
 * mHorses and tells the adapter to refresh. fix puts a hidden marker item before each group. The
 * span lookup widens that marker to a full row, and the adapter draws group titles coloured by the
 * group index. Tapping a tile opens ZuojiaBuyActivity with that item.
 */
package com.brivania.app.module.found.shop.zuojia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseGroupAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.pojo.shop.zuojia.HorseListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.RecyclerView;

public class ZuojiaListFragment extends BaseFragment {

	@Inject(R.id.pullView)
	private PullLayout pullView;
	@Inject(R.id.rv_zuojia)
	private RecyclerView rv_zuojia;

	private TestGroupAdapter mTestGroupAdapter;
	/**
	 * The span lookup reads this list by position, and it is also the list given to the adapter;
	 * the success handler refills it with clear and addAll. Each entry is either a group marker
	 * (inVisible true) or a horse.
	 */
	private ArrayList<HorseListResponse.HorseItem> mHorses;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_zuojialist);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void onSetListener() {
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// With header, footer and auto-footer all off, there is no pull-to-refresh or load-more
		// here; the list is loaded once, from afterOnCreate.
		pullView.setStayTime(0);
		pullView.setDelayDist(150.0F);
		pullView.setNeedHeader(false);
		pullView.setNeedFooter(false);
		pullView.setNeedAutoFooter(false);

		// initList must run before queryAllHorse, because the response handler writes into mHorses
		// and calls mTestGroupAdapter, and both are created there.
		initList();

		queryAllHorse();
	}

	private void initList()
	{
		mHorses = new ArrayList<HorseListResponse.HorseItem>();
		mTestGroupAdapter = new TestGroupAdapter(getActivity(), mHorses);
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Markers inserted by fix take all 3 spans, so each group starts on a new row; a
				// horse takes 1 span, so three horses fill a row.
				return mHorses.get(position).isInVisible() ? 3 : 1;
			}
		});

		rv_zuojia.setLayoutManager(layoutManager);
		rv_zuojia.setAdapter(mTestGroupAdapter);
	}

	/*查询所有坐骑 horse/list*/
	private void queryAllHorse() {
		// The progress indicator is dismissed on the exception path and after the success handler,
		// whatever the parse outcome.
		showBbProgress();
		HttpUtils.getInstance().interfaceapi("horse/list?").executeGet(new HttpUtils.HttpListener() {
			@Override
			public void onException(Throwable e) {
				dismissBbProgress();
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					TypeToken<HorseListResponse> typeToken = new TypeToken<HorseListResponse>() {
					};
					Type type = typeToken.getType();
					Gson gson = new Gson();
					HorseListResponse responseResult = gson.fromJson(string, type);
					// Any code other than "200" leaves the shown list as it was; a "200" whose
					// data CommonUtil.isEmpty reports as empty clears the grid.
					if (responseResult.getApi_code().equals("200")) {

						final ArrayList<HorseListResponse.HorseGroup> datas = responseResult.getData();

						mHorses.clear();

						if (!CommonUtil.isEmpty(datas)) {
							mHorses.addAll(fix(datas));
						}

						mTestGroupAdapter.notifyDataSetChangedHandler();

					}
				} catch (Exception e) {
					// Parse errors, including a response without api_code, are only logged; the
					// progress indicator is still dismissed below.
					LogDebug.e(e);
				}
				dismissBbProgress();
			}
		});
	}


	//得到正确序列的数据
	private ArrayList<HorseListResponse.HorseItem> fix(ArrayList<HorseListResponse.HorseGroup> datas) {
		// Worked example: group A with 4 horses and group B with 2 give [markerA, A0, A1, A2, A3,
		// markerB, B0, B1]. Of these, markerA, A0, A3, markerB and B0 get isfirstcolumn true.
		// Group A items get P_position 0 and group B items get 1. A group with no horses adds
		// nothing to the list but still advances p.
		ArrayList<HorseListResponse.HorseItem> ret = new ArrayList();
		int p = 0;
		for (HorseListResponse.HorseGroup data : datas) {
			ArrayList<HorseListResponse.HorseItem> temp = data.getHorses();
			int size = temp.size();
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					HorseListResponse.HorseItem item = new HorseListResponse.HorseItem();
					item.setType(data.getType());
					item.setTypeid(data.getId());
					item.setTypename(data.getName());
					// The marker copies only the group's type, id and name. inVisible makes it
					// span a full row and bind with zero height, and isfirstcolumn makes
					// showHeader report a title at its position.
					item.setInVisible(true);
					item.setIsfirstcolumn(true);
					item.setP_position(p);
					ret.add(item);
				}

				// Horses from the response are updated in place with their group's fields, so each
				// one carries the group id that getHeaderString returns.
				HorseListResponse.HorseItem seminfo = temp.get(i);
				seminfo.setType(data.getType());
				seminfo.setTypeid(data.getId());
				seminfo.setTypename(data.getName());
				seminfo.setInVisible(false);
				// i counts horses within the group, and the marker before horse 0 fills a whole
				// row, so i % 3 == 0 marks the horse that opens each row of the group.
				if (i % 3 == 0) {
					seminfo.setIsfirstcolumn(true);
				} else {
					seminfo.setIsfirstcolumn(false);
				}
				seminfo.setP_position(p);

				ret.add(seminfo);

			}
			// 分组序号，用于选择分组标题的背景
			p += 1;

		}
		return ret;
	}

	/**
	 * Group adapter over the flattened list: markers are drawn as title headers and horses as
	 * tiles.
	 */
	private class TestGroupAdapter extends BaseGroupAdapter<HorseGroupHeadHolder, HorseHolder, HorseListResponse.HorseItem> {

		private boolean isvip = false;

		public TestGroupAdapter(Context context, ArrayList<HorseListResponse.HorseItem> items) {
			super(context, items);

			long vip_util = App.getApp().getUserInfo().getVip_util();
			if (vip_util > 0) {

				long current = CommonUtil.getCurrentMS() / 1000;

				if (current < vip_util) {
					isvip = true;
				}
			}

		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			View holder = LayoutInflater.from(getContext()).inflate(R.layout.item_horselist, parent, false);
			return holder;
		}

		@Override
		public View createGroupItemView(ViewGroup parent, int viewType) {
			View holder = LayoutInflater.from(getContext()).inflate(R.layout.item_horse_group, parent, false);
			return holder;
		}

		@Override
		protected HorseGroupHeadHolder createGroupHolder(ViewGroup parent, View view, int viewType) {
			return new HorseGroupHeadHolder(view);
		}

		@Override
		protected HorseHolder createViewHolder(ViewGroup parent, View view, int viewType) {
			return new HorseHolder(view);
		}

		@Override
		protected void afterBindViewHolder(HorseHolder holder, final int position) {
			// The tile side is a third of the screen width in pixels, for example 1080 / 3 = 360,
			// used for both width and height to make square tiles.
			int width = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
			HorseListResponse.HorseItem item = getItem(position);

			if (item.isInVisible()) {
				// A marker keeps its full-width row but gets zero height, so it takes no visible
				// space among the tiles.
				holder.itemView.getLayoutParams().height = 0;
			} else {
				holder.itemView.getLayoutParams().width = width;
				holder.itemView.getLayoutParams().height = width;

				Utils.showImage(getContext(), holder.iv_car, 150, 150, NetConfig.getImageUrl(item.getImages()));
				holder.tv_name.setText(item.getName());

				holder.tv_price.setText(String.valueOf(item.getPrice()));
				holder.tv_unit.setText(item.getAging_unit());
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBuyDialog(getItem(position));
				}
			});

		}

		@Override
		public void onBindHeaderViewHolder(HorseGroupHeadHolder holder, int position) {
			HorseListResponse.HorseItem item = getItem(position);
			holder.tv_type.setText(item.getTypename());

			// The group index cycles through four title backgrounds: P_position 0 green, 1 red, 2
			// orange, 3 blue, then 4 green again.
			if (item.getP_position() % 4 == 0) {
				holder.tv_type.setBackgroundResource(R.drawable.green_horselist_bg);
			} else if (item.getP_position() % 4 == 1) {
				holder.tv_type.setBackgroundResource(R.drawable.red_horselist_bg);
			} else if (item.getP_position() % 4 == 2) {
				holder.tv_type.setBackgroundResource(R.drawable.ora_horselist_bg);
			} else if (item.getP_position() % 4 == 3) {
				holder.tv_type.setBackgroundResource(R.drawable.blue_horselist_bg);
			}
		}

		@Override
		public long getHeaderId(int position) {
			return super.getHeaderId(position);
		}

		@Override
		public boolean showHeader(int position) {
			// True for markers and for each horse that opens a row, as set in fix.
			return getItem(position).isfirstcolumn();
		}

		@Override
		public String getHeaderString(int position) {
			// Every item of a group, marker included, has the same typeid, so this string stays
			// the same across the group.
			return getItem(position).getTypeid();
		}
	}

	private class HorseGroupHeadHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
		@Inject(R.id.tv_type)
		public TextView tv_type;

		public HorseGroupHeadHolder(View itemView) {
			super(itemView);
		}
	}

	private class HorseHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
		@Inject(R.id.iv_car)
		private ImageView iv_car;
		@Inject(R.id.tv_name)
		private TextView tv_name;
		@Inject(R.id.tv_price)
		private TextView tv_price;
		@Inject(R.id.tv_unit)
		private TextView tv_unit;

		public HorseHolder(View itemView) {
			super(itemView);
		}

	}


	private void showBuyDialog(HorseListResponse.HorseItem item) {
		Intent intent = new Intent(getActivity(), ZuojiaBuyActivity.class);
		// The HorseItem goes into the intent under the key "horse", which putExtra accepts only
		// for a Parcelable or Serializable object.
		intent.putExtra("horse", item);
		startActivity(intent);
	}



}
