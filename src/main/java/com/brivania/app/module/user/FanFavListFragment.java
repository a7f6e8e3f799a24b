/*
 * A fragment that shows a paged list of users, either the current user's fans or the users they
 * follow, with pull-to-refresh, load-more, and a follow or unfollow button on each row.
 * afterOnCreate builds the list and adapter, then fetches the first page in query mode. The pull
 * listener sets pageNo and currentMode before each later fetch. Response callbacks read
 * currentMode to decide whether to replace or append to mUsers and which loading indicator to
 * close. mUsers is shared with the adapter, and follow changes from any source update it in place.
 */
package com.brivania.app.module.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.brivania.app.entity.event.FollowEvent;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.fanfav.FanFavListResponse;
import com.brivania.app.pojo.fanfav.FanFavListResponse.ListItem;
import com.brivania.app.pojo.fanfav.FanFavListResponse.User;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.HttpUtils.HttpListener;
import com.brivania.app.util.HttpUtils.RequestParam;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lint warning for the argument constructor is suppressed; when the system recreates a
 * fragment it uses the no-argument constructor, so only onGetArguments can restore type then.
 */
@SuppressLint("ValidFragment")
public class FanFavListFragment extends BaseFragment {
	public static final int FAN = 0;
	public static final int FAV = 1;
	/**
	 * Chooses the endpoint and id parameter in getUserList; defaults to the fans list.
	 */
	private int type = FAN;
	@Inject(R.id.pullView)
	private PullLayout pullView;
	/**
	 * The same instance is handed to UserAdapter in initList, so every change to it must be
	 * followed by an adapter notify.
	 */
	private ArrayList<ListItem> mUsers;

	// 定义刷新模式
	private static final int MODE_REFRESH = 0; // 刷新
	/**
	 * currentMode decides whether a response appends or replaces, and whether the centre progress
	 * or the pull header or footer gets closed.
	 */
	private static final int MODE_LOADMORE = 1;// 加载更多
	private static final int MODE_QUERY = 2;// 查询
	@Inject(R.id.rv_users)
	private RecyclerView rv_users;
	private UserAdapter mUserAdapter;
	/**
	 * Page index sent to the server; it is recomputed from the list size before each load-more.
	 */
	private int pageNo = 0;
	private int pageNum = 15;
	/**
	 * Starts as MODE_QUERY so the first fetch closes the centre progress rather than a pull
	 * indicator.
	 */
	private int currentMode = MODE_QUERY;

	public FanFavListFragment() {
		super();
	}

	public FanFavListFragment(int type) {
		super();
		this.type = type;
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_fanfavlist);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void onSetListener() {
		pullView.setPullListener(new PullLayout.PullListener() {
			@Override
			public void onHeading(PullLayout pullToRefreshLayout) {
				// 下拉刷新操作
				pageNo = 0;
				currentMode = MODE_REFRESH;
				getUserList();
			}

			@Override
			public void onFooting(PullLayout pullToRefreshLayout) {
				// 上拉加载操作
				pageNo = mUsers.size() / pageNum;
				currentMode = MODE_LOADMORE;
				getUserList();
			}
		});
	}

