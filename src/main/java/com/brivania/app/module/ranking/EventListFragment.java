/*
 * Shows a ranking for gifts (GIFT) or events (EVENT). It loads tags from one of two endpoints,
 * selects the first, and shows a child RankListFragment for either the send or receive list of
 * that tag. Two popups switch the mode and the tag. Each select method creates its list fragment
 * once, with a rank type from type and mode: event send 6, event receive 5, gift send 8, gift
 * receive 7. It then points the fragment at the selected tag's gift id and shows it. Until tags
 * load, mSelectedTag is null and both select methods do nothing.
 */
package com.brivania.app.module.ranking;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivania.app.R;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.pojo.ranklist.TagListResponse;
import com.brivania.app.pojo.ranklist.TagListResponse.Tag;
import com.brivania.app.util.HttpUtils;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

/**
 * 活动榜
 */

public class EventListFragment extends BaseFragment {

	public final static int GIFT = 0;
	public final static int EVENT = 1;
	private int type;
	private TagListPop mTagListPop;
	private SendReceivePop mSendReceivePop;
	/**
	 * Bound to R.id.framelayout in afterOnCreate; showChildFragment swaps which list is shown
	 * there.
	 */
	FragmentManager mFragmentManager;
	private RankListFragment mSendListFragment;
	private RankListFragment mReceiveListFragment;
	private final int MODE_SEND = 0;
	private final int MODE_RECEIVE = 1;
	/**
	 * Remembered so a tag change reloads whichever list, send or receive, is current; it starts at
	 * send.
	 */
	private int currentMode = MODE_SEND;
	// 选择的标签
	private Tag mSelectedTag;
	@Inject(R.id.typeLL) private LinearLayout typeLL;
	@Inject(R.id.tv_send) private TextView tv_send;
	@Inject(R.id.tagLL) private LinearLayout tagLL;
	@Inject(R.id.tv_tag) private TextView tv_tag;
	private ArrayList<Tag> mTags;

	/**
	 * The system rebuilds a restored fragment with this constructor; onGetArguments then restores
	 * type from the arguments.
	 */
	public EventListFragment() {}

	/**
	 * Stores type both in the field and in the arguments, so onGetArguments can restore it later.
	 */
	@SuppressLint("ValidFragment")
	public EventListFragment(int type) {
		this.type = type;
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		setArguments(bundle);
	}

	@Override
	protected void onGetArguments(Bundle bundle) {
		type = bundle.getInt("type");
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_eventlist);
	}

	@Override
	protected void initViews() {}

	@Override
	protected void onSetListener() {
		typeLL.setOnClickListener(this);
		tagLL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.typeLL:
			showSendReceivePop();
			break;
		case R.id.tagLL:
			showTagListPop();
			break;
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// 初始化FragmentManager
		mFragmentManager = initFragmentManager(R.id.framelayout);
		// 获取数据
		showBbProgress();
		getTagList();
	}

	// 发出列表
	private void selectSendList() {
		// With no tag loaded yet, this does nothing and currentMode keeps its old value.
		if (mSelectedTag != null) {
			if (mSendListFragment == null) {
				if (type == EVENT) {
					mSendListFragment = new RankListFragment(6);
				} else {
					mSendListFragment = new RankListFragment(8);
				}
			}
			// An existing fragment is reused and only pointed at the new gift id.
			mSendListFragment.setTag(mSelectedTag.getGift_id());
			mFragmentManager.showChildFragment(mSendListFragment);
			currentMode = MODE_SEND;
		}
	}

	// 收到列表
	private void selectReceiveList() {
		if (mSelectedTag != null) {
			if (mReceiveListFragment == null) {
				if (type == EVENT) {
					mReceiveListFragment = new RankListFragment(5);
				} else {
					mReceiveListFragment = new RankListFragment(7);
				}
			}
			mReceiveListFragment.setTag(mSelectedTag.getGift_id());
			mFragmentManager.showChildFragment(mReceiveListFragment);
			currentMode = MODE_RECEIVE;
		}
	}

	// 按类型获取礼物或活动标签
	private void getTagList() {
		// A new list is made on each call; it is filled only when api_code is "200" and data is
		// non-empty, and then its first tag becomes the selection.
		mTags = new ArrayList<Tag>();
		String api = "rankinglist/giftstarlist?";
		if (type == EVENT) {
			api = "rankinglist/activitygiftlist?";
		}
		HttpUtils.getInstance().interfaceapi(api).executeGet(new HttpUtils.HttpListener() {
			@Override
			public void onException(Throwable t) {
				dismissBbProgress();
			}

			@Override
			public void onHttpSuccess(String result) {
				try {
					Gson g = new Gson();
					TagListResponse rsp = g.fromJson(result, TagListResponse.class);
					if (rsp.getApi_code().equals("200")) {
						ArrayList<Tag> body = rsp.getData();
						if (!CommonUtil.isEmpty(body)) {
							mTags.addAll(body);
							mSelectedTag = mTags.get(0);
							// The label and list update run from mHandler message 0, the same path
							// a tag change takes.
							mHandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {}
				// Parse errors are swallowed, and the progress view is dismissed either way.
				dismissBbProgress();
			}

		});
	}

	// Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 shows the selected tag's name and reloads the list for the current mode.
			switch (msg.what) {
			case 0:
				// 设置信息
				tv_tag.setText(mSelectedTag.getGift_name());
				// 刷新列表
				if (currentMode == MODE_SEND) {
					selectSendList();
				} else {
					selectReceiveList();
				}
				break;
			}
		}
	};

	// 选择发出或者收到
	private void showSendReceivePop() {
		if (mSendReceivePop == null) {
			mSendReceivePop = new SendReceivePop(getActivity());
			mSendReceivePop.setListener(new SendReceivePop.Listener() {

				@Override
				public void onSelected(int selected) {
					// Selection 0 means send and any other value means receive; the label is set
					// even when the select call does nothing.
					if (selected == 0) {
						selectSendList();
						tv_send.setText("土豪榜");
					} else {
						selectReceiveList();
						tv_send.setText("明星榜");
					}
				}
			});
		}
		mSendReceivePop.showAsDropDown(tv_send);
	}

	// 选择标签
	private void showTagListPop() {
		// Built once with mTags; later picks are positions into mTags.
		if (mTagListPop == null) {
			mTagListPop = new TagListPop(getActivity());
			mTagListPop.setTags(mTags);
			mTagListPop.setListener(new TagListPop.Listener() {

				@Override
				public void onSelected(int selected) {
					mSelectedTag = mTags.get(selected);
					mHandler.sendEmptyMessage(0);
				}
			});
		}
		// Anchored under tv_send, like the send/receive popup.
		mTagListPop.showAsDropDown(tv_send);
	}

}
