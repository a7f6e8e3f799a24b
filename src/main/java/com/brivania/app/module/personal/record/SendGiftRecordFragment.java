/*
 * Shows the signed-in user's sent-gift history as a paged list with pull-to-refresh and
 * pull-to-load-more. afterOnCreate builds the list and runs a first query. Before each later
 * query, the pull listener sets pageNo and currentMode, and the response handler then either
 * replaces or appends to mRecords depending on that mode. currentMode is shared state that the
 * response callback and mHandler read later to decide whether to close the progress, the header or
 * the footer, so it must be set before queryChargeRecord is called. Updates to the pull view and
 * the bullet count go through mHandler.
 */
package com.brivania.app.module.personal.record;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.pojo.personal.SendGiftRecordResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

@SuppressWarnings("unchecked")
public class SendGiftRecordFragment extends BaseFragment {

	@Inject(R.id.pullView)
	private PullLayout pullView;
	@Inject(R.id.tv_flymsg)
	private TextView tv_flymsg;
	@Inject(R.id.rv_record)
	private RecyclerView rv_record;
	

	/**
	 * These modes tell the response handler how to treat results: the initial query and a refresh
	 * replace the list, and load-more appends to it.
	 */
	private static final int MODE_REFRESH = 0x000;
	private static final int MODE_LOADMORE = 0x001;
	private static final int MODE_QUERY = 0x002;

	/**
	 * This is the backing list shared with mRecordAdapter; it is cleared and refilled in place so
	 * the adapter keeps the same reference.
	 */
	private ArrayList<SendGiftRecordResponse.Item> mRecords;
	private Adapter mRecordAdapter;

	/**
	 * pageNo is zero-based. pageNum is the page size sent as "num" and is also the divisor used to
	 * detect a short last page.
	 */
	private int pageNo = 0, pageNum = 15;
	/**
	 * Starts as MODE_QUERY, so the first load from afterOnCreate ends with dismissBbProgress
	 * instead of finishing a pull gesture.
	 */
	private int currentMode = MODE_QUERY;


	private class Adapter extends BaseAdapter<Holder, SendGiftRecordResponse.Item> {
		public Adapter(Context context, ArrayList<SendGiftRecordResponse.Item> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_sendgiftrecord, parent, false);
		}

		@Override
		protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new Holder(itemView);
		}

		@Override
		protected void afterBindViewHolder(Holder holder, int position) {
			SendGiftRecordResponse.Item item = getItem(position);
			//设置资料
			holder.tv_time.setText(CommonUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
			// The avatar comes from the current user's info, so it is the same on every row.
			Utils.showImage(getContext(), holder.iv_avatar,100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
			Utils.showImage(getContext(), holder.iv_what,150, 150, NetConfig.getImageUrl(item.getItem().getIcon()));
			holder.tv_what.setText(item.getItem().getName());
			holder.tv_who.setText(item.getReceiver().getNickname());
		}
	}

	private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
		@Inject(R.id.tv_time)
		public TextView tv_time;
		@Inject(R.id.iv_avatar)
		public XfermodeImageView iv_avatar;
		@Inject(R.id.iv_what)
		public ImageView iv_what;
		@Inject(R.id.tv_count)
		public TextView tv_count;
		@Inject(R.id.tv_what)
		public TextView tv_what;
		@Inject(R.id.tv_who)
		public TextView tv_who;

		public Holder(View itemView) {
			super(itemView);
		}
	}
	

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_sendgiftrecord);
	}

	@Override
	protected void initViews() {

	}
	@Override
	protected void onSetListener() {
		pullView.setPullListener(new PullLayout.PullListener() {
			@Override
			public void onHeading(PullLayout pullToRefreshLayout) {
				pageNo = 0;
				currentMode = MODE_REFRESH;
				queryChargeRecord();
			}

			@Override
			public void onFooting(PullLayout pullToRefreshLayout) {
				// The next page index is derived from how many records are loaded: with 30 records
				// and pageNum 15, pageNo becomes 2, the third page.
				pageNo = mRecords.size() / pageNum;
				currentMode = MODE_LOADMORE;
				queryChargeRecord();
			}
		});
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		pullView.setDelayDist(150);
		initList();
		queryChargeRecord();
	}

	/**
	 * 初始化送礼记录列表
	 */
	private void initList() {
		mRecords = new ArrayList<>();
		mRecordAdapter = new Adapter(getActivity(), mRecords);
		rv_record.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity()));
		rv_record.setAdapter(mRecordAdapter);
		rv_record.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
	}
	/**
	 * 查询送礼记录
	 */
	private void queryChargeRecord() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("page", String.valueOf(pageNo));
		params.add("num", String.valueOf(pageNum));
		HttpUtils.getInstance().interfaceapi("user/gift/send/list?").params(params).executeGet(new HttpUtils.HttpListener() {
			@Override
			public void onException(Throwable e) {
				if (currentMode == MODE_QUERY)
					dismissBbProgress();
				else
					stopRefreshOrLoad();
				// A count of zero, or one that is not a multiple of pageNum, means the last page
				// came back short, so load-more is turned off. For example, 22 records gives 22 %
				// 15 = 7 and disables the footer, while 30 keeps it on.
				if((mRecords.size() % pageNum != 0) || mRecords.size() == 0){
					pullView.setCanPullFoot(false);
				}else{
					pullView.setCanPullFoot(true);

				}
			}

			@Override
			public void onHttpSuccess(String response) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<SendGiftRecordResponse>() {
					}.getType();
					SendGiftRecordResponse responseResult = gson.fromJson(response, type);
					if (responseResult.getApi_code().equals("200")) {
						ArrayList<SendGiftRecordResponse.Item> records = responseResult.getItems();
						int flymsgcount = responseResult.getBullet_count();
						showFlyMsgCount(flymsgcount);
						// Only load-more keeps the existing rows; the initial query and a refresh
						// start again from page 0, so old rows are dropped before new ones are
						// added.
						if (currentMode != MODE_LOADMORE) {
							mRecords.clear();
						}
						// A null or empty items list adds nothing, but after a refresh the list
						// has already been cleared, so the screen ends up empty.
						if (!CommonUtil.isEmpty(records))
							mRecords.addAll(records);
						mRecordAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// Runs whether or not parsing succeeded, so the progress or pull indicator is
				// closed after every response.
				if (currentMode == MODE_QUERY)
					dismissBbProgress();
				else
					stopRefreshOrLoad();
				if((mRecords.size() % pageNum != 0) || mRecords.size() == 0){
					pullView.setCanPullFoot(false);
				}else{
					pullView.setCanPullFoot(true);

				}
			}
		});
	}
	/************************************ 视图控制 ********************************************/
	private void stopRefreshOrLoad() {
		// Message 0 finishes the header or the footer on mHandler's thread, choosing which one by
		// currentMode at the moment it is handled.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * The Handler is created along with the fragment, so its messages run on that thread's looper.
	 * Message 0 ends a pull, and message 1 writes the bullet count taken from arg1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // 刷新或者加载更多
					if (currentMode == MODE_REFRESH) {
						pullView.headFinish();
					} else {
						pullView.footFinish();
					}
					break;
				case 1:
					tv_flymsg.setText(String.valueOf(msg.arg1));
					break;
			}
		}
	};
	/**
	 * Wraps the count in a what=1 message so that tv_flymsg is updated on mHandler's thread.
	 */
	private void showFlyMsgCount(int count){
		Message msg=new Message();
		msg.arg1=count;
		msg.what=1;
		mHandler.sendMessage(msg);
	}
}