	@Override
	protected void onGetArguments(Bundle bundle) {
		if (bundle != null) {
			this.type = bundle.getInt("type");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy so onFollowChanged receives events for the
		// fragment's whole lifetime.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		pullView.setDelayDist(150);
		// Must run before getUserList, because its callbacks use mUsers and mUserAdapter.
		initList();
		// Closed by dismissBbProgress in the callbacks while currentMode is still MODE_QUERY.
		showBbProgress();
		getUserList();

	}

	private void initList() {
		mUsers = new ArrayList<FanFavListResponse.ListItem>();
		mUserAdapter = new UserAdapter(getActivity(), mUsers);
		rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_users.setAdapter(mUserAdapter);
		rv_users.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
	}

	private void getUserList() {
		RequestParam params = new RequestParam();
		params.add("page", String.valueOf(pageNo));
		params.add("num", String.valueOf(pageNum));
		String api;
		// For fans, the current user's id goes out as target_id; for follows, it goes out as
		// user_id.
		if (type == FAN) {
			// 当前用户的粉丝
			params.add("target_id", App.getApp().getUserInfo().getUserid());
			api = "fans?";
		} else {
			params.add("user_id", App.getApp().getUserInfo().getUserid());
			api = "follows?";
		}
		HttpUtils.getInstance().interfaceapi(api).params(params).executeGet(new HttpListener() {
			@Override
			public void onException(Throwable e) {
				// Load-more is allowed only if the last fill looked like full pages: 15 or 30
				// items enable the footer, while 0 or 22 items disable it.
				if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
					pullView.setCanPullFoot(true);
				} else {
					pullView.setCanPullFoot(false);
				}
				// On failure the list is left unchanged; only the indicator matching the current
				// mode is closed.
				if (currentMode == MODE_QUERY) {
					// 关闭中间加载框
					dismissBbProgress();
				} else {
					stopRefreshOrLoad();
				}

			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					TypeToken<FanFavListResponse> tt = new TypeToken<FanFavListResponse>() {};
					Type type = tt.getType();
					FanFavListResponse responseResult = gson.fromJson(string, type);
					// Only api_code "200" touches the list; any other code or a parse exception
					// leaves it as it was.
					if (responseResult.getApi_code().equals("200")) {
						ArrayList<ListItem> users = responseResult.getData();
						// Refresh and query replace the contents, while load-more appends to them.
						if (currentMode != MODE_LOADMORE) {
							mUsers.clear();
						}
						if (!CommonUtil.isEmpty(users)) {
							mUsers.addAll(users);
						}
						mUserAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// This sits outside the try, so the indicator closes and the footer state is
				// recomputed even when parsing fails.
				if (currentMode == MODE_QUERY) {
					dismissBbProgress();
				} else {
					stopRefreshOrLoad();
				}
				if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
					pullView.setCanPullFoot(true);
				} else {
					pullView.setCanPullFoot(false);
				}
			}
		});
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the fragment. Message 0 closes the header during refresh and the footer otherwise,
	 * reading currentMode when the message is handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (currentMode == MODE_REFRESH) {
					pullView.headFinish();
				} else {
					pullView.footFinish();
				}
				break;
			}
		}
	};

	private void stopRefreshOrLoad() {
		// Closing the pull indicator goes through mHandler rather than being called directly.
		mHandler.sendEmptyMessage(0);
	}

	private class UserAdapter extends BaseAdapter<Holder, ListItem> {
		public UserAdapter(Context context, ArrayList<ListItem> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_fanfavlist, parent, false);
		}

		@Override
		protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new Holder(itemView);
		}

		/**
		 * Every listener and visibility is set on both branches, because recycled holders keep
		 * state from earlier rows.
		 */
		@Override
		protected void afterBindViewHolder(final Holder holder, final int position) {
			final FanFavListResponse.ListItem item = getItem(position);
			final User user = item.getUser();
			holder.tv_nick.setText(user.getNickname());

			// 性别
			if (user.getGender() != null && user.getGender().equals("1")) {
				// 男
				holder.iv_gender.setImageResource(R.drawable.gender_boy);
			} else {
				// 女
				holder.iv_gender.setImageResource(R.drawable.gender_girl);
			}

			Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
			// vip_util is compared with the current time in seconds: a value of 1000 with the time
			// at 900 shows the badge, while 0 or less hides it.
			long viptime = user.getVip_util();
			if (viptime > 0) {
				long current = CommonUtil.getCurrentMS() / 1000;
				if (current < viptime) {
					// vip有效
					holder.iv_vip.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the badge's space in the row, so the layout does not shift.
					holder.iv_vip.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.iv_vip.setVisibility(View.INVISIBLE);
			}
			// Without a matching rank row, the whole level block is hidden.
			LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
			if (levelTable == null) {
				holder.levelRL.setVisibility(View.INVISIBLE);
			} else {
				holder.levelRL.setVisibility(View.VISIBLE);
				Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
				holder.tv_level.setText(levelTable.getLevel());
			}

			String sign = user.getSummary();
			// An empty summary removes the line entirely with GONE.
			if (CommonUtil.isEmpty(sign)) {
				holder.tv_sign.setVisibility(View.GONE);
			} else {
				holder.tv_sign.setText(sign);
				holder.tv_sign.setVisibility(View.VISIBLE);
			}

			// is_follow "1" shows the tick and a click unfollows; any other value shows the plus
			// and a click follows.
			if (user.getIs_follow().equals("1")) {
				// 已经关注，显示黄色打钩，可以取消关注
				holder.iv_status.setImageResource(R.drawable.selected_yellow);
				holder.iv_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						unfollowUser(item);
					}
				});
			} else {
				holder.iv_status.setImageResource(R.drawable.add_yellow);
				holder.iv_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						followUser(item);
					}
				});
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
					// Only the user's id is passed, under the key "userinfo".
					intent.putExtra("userinfo", user.getId());
					getContext().startActivity(intent);
				}
			});
		}
	}

	/**
	 * 关注用户
	 */
	private void followUser(final ListItem item) {
		// A user cannot follow themselves, so this case is stopped before any request is sent.
		if (item.getUser().getId().equals(App.getApp().getUserInfo().getUserid())) {
			showToastShort("您不能关注自己");
			return;
		}
		HttpUtils.getInstance().interfaceapi("follow/" + item.getUser().getId() + "?").executeGet(new HttpListener() {
			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					TypeToken<ResponseResult> tt = new TypeToken<ResponseResult>() {};
					Type type = tt.getType();
					Gson gson = new Gson();
					ResponseResult responseResult = gson.fromJson(string, type);
					if (responseResult.getApi_code().equals("200")) {
						showToastShort("关注成功");
						// Updates the row locally instead of refetching, then bumps the shared
						// favnum and posts the UserInfo object so subscribers can refresh.
						item.getUser().setIs_follow("1");
						mUserAdapter.notifyDataSetChangedHandler();
						// 用户信息的喜欢数变化
						UserInfo userInfo = App.getApp().getUserInfo();
						userInfo.setFavnum(userInfo.getFavnum() + 1);
						EventBus.getDefault().post(App.getApp().getUserInfo());
					} else {
						showToastShort("操作失败");
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}
		});
	}

	/**
	 * 取消关注用户
	 */
	private void unfollowUser(final ListItem item) {
		HttpUtils.getInstance().interfaceapi("unfollow/" + item.getUser().getId() + "?").executeGet(new HttpListener() {
			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					TypeToken<ResponseResult> tt = new TypeToken<ResponseResult>() {};
					Type type = tt.getType();
					Gson gson = new Gson();
					ResponseResult responseResult = gson.fromJson(string, type);
					if (responseResult.getApi_code().equals("200")) {
						showToastShort("取消关注成功");
						// Mirrors followUser: clears the row's flag, lowers favnum by one and
						// posts the updated UserInfo.
						item.getUser().setIs_follow("0");
						mUserAdapter.notifyDataSetChangedHandler();
						// 用户信息的喜欢数变化
						UserInfo userInfo = App.getApp().getUserInfo();
						userInfo.setFavnum(userInfo.getFavnum() - 1);
						EventBus.getDefault().post(App.getApp().getUserInfo());
					} else {
						showToastShort("操作失败");
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}
		});
	}

	private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
		@Inject(R.id.iv_avatar)
		public XfermodeImageView iv_avatar;
		@Inject(R.id.tv_nick)
		public TextView tv_nick;
		@Inject(R.id.iv_vip)
		public ImageView iv_vip;
		@Inject(R.id.iv_level)
		public ImageView iv_level;
		@Inject(R.id.tv_level)
		public TextView tv_level;
		@Inject(R.id.iv_status)
		public ImageView iv_status;
		@Inject(R.id.iv_gender)
		public ImageView iv_gender;
		@Inject(R.id.tv_sign)
		public TextView tv_sign;
		@Inject(R.id.levelRL)
		public RelativeLayout levelRL;

		public Holder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * 有关注用户更改时
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onFollowChanged(FollowEvent event) {
		// 更改List中此用户的关注状态。
		for (ListItem item : mUsers) {
			// BACKGROUND mode delivers on a background thread when posted from the main thread,
			// and otherwise on the posting thread. Every entry with a matching id is updated, and
			// the adapter is notified even when none match.
			if (item.getUser().getId().equals(event.getUserid())) {
				item.getUser().setIs_follow(event.isfollow() ? "1" : "0");
			}
		}
		mUserAdapter.notifyDataSetChangedHandler();
	}

}
