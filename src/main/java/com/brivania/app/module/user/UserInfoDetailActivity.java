/*
 * Shows one user's profile page, whose id arrives as the "userinfo" intent extra. Three requests
 * run side by side: the user detail, the top three contributors and one page of that user's posts.
 * Their results fill the header views and two RecyclerViews, with all UI updates from the profile
 * going through mHandler. The shared flags isUserInfoGet and isContributionGet make the refresh
 * indicator stop only once both header requests have returned. mDynamics, pageNo and currentMode
 * decide whether a post page replaces the list or is appended to it. The page also offers follow,
 * chat, report and blacklist actions, plus like, delete and report on each post, and it talks to
 * other screens over EventBus.
 */
package com.brivania.app.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.entity.event.FollowEvent;
import com.brivania.app.entity.event.NotifyDynamicEntity;
import com.brivania.app.module.found.dynamic.DynamicDetailActivity;
import com.brivania.app.module.message.ChatActivity;
import com.brivania.app.module.ranking.ContributionListActivity;
import com.brivania.app.module.room.PlayLiveActivity;
import com.brivania.app.module.room.WatchLiveActivity;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.dynamic.DynamicListResponse;
import com.brivania.app.pojo.dynamic.DynamicListResponse.DynamicItem;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.pojo.ranklist.ContributionResponse;
import com.brivania.app.pojo.ranklist.ContributionResponse.ContributionItem;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.HttpUtils.HttpListener;
import com.brivania.app.util.HttpUtils.RequestParam;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.activity.LargePhotoActivity;
import com.brivania.app.widget.dialog.ConfirmDialog;
import com.brivania.app.widget.dialog.ReportDialog;
import com.brivania.app.widget.dialog.ReportDialog.Listener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout.PullListener;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoDetailActivity extends BaseActivity {

	@Inject(R.id.iv_back)
	private ImageView iv_back;

	@Inject(R.id.iv_more)
	private ImageView iv_more;

	@Inject(R.id.contributionLL)
	private LinearLayout contributionLL;
	@Inject(R.id.tv_costunit)
	private TextView tv_costunit;
	@Inject(R.id.tv_contribute)
	private TextView tv_contribute;
	@Inject(R.id.iv_avatar)
	private XfermodeImageView iv_avatar;
	@Inject(R.id.iv_gender)
	private ImageView iv_gender;
	@Inject(R.id.tv_numbertype)
	private TextView tv_numbertype;
	@Inject(R.id.tv_nick)
	private TextView tv_nick;
	@Inject(R.id.tv_number)
	private TextView tv_number;
	@Inject(R.id.iv_level)
	private ImageView iv_level;
	@Inject(R.id.tv_level)
	private TextView tv_level;
	@Inject(R.id.iv_isvip)
	private ImageView iv_isvip;
	@Inject(R.id.levelRL)
	private RelativeLayout levelRL;
	@Inject(R.id.tv_follow)
	private TextView tv_follow;
	@Inject(R.id.tv_fannum)
	private TextView tv_fannum;
	@Inject(R.id.tv_favnum)
	private TextView tv_favnum;

	@Inject(R.id.tv_chat)
	private TextView tv_chat;

	@Inject(R.id.tv_cost)
	private TextView tv_cost;
	@Inject(R.id.pullView)
	private PullLayout pullView;
	@Inject(R.id.rv_contribution)
	private RecyclerView rv_contribution;

	@Inject(R.id.rv_dynamic)
	private RecyclerView rv_dynamic;

	@Inject(R.id.appbar)
	private AppBarLayout appbar;

	@Inject(R.id.gridRL)
	private RelativeLayout	gridRL;
	@Inject(R.id.listRL)
	private RelativeLayout	listRL;

	/**
	 * Backing list of the horizontal contributor strip, shared with mContributionAdapter;
	 * getContribution refills it in place with at most three entries.
	 */
	private ArrayList<ContributionItem>		mContributionItems;
	private ConfirmDialog					mConfirmDialog;
	private ReportDialog					mReportDialog;
	private ReportDialog					mReportPersonDialog;
	/**
	 * Adapter over mDynamics; it reads isGrid to pick one of six item layouts, so a mode switch
	 * changes every view type.
	 */
	private DynamicAdapter					mDynamicAdapter;

	private LinearLayoutManager				linearLayoutManager;
	private GridLayoutManager				gridLayoutManager;
	private DividerItemDecoration			linearDivider;
	private DividerItemDecoration			girdDivider;

	/**
	 * Latest profile response, null until the first detail request parses. The follow button and
	 * the chat title read it, and showInfo renders it.
	 */
	private UserDetailResponse				mUserInfo;

	private String							mUserId;

	private ContributionAdapter				mContributionAdapter;

	/**
	 * Posts list owned by this activity and handed to mDynamicAdapter; queryDynamic clears or
	 * appends to it, delete removes from it, and its size drives paging and canPullFoot.
	 */
	private ArrayList<DynamicItem>			mDynamics;

	/**
	 * Each flag is set when its request finishes, whether or not it succeeded; checkAllGet clears
	 * both once both are set.
	 */
	private boolean							isUserInfoGet		= false;
	private boolean							isContributionGet	= false;

	/**
	 * Created on the thread that builds the activity, so its messages run there. Message 0 ends
	 * whichever pull indicator matches currentMode, and message 1 renders mUserInfo.
	 */
	private Handler							mHandler			= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// After a refresh this closes the header. After a load-more, and also in
				// MODE_QUERY, it closes the footer.
				case 0: {
					if (currentMode == MODE_REFRESH) {
						pullView.headFinish();
					} else {
						pullView.footFinish();
					}
				}
					break;
				case 1: {
					showInfo();
				}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * True while posts show as a three-column grid. Read by the adapter for view types and cell
	 * sizes, and flipped by changeMode.
	 */
	private boolean							isGrid				= true;

	/**
	 * pageNo is the zero-based page sent to the server, and pageNum is the page size used both for
	 * requests and for the canPullFoot arithmetic.
	 */
	private int								pageNo				= 0;
	private int								pageNum				= 15;

	/**
	 * Kind of the post request most recently started. It decides whether the response clears
	 * mDynamics and whether the progress dialog or a pull indicator is dismissed.
	 */
	private int								currentMode			= MODE_QUERY;
	private final static int				MODE_REFRESH		= 0;
	private final static int				MODE_LOADMORE		= 1;
	private final static int				MODE_QUERY			= 2;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_userinfodetail);
	}

	@Override
	protected void initViews() {
		// The unit label and the ranking title are built from names held in the stored config
		// info, not from fixed text.
		tv_costunit.setText("个" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
		tv_contribute.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		contributionLL.setOnClickListener(this);
		tv_follow.setOnClickListener(this);
		listRL.setOnClickListener(this);
		gridRL.setOnClickListener(this);
		tv_chat.setOnClickListener(this);
		// A pull on the header reloads all three sources, and a pull on the footer only fetches
		// more posts.
		pullView.setPullListener(new PullListener() {

			@Override
			public void onHeading(PullLayout pullToRefreshLayout) {
				// The header requests report back through checkAllGet, while the post request
				// stops its own indicator, so pageNo and currentMode must be set before
				// queryDynamic reads them.
				getUserInfo();
				getContribution();
				pageNo = 0;
				currentMode = MODE_REFRESH;
				queryDynamic();
			}

			@Override
			public void onFooting(PullLayout pullToRefreshLayout) {
				// The next page index comes from how many items are already loaded. With 30 items
				// and pageNum 15 this requests page 2. A partial last page rounds down, so that
				// page is fetched again, and the posts already held from it are skipped.
				pageNo = mDynamics.size() / pageNum;
				currentMode = MODE_LOADMORE;
				queryDynamic();
			}
		});
		// The header pull is allowed only while the app bar is fully expanded (offset 0).
		// Otherwise a downward drag inside the collapsed layout would start a refresh instead of
		// expanding the bar.
		appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				pullView.setCanPullHead(verticalOffset == 0);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			// Ignored until the profile has loaded. Is_follow "1" means the current user already
			// follows this one, so the tap unfollows; any other value follows.
			case R.id.tv_follow:
				if (mUserInfo == null) {
					break;
				}
				if ("1".equals(mUserInfo.getIs_follow())) {
					unFollowUser();
				} else {
					followUser();
				}

				break;

			case R.id.iv_more:
				showMoreDialog();
				break;
			case R.id.tv_chat:
				toChatActivity();
				break;
			case R.id.contributionLL:
				toContributionList();
				break;
			// Each toggle sets isGrid to the opposite of its own mode, because changeMode flips
			// it. Tapping gridRL sets false, and changeMode then switches to the grid and sets
			// true. So each button always lands on its own layout, even if that layout is already
			// showing.
			case R.id.gridRL:
				isGrid = false;
				changeMode();
				break;
			case R.id.listRL:
				isGrid = true;
				changeMode();
				break;
		}
	}

	/**
	 * Refuses to open a chat with oneself. Otherwise it passes the id and the loaded nickname to
	 * ChatActivity.
	 */
	private void toChatActivity() {
		// If the current user info or mUserInfo is still null, the exception thrown is swallowed
		// here, so the tap simply does nothing.
		try {
			if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
				showToastShort("您不能给自己发私信");
			} else {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userinfo", mUserId);
				intent.putExtra("title", mUserInfo.getNickname());
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The dialog is built once with its extra blacklist option enabled. The listener is replaced
	 * on each show so it acts on the current mUserId, which onNewIntent can change.
	 */
	private void showMoreDialog() {
		if (mReportPersonDialog == null) {
			mReportPersonDialog = new ReportDialog(this);
			mReportPersonDialog.setShowLaHei(true);
		}
		mReportPersonDialog.setListener(new Listener() {

			@Override
			public void onReport(String s) {
				reportPerson(mUserId);
			}

			@Override
			public void onLaHei(String s) {
				laHeiPerson(mUserId);
			}
		});
		mReportPersonDialog.show();
	}

	private void toContributionList() {
		Intent intent = new Intent(this, ContributionListActivity.class);
		intent.putExtra("userinfo", mUserId);
		startActivity(intent);
	}

	/**
	 * An empty or missing id closes the page, because every request path embeds mUserId.
	 */
	@Override
	protected void onGetIntent(Intent intent) {
		mUserId = intent.getStringExtra("userinfo");
		if (CommonUtil.isEmpty(mUserId)) {
			finish();
		}
	}

	/**
	 * A new user id can arrive while the activity is reused. All three requests are then reissued
	 * for it, starting again from the first page of posts.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mUserId = intent.getStringExtra("userinfo");
		if (CommonUtil.isEmpty(mUserId)) {
			finish();
		} else {
			showBbProgress();
			getContribution();
			getUserInfo();
			pageNo = 0;
			currentMode = MODE_QUERY;
			queryDynamic();
		}

	}

	/**
	 * Registration comes first so post updates from other screens are received. Both lists are set
	 * up before the first requests, because their callbacks write into the adapters' lists.
	 */
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		// Lets pullView scroll rv_dynamic's content and release right away after a refresh.
		pullView.setStayTime(0);
		pullView.setPullableView(rv_dynamic);
		initContributionList();
		initDynamicList();
		showBbProgress();
		getContribution();
		getUserInfo();
		queryDynamic();
		// Starts with the grid button selected, which matches the initial isGrid value of true.
		gridRL.setSelected(true);
		listRL.setSelected(false);
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy so no event is delivered to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initContributionList() {
		mContributionItems = new ArrayList<ContributionItem>();
		mContributionAdapter = new ContributionAdapter(this, mContributionItems);
		rv_contribution.setLayoutManager(new AutoMeasureLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rv_contribution.setAdapter(mContributionAdapter);
	}

	/**
	 * Joins the two header requests. For example, if contributions return first, only
	 * isContributionGet is set and nothing happens; when the detail returns, both are set, so the
	 * indicator and progress dialog are dismissed and the flags are reset for the next refresh.
	 */
	private void checkAllGet() {
		if (isUserInfoGet && isContributionGet) {
			stopRefresh();
			dismissBbProgress();
			isContributionGet = false;
			isUserInfoGet = false;
		}
	}

	/**
	 * Fetches the user's total contribution ranking and shows at most three avatars in the strip.
	 */
	private void getContribution() {
		RequestParam param = new RequestParam();
		// Asks for page 0 with three entries; the loop below caps the copy at three again in case
		// the server returns more.
		param.add("page", "0");
		param.add("num", "3");
		param.add("id", mUserId);
		param.add("type", "total");

		HttpUtils.getInstance().interfaceapi("rankinglist/person?").params(param).executeGet(new HttpListener() {

			@Override
			public void onHttpSuccess(String result) {
				try {
					Gson gson = new Gson();
					TypeToken<ContributionResponse> typetoken = new TypeToken<ContributionResponse>() {
					};
					Type type = typetoken.getType();
					ContributionResponse contributionResponse = gson.fromJson(result, type);
					if (contributionResponse.getApi_code().equals("200")) {
						ArrayList<ContributionItem> data = contributionResponse.getData();
						// Cleared before the empty check, so an empty or null data array empties
						// the strip instead of keeping stale avatars.
						mContributionItems.clear();
						if (!CommonUtil.isEmpty(data)) {
							int size = data.size();
							if (size >= 3) {
								size = 3;
							}
							for (int i = 0; i < size; i++) {
								mContributionItems.add(data.get(i));
							}
						}
						mContributionAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// Set after the try block, so even a parse failure or a non-200 code counts as
				// finished and cannot leave the refresh indicator spinning.
				isContributionGet = true;
				checkAllGet();
			}

			// A network failure also marks the request finished, for the same reason.
			@Override
			public void onException(Throwable e) {
				isContributionGet = true;
				checkAllGet();
			}

		});
	}

	/**
	 * Converts the detail response into a UserInfo through the inherited userInfoTrans, which
	 * gives showInfo the accessors that NetConfig.getAvatar and the other view setters expect.
	 */
	private UserInfo valueTrans(UserDetailResponse userInfoResponse) {
		UserInfo userInfo = new UserInfo();
		userInfo = userInfoTrans(userInfo, userInfoResponse);
		return userInfo;
	}

	/**
	 * Fills the header from mUserInfo. It is called only through mHandler message 1, after a
	 * response with api_code 200.
	 */
	private void showInfo() {
		UserInfo userInfo = valueTrans(mUserInfo);
		tv_cost.setText(userInfo.getTotalcost());
		int item_avatar = 100;
		Utils.showImage(this, iv_avatar, item_avatar, item_avatar, NetConfig.getAvatar(userInfo));
		if (userInfo.isMan()) {
			iv_gender.setImageResource(R.drawable.gender_boy);
		} else {
			iv_gender.setImageResource(R.drawable.gender_girl);
		}
		if (userInfo.isLianghao()) {
			tv_numbertype.setText("靓号:");
		} else {
			tv_numbertype.setText("群星号:");
		}
		tv_number.setText(userInfo.getUserNumber());
		tv_nick.setText(userInfo.getNickName());
		LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
		if (levelTable == null) {
			levelRL.setVisibility(View.INVISIBLE);
		} else {
			Utils.showImage(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
			tv_level.setText(levelTable.getLevel());
		}

		// vip_util holds seconds, so it is multiplied by 1000 to compare with the millisecond
		// clock. Zero or a negative value means no VIP badge, and a time in the past hides it too.
		long viptime = userInfo.getVip_util() * 1000L;
		if (viptime > 0) {
			long current = CommonUtil.getCurrentMS();
			if (viptime - current > 0) {
				iv_isvip.setVisibility(View.VISIBLE);
			} else {
				iv_isvip.setVisibility(View.GONE);
			}
		} else {
			iv_isvip.setVisibility(View.GONE);
		}
		tv_fannum.setText(String.valueOf(userInfo.getFannum()));
		tv_favnum.setText(String.valueOf(userInfo.getFavnum()));
		// Sets the follow button text from the same Is_follow flag that onClick uses to choose
		// between follow and unfollow.
		if (mUserInfo.getIs_follow().equals("1")) {
			tv_follow.setText("已关注");
		} else {
			tv_follow.setText("关注");
		}
	}

	/**
	 * Loads the profile. Success triggers showInfo through the handler, and a non-200 code shows
	 * the server message instead.
	 */
	private void getUserInfo() {
		HttpUtils.getInstance().interfaceapi("users/detail/" + mUserId + "?").executeGet(new HttpListener() {

			@Override
			public void onHttpSuccess(String result) {
				try {
					Gson gson = new Gson();
					TypeToken<UserDetailResponse> typetoken = new TypeToken<UserDetailResponse>() {
					};
					Type type = typetoken.getType();
					// mUserInfo is replaced even when api_code is not 200, so later taps read that
					// response.
					mUserInfo = gson.fromJson(result, type);
					if (mUserInfo.getApi_code().equals("200")) {
						mHandler.sendEmptyMessage(1);
					} else {
						showToastShort("" + mUserInfo.getApi_msg());
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// Like the contribution callback, this marks the request finished on every path so
				// checkAllGet can complete.
				isUserInfoGet = true;
				checkAllGet();
			}

			@Override
			public void onException(Throwable e) {
				isUserInfoGet = true;
				checkAllGet();
			}
		});
	}

	/**
	 * Goes through the handler so the PullLayout is touched only on the handler's thread.
	 */
	private void stopRefresh() {
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Following oneself is blocked locally, before any request is sent.
	 */
	private void followUser() {
		if (mUserId.equals(App.getApp().getUserInfo().getUserid())) {
			showToastShort("您不能关注自己");
		} else {
			HttpUtils.getInstance().interfaceapi("follow/" + mUserId + "?").executeGet(new HttpListener() {

				@Override
				public void onHttpSuccess(String result) {
					try {
						TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
						};
						Type type = typetoken.getType();
						Gson gson = new Gson();
						ResponseResult responseResult = gson.fromJson(result, type);
						if (responseResult.getApi_code().equals("200")) {
							showToastShort("关注成功");
							// Tells other screens that this user is now followed.
							EventBus.getDefault().post(new FollowEvent(mUserId, true));
							// Adjusts the cached follow count of the signed-in user by one and
							// broadcasts that user object so views showing it can update without a
							// request.
							UserInfo info = App.getApp().getUserInfo();
							info.setFavnum(info.getFavnum() + 1);
							EventBus.getDefault().post(App.getApp().getUserInfo());
							// Reloads the profile so the button text and fan count reflect the
							// server's new state.
							getUserInfo();
						} else {
							showToastShort("操作失败");
						}
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
				}

				@Override
				public void onException(Throwable e) {
					showToastShort("网络异常");
				}
			});
		}
	}

	/**
	 * Mirrors followUser: on success it posts a FollowEvent with false, lowers the cached follow
	 * count by one and reloads the profile.
	 */
	private void unFollowUser() {
		HttpUtils.getInstance().interfaceapi("unfollow/" + mUserId + "?").executeGet(new HttpListener() {

			@Override
			public void onHttpSuccess(String result) {
				try {
					TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
					};
					Type type = typetoken.getType();
					Gson gson = new Gson();
					ResponseResult responseResult = gson.fromJson(result, type);
					if (responseResult.getApi_code().equals("200")) {
						showToastShort("取消关注成功");
						EventBus.getDefault().post(new FollowEvent(mUserId, false));
						UserInfo info = App.getApp().getUserInfo();
						info.setFavnum(info.getFavnum() - 1);
						EventBus.getDefault().post(App.getApp().getUserInfo());
						getUserInfo();
					} else {
						showToastShort("操作失败");
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}
		});
	}

	/**
	 * Builds both layout managers and both dividers once, so changeMode only swaps prepared
	 * objects. The grid manager uses three columns, which matches the widthPixels / 3 cell size
	 * set in the adapter.
	 */
	private void initDynamicList() {
		linearLayoutManager = new LinearLayoutManager(this);
		gridLayoutManager = new GridLayoutManager(this, 3);
		linearDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(
				R.drawable.shape_div));
		girdDivider = new DividerItemDecoration(this, DividerItemDecoration.GRID_LIST, getResources().getDrawable(
				R.drawable.shape_div));
		mDynamics = new ArrayList<DynamicItem>();
		mDynamicAdapter = new DynamicAdapter(this, mDynamics);

		// Starts in grid mode, the same as isGrid's initial value.
		rv_dynamic.setLayoutManager(gridLayoutManager);
		rv_dynamic.setAdapter(mDynamicAdapter);
		rv_dynamic.addItemDecoration(linearDivider);
	}

	/**
	 * Swaps the layout manager and divider and moves the selected state between the two buttons.
	 * Removing the other divider first keeps exactly one decoration from this pair attached after
	 * a switch.
	 */
	public void changeMode() {
		if (isGrid) {
			isGrid = false;
			rv_dynamic.setLayoutManager(linearLayoutManager);
			rv_dynamic.removeItemDecoration(girdDivider);
			rv_dynamic.addItemDecoration(linearDivider);
			gridRL.setSelected(false);
			listRL.setSelected(true);
		} else {
			isGrid = true;
			rv_dynamic.setLayoutManager(gridLayoutManager);
			rv_dynamic.removeItemDecoration(linearDivider);
			rv_dynamic.addItemDecoration(girdDivider);
			gridRL.setSelected(true);
			listRL.setSelected(false);
		}
	}

	/**
	 * Fetches one page of the user's posts, using the current pageNo and pageNum.
	 */
	private void queryDynamic() {
		RequestParam param = new RequestParam();
		param.add("page", String.valueOf(pageNo));
		param.add("num", String.valueOf(pageNum));
		HttpUtils.getInstance().interfaceapi("post/list/" + mUserId + "?").params(param).executeGet(new HttpListener() {
			@Override
			public void onHttpSuccess(String result) {
				try {
					Gson gson = new Gson();
					TypeToken<DynamicListResponse> typetoken = new TypeToken<DynamicListResponse>() {
					};
					Type type = typetoken.getType();
					DynamicListResponse listResponse = gson.fromJson(result, type);
					if (listResponse.getApi_code().equals("200")) {
						ArrayList<DynamicItem> lives = listResponse.getData();
						// A refresh or a first query replaces the list, and only a load-more
						// appends.
						if (currentMode != MODE_LOADMORE) {
							mDynamics.clear();
						}
						if (!CommonUtil.isEmpty(lives)) {
							// Skips entries already held from a partly loaded page. Example: 20
							// posts held and pageNum 15 give pageNo 1, so the skip is 20 - 15 = 5;
							// the 15 returned posts are indices 15 to 29, and only the last 10 are
							// added. On a replace the list is empty and pageNo is 0, so the skip
							// is 0. Math.min keeps the start within a short page.
							mDynamics.addAll(lives.subList(Math.min(mDynamics.size() - pageNo * pageNum, lives.size()), lives.size()));
						}
						mDynamicAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// The first query and an onNewIntent query show the progress dialog, and refresh
				// or load-more show a pull indicator, so each ends its own.
				if (currentMode == MODE_QUERY) {
					dismissBbProgress();
				} else {
					stopRefresh();
				}
				// Re-evaluated after every response, so load-more stays disabled once a short page
				// has arrived.
				pullView.setCanPullFoot(canPullFoot());
			}

			@Override
			public void onException(Throwable e) {
				pullView.setCanPullFoot(canPullFoot());
				if (currentMode == MODE_QUERY) {
					dismissBbProgress();
				} else {
					stopRefresh();
				}
			}
		});
	}

	/**
	 * Allows a footer pull only when the list size is an exact multiple of the page size, meaning
	 * the last page came back full. Example with pageNum 15: 30 posts allow it, while 29 or 0 do
	 * not.
	 */
	private boolean canPullFoot() {
		boolean canpullfoot = false;
		if (!CommonUtil.isEmpty(mDynamics)) {
			DynamicItem dynamicItem = mDynamics.get(0);
			// When the first entry has an empty id but a vod id, it is the entry that opens the
			// live room. It counts on top of the posts, so the modulus becomes pageNum + 1.
			// Example: 1 + 15 = 16 entries still allow a footer pull.
			if (CommonUtil.isEmpty(dynamicItem.getId()) && !CommonUtil.isEmpty(dynamicItem.getVod_id())) {
				if (mDynamics.size() % (pageNum + 1) == 0 && mDynamics.size() != 0) {
					canpullfoot = true;
				}
			} else {
				if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
					canpullfoot = true;
				}
			}

		}
		return canpullfoot;
	}

	/**
	 * Chooses among six item layouts from isGrid and from which of the id and vod_id fields are
	 * set, then binds fields and click actions to match.
	 */
	private class DynamicAdapter extends BaseAdapter<DynamicHolder, DynamicItem> {

		public DynamicAdapter(Context context, ArrayList<DynamicItem> datas) {
			super(context, datas);
		}

		/**
		 * Even types are grid cells and odd types are list rows. 0 and 1 have no vod id, 2 and 3
		 * have only a vod id, and 4 and 5 have both.
		 */
		@Override
		public int getItemViewType(int position) {
			int viewType;

			DynamicItem dynamicItem = getItem(position);

			if (isGrid) {
				if (CommonUtil.isEmpty(dynamicItem.getId()) && !CommonUtil.isEmpty(dynamicItem.getVod_id())) {
					viewType = 2;
				} else if (!CommonUtil.isEmpty(dynamicItem.getVod_id()) && !CommonUtil.isEmpty(dynamicItem.getId())) {
					viewType = 4;
				} else {
					viewType = 0;
				}
			} else {
				if (CommonUtil.isEmpty(dynamicItem.getId()) && !CommonUtil.isEmpty(dynamicItem.getVod_id())) {
					viewType = 3;
				} else if (!CommonUtil.isEmpty(dynamicItem.getVod_id()) && !CommonUtil.isEmpty(dynamicItem.getId())) {
					viewType = 5;
				} else {
					viewType = 1;
				}
			}
			return viewType;
		}

		/**
		 * Maps each view type to its layout. Any other type leaves view null.
		 */
		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			View view = null;
			switch (viewType) {
				case 0: {
					view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_grid, parent, false);
				}
					break;
				case 1: {
					view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic, parent, false);
				}
					break;
				case 2: {
					view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_grid, parent, false);
				}
					break;
				case 3: {
					view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_list, parent, false);
				}
					break;
				case 4: {
					view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_grid, parent, false);
				}
					break;
				case 5: {
					view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_list, parent, false);
				}
					break;
			}
			return view;
		}

		@Override
		protected DynamicHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new DynamicHolder(itemView);
		}

		/**
		 * getItemViewType is recomputed here, so the flags and branches below always match the
		 * layout inflated for the current isGrid.
		 */
		@Override
		protected void afterBindViewHolder(DynamicHolder holder, int position) {
			final DynamicItem item = getItem(position);
			final DynamicListResponse.User user = item.getUser();
			// Grid cells are square at a third of the screen width. For example, on a 1080 px
			// screen each cell is 360 by 360. List rows fill the width and wrap their height.
			if (isGrid) {
				holder.itemView.getLayoutParams().width = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
				holder.itemView.getLayoutParams().height = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
			} else {
				holder.itemView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				holder.itemView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			}
			boolean showavatar = false;
			boolean showcomment = false;
			boolean showviewer = false;
			boolean showcontent = false;
			// Decides which blocks of the layout get bound. Live entries (2 and 3) show only the
			// viewer count, and only list rows (1 and 5) show the author and text.
			switch (getItemViewType(position)) {
				case 0:
					showavatar = false;
					showcomment = true;
					showviewer = false;
					showcontent = false;
					break;
				case 1:
					showavatar = true;
					showcomment = true;
					showviewer = false;
					showcontent = true;
					break;
				case 2:
					showavatar = false;
					showcomment = false;
					showviewer = true;
					showcontent = false;
					break;
				case 3:
					showavatar = false;
					showcomment = false;
					showviewer = true;
					showcontent = false;
					break;
				case 4:
					showavatar = false;
					showcomment = true;
					showcontent = false;
					showviewer = true;
					break;
				case 5:
					showavatar = true;
					showcomment = true;
					showcontent = true;
					showviewer = true;
					break;
			}

			if (showcontent) {
				String content = item.getContent();
				if (CommonUtil.isEmpty(content)) {
					holder.tv_content.setVisibility(View.GONE);
				} else {
					holder.tv_content.setVisibility(View.VISIBLE);
					holder.tv_content.setText(content);
				}
			}

			if (showavatar) {
				holder.tv_nick.setText(user.getNickname());
				if ("1".equals(user.getGender())) {
					holder.iv_gender.setImageResource(R.drawable.gender_boy);
				} else {
					holder.iv_gender.setImageResource(R.drawable.gender_girl);
				}
				int item_avatar = 100;
				Utils.showImage(getContext(), holder.iv_avatar, item_avatar, item_avatar,
						NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
				// created_at holds seconds and is scaled to milliseconds for formatting.
				long time = item.getCreated_at() * 1000L;
				holder.tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
				// Unlike the header badge, this compares in seconds: the clock is divided by 1000
				// rather than vip_util being multiplied.
				long viptime = user.getVip_util();
				if (viptime > 0) {
					long current = CommonUtil.getCurrentMS() / 1000;
					if (current < viptime) {
						holder.iv_vip.setVisibility(View.VISIBLE);
					} else {
						holder.iv_vip.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.iv_vip.setVisibility(View.INVISIBLE);
				}
				LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
				if (levelTable == null) {
					holder.levelRL.setVisibility(View.INVISIBLE);
				} else {
					Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
					holder.tv_level.setText(levelTable.getLevel());
				}
			}
			if (showcomment) {
				holder.tv_comment.setText(String.valueOf(item.getComment_num()));
				holder.tv_zan.setText(String.valueOf(item.getLike_num()));
				holder.zanLL.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						zan(item);
					}
				});
				// The author's own posts get a delete icon that leads to a confirmation dialog.
				// Other posts get a more icon that opens the post report dialog.
				if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
					holder.iv_more.setImageResource(R.drawable.delete);
					holder.iv_more.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showDeleteDialog(item);
						}
					});
				} else {
					holder.iv_more.setImageResource(R.drawable.more_gray);
					holder.iv_more.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showMoreDialog(item.getId());
						}
					});
				}
			}
			if (showviewer) {
				holder.tv_viewer.setText(item.getView_num());
			}

			switch (getItemViewType(position)) {
				case 0: {
					// Grid posts show only their first thumbnail. A post without thumbnails shows
					// an empty cell.
					ArrayList<String> thumbs = item.getImgs_thumb();
					// Loaded at a fixed 150 by 150 size.
					if (!CommonUtil.isEmpty(thumbs)) {
						Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(thumbs.get(0)));
					} else {
						holder.iv_photo.setImageDrawable(null);
					}
				}
					break;
				case 1: {
					// Large photos open on the full image list, while the cells show the thumbnail
					// list.
					final ArrayList<String> imgs = item.getImgs();
					OnClickListener onimageclick = new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (imgs != null) {
								Intent intent = new Intent(getContext(), LargePhotoActivity.class);
								// Each iv_imgN opens the viewer at index N - 1, so the tapped
								// picture shows first.
								switch (v.getId()) {
									case R.id.iv_img1:
										intent.putExtra("position", 0);
										intent.putExtra("list", imgs);
										getContext().startActivity(intent);
										break;
									case R.id.iv_img2:
										intent.putExtra("position", 1);
										intent.putExtra("list", imgs);
										getContext().startActivity(intent);
										break;
									case R.id.iv_img3:
										intent.putExtra("position", 2);
										intent.putExtra("list", imgs);
										getContext().startActivity(intent);
										break;
									case R.id.iv_img4:
										intent.putExtra("position", 3);
										intent.putExtra("list", imgs);
										getContext().startActivity(intent);
										break;
									case R.id.iv_img5:
										intent.putExtra("position", 4);
										intent.putExtra("list", imgs);
										getContext().startActivity(intent);
										break;
									case R.id.iv_img6:
										intent.putExtra("position", 5);
										intent.putExtra("list", imgs);
										getContext().startActivity(intent);
										break;
									case R.id.iv_img7:
										intent.putExtra("position", 6);
										intent.putExtra("list", imgs);
										getContext().startActivity(intent);
										break;
									case R.id.iv_img8:
										intent.putExtra("position", 7);
										intent.putExtra("list", imgs);
										getContext().startActivity(intent);
										break;
									case R.id.iv_img9:
										intent.putExtra("position", 8);
										intent.putExtra("list", imgs);
										getContext().startActivity(intent);
										break;
								}
							}
						}
					};
					// A null or empty thumbnail list leaves imgsize at 0, so the first loop is
					// skipped and every cell is reset below.
					ArrayList<String> thumbs = item.getImgs_thumb();
					int imgsize = 0;
					if (!CommonUtil.isEmpty(thumbs)) {
						imgsize = thumbs.size();
					}
					ImageView[] imageViews = new ImageView[9];
					imageViews[0] = holder.iv_img1;
					imageViews[1] = holder.iv_img2;
					imageViews[2] = holder.iv_img3;
					imageViews[3] = holder.iv_img4;
					imageViews[4] = holder.iv_img5;
					imageViews[5] = holder.iv_img6;
					imageViews[6] = holder.iv_img7;
					imageViews[7] = holder.iv_img8;
					imageViews[8] = holder.iv_img9;
					// Only the first imgsize cells are filled. The array has nine slots, so this
					// assumes at most nine thumbnails.
					for (int i = 0; i < imgsize; i++) {
						Utils.showImage(getContext(), imageViews[i], NetConfig.getImageUrl(thumbs.get(i)));
						imageViews[i].setVisibility(View.VISIBLE);
						// Sizes each cell to a third of the screen width minus 20 dp. For example,
						// with 1080 px and a density of 3, 20 dp is 60 px, giving (1080 - 60) / 3
						// = 340 px.
						imageViews[i].getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20.0F, getContext())) / 3;
						imageViews[i].setOnClickListener(onimageclick);
					}
					// Pad the rest of the current row with invisible cells, hide the remaining rows
					for (int i = imgsize; i < 9; i++) {
						// Worked cases: with 2 images, cell 3 becomes invisible and cells 4 to 9
						// are gone. With 4 images, cells 5 and 6 are invisible and 7 to 9 are
						// gone. With exactly 3 or 6 images the row is full, so every remaining
						// cell is gone. With 0 images, the first row stays invisible.
						if ((imgsize < 3 && i < 3) || (imgsize < 6 && imgsize > 3 && i < 6) || (imgsize < 9 && imgsize > 6 && i < 9)) {
							imageViews[i].setVisibility(View.INVISIBLE);
						} else {
							imageViews[i].setVisibility(View.GONE);
						}
						// Cleared so a recycled cell that is now empty cannot open the viewer with
						// another post's images.
						imageViews[i].setOnClickListener(null);
					}
				}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					// Live and replay items show the author's live banner at 310 by 250 rather
					// than a post picture.
					Utils.showImage(getContext(), holder.iv_photo, 310, 250, NetConfig.getImageUrl(user.getLive_banner()));
					break;
			}
			// Posts and replays open the post detail screen, while live-only items open the live
			// room.
			switch (getItemViewType(position)) {
				case 0:
				case 1:
				case 4:
				case 5:
					holder.itemView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The live-room check applies only to replays (both ids set). Plain
							// posts open the detail screen directly.
							if (!CommonUtil.isEmpty(item.getVod_id()) && !CommonUtil.isEmpty(item.getId())) {
								for (Activity activity : App.getApp().getActivityStack()) {
									if (activity.getClass().getSimpleName().equals(WatchLiveActivity.class.getSimpleName()) || activity.getClass().getSimpleName().equals(PlayLiveActivity.class.getSimpleName())) {
										showToastShort("请先退出当前直播间");
										return;
									}
								}
							}
							Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
							intent.putExtra("dynamic", item);
							getContext().startActivity(intent);
						}
					});
					break;
				// A live entry is refused while any watch or broadcast screen is on the app's
				// activity stack, matched by class simple name. Otherwise it opens
				// WatchLiveActivity with the author's room number.
				case 2:
				case 3:
					holder.itemView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							for (Activity activity : App.getApp().getActivityStack()) {
								if (activity.getClass().getSimpleName().equals(WatchLiveActivity.class.getSimpleName()) || activity.getClass().getSimpleName().equals(PlayLiveActivity.class.getSimpleName())) {
									showToastShort("请先退出当前直播间");
									return;
								}
							}
							Intent intent = new Intent(getContext(), WatchLiveActivity.class);
							intent.putExtra("roomnumber", user.getHaoma());
							getContext().startActivity(intent);
						}
					});
					break;
			}
		}
	}

	/**
	 * Holds every view that any of the six item layouts may contain. The bind code touches only
	 * the fields belonging to the layout of the current view type.
	 */
	private class DynamicHolder extends ViewHolder {

		@Inject(R.id.iv_avatar)
		public XfermodeImageView	iv_avatar;
		@Inject(R.id.iv_gender)
		public ImageView			iv_gender;
		@Inject(R.id.tv_nick)
		public TextView				tv_nick;
		@Inject(R.id.iv_level)
		public ImageView			iv_level;
		@Inject(R.id.levelRL)
		public RelativeLayout		levelRL;
		@Inject(R.id.tv_level)
		public TextView				tv_level;
		@Inject(R.id.tv_time)
		public TextView				tv_time;
		@Inject(R.id.iv_vip)
		public ImageView			iv_vip;
		@Inject(R.id.zanLL)
		public LinearLayout			zanLL;
		@Inject(R.id.tv_zan)
		public TextView				tv_zan;
		@Inject(R.id.tv_comment)
		public TextView				tv_comment;
		@Inject(R.id.iv_more)
		public ImageView			iv_more;
		@Inject(R.id.tv_content)
		public TextView				tv_content;
		@Inject(R.id.tv_viewer)
		public TextView				tv_viewer;
		@Inject(R.id.iv_photo)
		public ImageView			iv_photo;
		@Inject(R.id.iv_cover)
		public ImageView			iv_cover;

		@Inject(R.id.iv_img1)
		private ImageView			iv_img1;
		@Inject(R.id.iv_img2)
		private ImageView			iv_img2;
		@Inject(R.id.iv_img3)
		private ImageView			iv_img3;
		@Inject(R.id.iv_img4)
		private ImageView			iv_img4;
		@Inject(R.id.iv_img5)
		private ImageView			iv_img5;
		@Inject(R.id.iv_img6)
		private ImageView			iv_img6;
		@Inject(R.id.iv_img7)
		private ImageView			iv_img7;
		@Inject(R.id.iv_img8)
		private ImageView			iv_img8;
		@Inject(R.id.iv_img9)
		private ImageView			iv_img9;

		public DynamicHolder(View itemView) {
			super(itemView);
		}

	}

	/**
	 * Binds only an avatar for each of the at most three contributors.
	 */
	private class ContributionAdapter extends BaseAdapter<NearHolder, ContributionItem> {

		public ContributionAdapter(Context context, ArrayList<ContributionItem> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
		}

		@Override
		protected NearHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new NearHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(NearHolder holder, int position) {
			// The avatar URL comes from the consumer's id and avatar update time.
			ContributionItem contributionItem = getItem(position);
			ContributionResponse.User user = contributionItem.getConsumer();
			Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
		}
	}

	private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {

		private DynamicItem	mDynamic;

		public PhotoAdapter(Context context, ArrayList<String> datas, DynamicItem dynamic) {
			super(context, datas);
			this.mDynamic = dynamic;
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_photo, parent, false);
		}

		@Override
		protected PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new PhotoHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(PhotoHolder holder, final int position) {
			holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20.0F, getContext())) / 3;
			if (CommonUtil.isEmpty(getItem(position))) {
				holder.iv_photo.setVisibility(View.INVISIBLE);
				holder.itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
						intent.putExtra("dynamic", mDynamic);
						getContext().startActivity(intent);
					}
				});
			} else {
				Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position)));
				holder.iv_photo.setVisibility(View.VISIBLE);
				holder.itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), LargePhotoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("list", mDynamic.getImgs());
						intent.putExtra("boolean", true);
						getContext().startActivity(intent);
					}
				});
			}
		}
	}

	private class PhotoHolder extends ViewHolder {

		@Inject(R.id.iv_photo)
		private ImageView	iv_photo;

		public PhotoHolder(View itemView) {
			super(itemView);
		}
	}

	private class NearHolder extends ViewHolder {

		@Inject(R.id.iv_avatar)
		public XfermodeImageView	iv_avatar;

		public NearHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * The dialog and its text are created once, while the listener is replaced each time so the
	 * confirmation deletes the post that was tapped.
	 */
	private void showDeleteDialog(final DynamicItem item) {
		if (mConfirmDialog == null) {
			mConfirmDialog = new ConfirmDialog(this);
			mConfirmDialog.setTitle("温馨提示");
			mConfirmDialog.setTip("确定要删除这条动态吗?");
		}
		// The listener type is fully qualified because the ReportDialog Listener import already
		// uses the short name.
		mConfirmDialog.setListener(new com.brivania.app.widget.dialog.ConfirmDialog.Listener() {

			@Override
			public void onConfirm() {
				delete(item);
			}
		});
		mConfirmDialog.show();
	}

	/**
	 * Deletes a post on the server, then removes it from the local list instead of reloading the
	 * page.
	 */
	private void delete(final DynamicItem item) {
		HttpUtils.getInstance().interfaceapi("post/delete/" + item.getId() + "?").executeGet(new HttpListener() {

			@Override
			public void onHttpSuccess(String result) {
				try {
					TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
					};
					Type type = typetoken.getType();
					Gson gson = new Gson();
					ResponseResult responseResult = gson.fromJson(result, type);
					if (responseResult.getApi_code().equals("200")) {
						showToastShort("删除成功");
						// Removal relies on DynamicItem equality, so the item bound to the tapped
						// row is the one removed.
						mDynamics.remove(item);
						mDynamicAdapter.notifyDataSetChangedHandler();
					} else {
						showToastShort("操作失败");
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

		});
	}

	/**
	 * Reuses a single report dialog, rebinding its listener to the tapped post id each time it
	 * opens.
	 */
	private void showMoreDialog(final String dynamicid) {
		if (mReportDialog == null) {
			mReportDialog = new ReportDialog(this);
		}
		mReportDialog.setListener(new Listener() {

			@Override
			public void onReport(String s) {
				report(dynamicid);
			}
		});
		mReportDialog.show();
	}

	/**
	 * Likes a post. On success it adds one to the local count and redraws, with no reload; on a
	 * non-200 code it shows the server's message.
	 */
	private void zan(final DynamicItem dynamic) {
		HttpUtils.getInstance().interfaceapi("post/star/" + dynamic.getId() + "?").executeGet(new HttpListener() {

			@Override
			public void onHttpSuccess(String result) {
				try {
					TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
					};
					Type type = typetoken.getType();
					Gson gson = new Gson();
					ResponseResult responseResult = gson.fromJson(result, type);
					if (responseResult.getApi_code().equals("200")) {
						// Changes the DynamicItem held in mDynamics directly, so the redraw shows
						// the new count.
						int count = dynamic.getLike_num();
						count++;
						dynamic.setLike_num(count);
						mDynamicAdapter.notifyDataSetChangedHandler();
						showToastShort("点赞成功");
					} else {
						showToastShort(responseResult.getApi_msg());
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

		});
	}

	/**
	 * Reports one post by id and shows the server's message when it refuses.
	 */
	private void report(String dynamicid) {
		HttpUtils.getInstance().interfaceapi("report/post/" + dynamicid + "?").executeGet(new HttpListener() {

			@Override
			public void onHttpSuccess(String result) {
				try {
					TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
					};
					Type type = typetoken.getType();
					Gson gson = new Gson();
					ResponseResult responseResult = gson.fromJson(result, type);
					if (responseResult.getApi_code().equals("200")) {
						showToastShort("举报成功");
					} else {
						showToastShort(responseResult.getApi_msg());
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

		});
	}

	/**
	 * Reporting oneself is blocked locally; otherwise this works like report, against the person
	 * endpoint.
	 */
	private void reportPerson(String userid) {
		if (userid.equals(App.getApp().getUserInfo().getUserid())) {
			showToastShort("您不能举报自己");
		} else {
			HttpUtils.getInstance().interfaceapi("report/person/" + userid + "?").executeGet(new HttpListener() {

				@Override
				public void onHttpSuccess(String result) {
					try {
						TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
						};
						Type type = typetoken.getType();
						Gson gson = new Gson();
						ResponseResult responseResult = gson.fromJson(result, type);
						if (responseResult.getApi_code().equals("200")) {
							showToastShort("举报成功");
						} else {
							showToastShort(responseResult.getApi_msg());
						}
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
				}

				@Override
				public void onException(Throwable e) {
					showToastShort("网络异常");
				}

			});
		}
	}

	/**
	 * Adding oneself to the blacklist is blocked locally; otherwise this sends the blacklist
	 * request and reports the outcome in a toast.
	 */
	private void laHeiPerson(String userid) {
		if (userid.equals(App.getApp().getUserInfo().getUserid())) {
			showToastShort("您不能拉黑自己");
		} else {
			HttpUtils.getInstance().interfaceapi("blacklist/add/" + userid + "?").executeGet(new HttpListener() {

				@Override
				public void onHttpSuccess(String result) {
					try {
						TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
						};
						Type type = typetoken.getType();
						Gson gson = new Gson();
						ResponseResult responseResult = gson.fromJson(result, type);
						if (responseResult.getApi_code().equals("200")) {
							showToastShort("拉黑成功");
						} else {
							showToastShort(responseResult.getApi_msg());
						}
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
				}

				@Override
				public void onException(Throwable e) {
					showToastShort("网络异常");
				}

			});
		}
	}

	/**
	 * Handles post updates from other screens on the main thread. Tag 1 syncs one post's counts,
	 * and tag 2 asks pullView to start a header refresh. Any other tag is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifyDynamic(NotifyDynamicEntity notifyEntify) {
		DynamicItem get = notifyEntify.getDynamicItem();
		switch (notifyEntify.getTag()) {
			case 1: {
				// Matches by post id, so every held copy with that id takes the like and comment
				// counts from the event's item.
				for (DynamicItem item : mDynamics)
					if (get.getId().equals(item.getId())) {
						item.setLike_num(get.getLike_num());
						item.setComment_num(get.getComment_num());
					}
				mDynamicAdapter.notifyDataSetChanged();
			}
				break;
			case 2: {
				// Starts the header pull programmatically, so the list is reloaded through the
				// same path as a user's pull.
				pullView.autoHead();
			}
				break;
		}
	}

}
