/*
 * Shows one post: the author header, a photo grid or a video cover, the like state and count, up
 * to three liker avatars, and a paged comment list. The post arrives under the intent extra
 * "dynamic", either as a whole DynamicItem or as an id string. With only an id, queryDetail
 * fetches it first and Handler message 4 runs showDynamicInfo again. Every request shares
 * mDynamic, the two lists and the paging fields, and hands view work to mHandler. Liking,
 * unliking, adding and deleting comments each post a NotifyDynamicEntity with tag 1 on EventBus,
 * carrying the updated mDynamic.
 */
package com.brivania.app.module.found.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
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
import com.brivania.app.entity.event.NotifyDynamicEntity;
import com.brivania.app.module.user.UserInfoDetailActivity;
import com.brivania.app.pojo.IntResponse;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.dynamic.CommentListResponse;
import com.brivania.app.pojo.dynamic.CommentListResponse.CommentItem;
import com.brivania.app.pojo.dynamic.DynamicListResponse;
import com.brivania.app.pojo.dynamic.DynamicListResponse.DynamicItem;
import com.brivania.app.pojo.dynamic.LikeListResponse;
import com.brivania.app.pojo.dynamic.LikeListResponse.LikeItem;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.HttpUtils.HttpListener;
import com.brivania.app.util.HttpUtils.RequestParam;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.activity.LargePhotoActivity;
import com.brivania.app.widget.activity.VideoPlayActivity;
import com.brivania.app.widget.dialog.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout.PullListener;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

public class DynamicDetailActivity extends BaseActivity {
	
	@Inject(R.id.iv_back)private ImageView iv_back;
	@Inject(R.id.iv_avatar)
	private XfermodeImageView iv_avatar;
	@Inject(R.id.iv_gender)
	private ImageView iv_gender;
	@Inject(R.id.iv_vip)
	private ImageView iv_vip;
	@Inject(R.id.iv_level)
	private ImageView iv_level;
	@Inject(R.id.tv_nick)
	private TextView tv_nick;
	@Inject(R.id.tv_time)
	private TextView tv_time;
	@Inject(R.id.tv_level)
	private TextView tv_level;
	
	@Inject(R.id.tv_content)private TextView tv_content;
	@Inject(R.id.scrollview)private NestedScrollView scrollview;
	@Inject(R.id.pullView)private PullLayout pullView;
	@Inject(R.id.levelRL)private RelativeLayout levelRL;
	@Inject(R.id.rv_comments)private RecyclerView rv_comments;
	@Inject(R.id.et_comment)private TextView et_comment;
	@Inject(R.id.iv_like)private ImageView iv_like;
	@Inject(R.id.iv_myavatar)private XfermodeImageView iv_myavatar;
	@Inject(R.id.tv_publish)private TextView tv_publish;
	@Inject(R.id.rv_photos)private RecyclerView rv_photos;
	
	private PhotoAdapter mPhotoAdapter;
	
	@Inject(R.id.videoRL)private RelativeLayout videoRL;
	@Inject(R.id.iv_photo)private ImageView iv_photo;
	@Inject(R.id.tv_viewer)private TextView tv_viewer;
	@Inject(R.id.detailLL)private LinearLayout detailLL;
	
	@Inject(R.id.tv_likenum)private TextView tv_likenum;
	@Inject(R.id.rv_liker)private RecyclerView rv_liker;
	
	private LikerAdapter mLikerAdapter;
	private ArrayList<LikeItem> mLikers;
	
	private CommentAdapter mCommentAdapter;
	private ArrayList<CommentItem> mComments;
	
	private DynamicItem mDynamic;
	
	private ConfirmDialog mDeleteCommentDialog;

	private String mDynamicId;
	
	/**
	 * pageNo is zero-based, and pageNum is both the page size sent to the server and the divisor
	 * used to decide whether a further page may exist.
	 */
	private int pageNo = 0, pageNum = 15;//评论分页属性
	
	private static final int MODE_REFRESH = 0, MODE_LOADMORE = 1, MODE_QUERY = 2;
	/**
	 * MODE_QUERY marks the first load, which shows a progress dialog instead of a pull gesture.
	 * getComments reads this mode to choose between replacing and appending, and to decide which
	 * indicator to close.
	 */
	private int currentMode = MODE_QUERY;//0-刷新，1-加载更多
	
	/**
	 * Written by checkZan, zan and cancelZan. onClick reads it to choose between like and unlike,
	 * and notifyLikeStatus reads it to pick the icon.
	 */
	private boolean isLike = false;
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_dynamicdetail);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		iv_like.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		detailLL.setOnClickListener(this);
		videoRL.setOnClickListener(this);
		pullView.setPullListener(new PullListener() {
			@Override
			public void onHeading(PullLayout pullToRefreshLayout) {
				// A pull-down restarts the comments from page 0 and replaces the list. It also
				// re-reads the like state and the liker strip.
				pageNo = 0;
				currentMode = MODE_REFRESH;
				getComments();
				checkZan();
				getLikeList();
			}
			
			@Override
			public void onFooting(PullLayout pullToRefreshLayout) {
				// Derives the next comment page from the number already loaded; e.g. 30 comments
				// with pageNum 15 requests page 2. A partial last page rounds down, so that page
				// is fetched again, and the comments already held from it are skipped.
				pageNo = mComments.size() / pageNum;
				currentMode = MODE_LOADMORE;
				getComments();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.detailLL:
			toUserDetailActivity();
			break;
			
		case R.id.videoRL:
			Intent intent = new Intent(this, VideoPlayActivity.class);
			// The player receives the post's vod_id as its "videopath" extra.
			intent.putExtra("videopath", mDynamic.getVod_id());
			startActivity(intent);
			
			break;
			
		case R.id.iv_like:
			if(isLike){//已点赞
				cancelZan();
			}else{
				zan();
			}
			break;

		case R.id.tv_publish:
			addComment();
			break;
		default:
			break;
		}
	}

	private void toUserDetailActivity() {
		Intent intent = new Intent(this, UserInfoDetailActivity.class);
		intent.putExtra("userinfo", mDynamic.getUser().getId());
		startActivity(intent);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Cleared first because a failed cast below leaves the field unchanged. Without this, a
		// new intent that carries only an id would keep showing the previous post.
		mDynamic = null;
		try {
			// Both reads use the same "dynamic" key, so only the one matching the extra's real
			// type yields a value. A wrong-type cast throws, and the catch swallows it.
			mDynamic = (DynamicItem) intent.getSerializableExtra("dynamic");
		} catch (Exception e) {
		} 
		try {
			mDynamicId = intent.getStringExtra("dynamic");
		} catch (Exception e) {
		}
		showDynamicInfo();
	}
	
	@Override
	protected void onGetIntent(Intent intent) {
		try {
			mDynamic = (DynamicItem) intent.getSerializableExtra("dynamic");
		} catch (Exception e) {
		} 
		try {
			mDynamicId = intent.getStringExtra("dynamic");
		} catch (Exception e) {
		}
	}
	

	
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// The footer stays disabled here; getComments turns it on only after a full page has
		// loaded.
		pullView.setNeedAutoFooter(false);
		// Both lists and adapters must exist before showDynamicInfo fires requests, because those
		// callbacks write into mLikers and mComments.
		initLikerList();
		initCommentList();
		showDynamicInfo();
	}
	
	/** 初始化评论列表 */
	private void initCommentList(){
		mComments = new ArrayList<CommentItem>();
		mCommentAdapter = new CommentAdapter(this, mComments);
		rv_comments.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
		rv_comments.setAdapter(mCommentAdapter);
	}
	
	/** 获取评论数据
	 *  异步，需同步handler 
	 */
	private void getComments(){
		RequestParam params = new RequestParam();
		// Example: pageNo 1 with num 15 asks the server for the second block of 15 comments.
		params.add("page", String.valueOf(pageNo));
		params.add("num", String.valueOf(pageNum));
		HttpUtils.getInstance()
				.interfaceapi("comment/list/post/"+mDynamic.getId()+"?")
				.params(params)
				.executeGet(new HttpListener() {
					
					@Override
					public void onHttpSuccess(String result) {
						try {
							Gson gson = new Gson();
							TypeToken<CommentListResponse> typeToken = new TypeToken<CommentListResponse>() {
							};
							Type type = typeToken.getType();
							CommentListResponse responseResult = gson
									.fromJson(result, type);
							// api_code is compared as the string "200". Any other code leaves the
							// list untouched but still ends the spinner or gesture below.
							if (responseResult.getApi_code().equals("200")) {
								ArrayList<CommentItem> lives = responseResult
										.getData();
								// Refresh and the first query replace the list; only load-more
								// appends to it.
								if(currentMode!=MODE_LOADMORE){
									mComments.clear();
								}
								if (!CommonUtil.isEmpty(lives)) {
									// Start index: held count minus comments on earlier pages.
									// With 20 held and pageNo 1, 20 - 15 = 5, so the first five
									// items repeat and are dropped. After a clear, size is 0 and
									// pageNo is 0, so the start is 0. Math.min keeps a short reply
									// from making the start run past its end.
									mComments.addAll(lives.subList(Math.min(mComments.size() - pageNo * pageNum, lives.size()), lives.size()));
								}
								//保持mHandler从其他线程处理通知ui线程，避免程序闪退
								mCommentAdapter.notifyDataSetChangedHandler();
							}
						} catch (Exception e) {
							LogDebug.e(e);
						}
						// Only the first query opened the progress dialog. Pull gestures are
						// closed through mHandler instead.
						if(currentMode==MODE_QUERY){
							dismissBbProgress();
						}else{
							stopRefreshOrLoad();
						}
						// A further page is assumed only when the count is a non-zero multiple of
						// pageNum. For example, 15 or 30 enables the footer, while 0 or 20
						// disables it.
						if(mComments.size()%pageNum==0&&mComments.size()!=0){
							pullView.setCanPullFoot(true);
						}else{
							pullView.setCanPullFoot(false);
						}
					}
					
					@Override
					public void onException(Throwable arg0) {
						//网络异常时也要根据具体情况判断是否显示加载更多
						if(mComments.size()%pageNum==0&&mComments.size()!=0){
							pullView.setCanPullFoot(true);
						}else{
							pullView.setCanPullFoot(false);
						}
						if(currentMode==MODE_QUERY){
							dismissBbProgress();
						}else{
							stopRefreshOrLoad();
						}
					}
				});
	}
	
	/** 通过Handler停止刷新或者加载 */
	private void stopRefreshOrLoad() {
		// Message what 2 (MODE_QUERY) tells mHandler to close the header or the footer, depending
		// on currentMode.
		mHandler.sendEmptyMessage(MODE_QUERY);
	}
	
	/** 初始化点赞列表 */
	private void initLikerList(){
		mLikers = new ArrayList<LikeItem>(); 
		mLikerAdapter = new LikerAdapter(this, mLikers);
		// A horizontal, non-reversed strip for the liker avatars.
		rv_liker.setLayoutManager(new AutoMeasureLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rv_liker.setAdapter(mLikerAdapter);
	}

	/**
	 * 显示dynamic头部布局数据
	 */
	private void showDynamicInfo(){
		// With neither extra the page has nothing to show and closes. An id alone triggers a
		// fetch, whose success re-enters this method with mDynamic set.
		if(mDynamic==null&&mDynamicId==null){
			finish(); 
			return;
		}else if(mDynamic == null&&!CommonUtil.isEmpty(mDynamicId)){//数据传递的是id，则获取详细数据
			queryDetail();
			return;
		}
		
		boolean video = false;
		
		// A post counts as video only when both vod_id and id are non-empty; otherwise the text
		// and photo layout is used.
		if(!CommonUtil.isEmpty(mDynamic.getVod_id())&&!CommonUtil.isEmpty(mDynamic.getId())){
			video = true;
		}
		
		// Resets paging before the first comment page, so a repeat call through onNewIntent or
		// message 4 starts over from page 0.
		pageNo = 0;
		currentMode = MODE_QUERY;
		showBbProgress();
		getComments();
		checkZan();
		getLikeList();
		
		DynamicListResponse.User user = mDynamic.getUser();
		tv_nick.setText(user.getNickname());
		if("1".equals(user.getGender())){
			iv_gender.setImageResource(R.drawable.gender_boy);
		}else{
			iv_gender.setImageResource(R.drawable.gender_girl);
		}
		Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
		Utils.showImage(this, iv_myavatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
		// created_at is in seconds. The long literal keeps the millisecond product in 64-bit
		// arithmetic.
		long time = mDynamic.getCreated_at()*1000L;
		tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
		//会员状态 显示
		long viptime = user.getVip_util();
		// The badge shows only when vip_util is positive and still later than the current time in
		// seconds. A value of 0, or any past time, hides it.
		if (viptime > 0) {
			long current = CommonUtil.getCurrentMS() / 1000;
			if (current < viptime) {
				iv_vip.setVisibility(View.VISIBLE);
			} else {
				iv_vip.setVisibility(View.INVISIBLE);
			}
		} else {
			iv_vip.setVisibility(View.INVISIBLE);
		}
		//等级显示
		LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
		// An unknown rank_id hides the whole level block.
		if(levelTable==null){
			levelRL.setVisibility(View.INVISIBLE);
		}else{
			Utils.showImage(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));//等级小图标
			tv_level.setText(levelTable.getLevel());
		}
		String content = mDynamic.getContent();
		if(video){
			tv_content.setVisibility(View.GONE);
			rv_photos.setVisibility(View.GONE);
			videoRL.setVisibility(View.VISIBLE);
			// The video cover is the author's live_banner image, not an image taken from the post
			// itself.
			Utils.showImage(this, iv_photo, 310, 250, NetConfig.getImageUrl(mDynamic.getUser().getLive_banner()));
			tv_viewer.setText(mDynamic.getView_num());
		}else{
			tv_content.setVisibility(View.VISIBLE);
			rv_photos.setVisibility(View.VISIBLE);
			videoRL.setVisibility(View.GONE);
			if(CommonUtil.isEmpty(content)){//内容为空，隐藏View
				tv_content.setVisibility(View.GONE);
			}else{
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(content);
			}
			//照片属性
			rv_photos.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
			mPhotoAdapter = new PhotoAdapter(this, mDynamic.getImgs());
			rv_photos.setAdapter(mPhotoAdapter);
		}
	}
	
	/** 查询动态详细信息 */
	private void queryDetail(){
		showBbProgress();
		HttpUtils.getInstance()
				.interfaceapi("post/detail/"+ mDynamicId + "?")
				.executeGet(new HttpListener() {
					
					@Override
					public void onHttpSuccess(String result) {
						try {
							Gson gson = new Gson();
							// The detail reply is parsed straight into DynamicItem, which itself
							// carries api_code and api_msg.
							mDynamic = gson.fromJson(result, DynamicListResponse.DynamicItem.class);
							if(mDynamic.getApi_code().equals("200")){
								// Message 4 runs showDynamicInfo through mHandler, which lays out
								// the header and starts the comment and like requests.
								mHandler.sendEmptyMessage(4);
							}else{
								showToastShort(mDynamic.getApi_msg());
							}
						} catch (Exception e) {
							LogDebug.e(e);
						}
						dismissBbProgress();
					}
					
					@Override
					public void onException(Throwable arg0) {
						dismissBbProgress();
						showToastShort("网络异常");
					}
				});
	}
	
	/**
	 * A no-argument Handler binds to the thread that builds the activity. Codes: 0 redraws the
	 * like icon and count, 1 reloads the liker strip, 2 closes the pull header or footer, 3
	 * scrolls to the top, 4 shows the post. Codes 0 to 2 reuse the MODE values but mean different
	 * things here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODE_REFRESH:
				notifyLikeStatus();
				break;
			case MODE_LOADMORE:
				getLikeList();
				break;
			case MODE_QUERY:
				// Only a pull-down refresh closes the header; load-more and any other mode close
				// the footer.
				if (currentMode == MODE_REFRESH) {
					pullView.headFinish();
				} else {
					pullView.footFinish();
				}
				break;
			case 3:
				scrollToFirst();
				break;
			case 4:
				showDynamicInfo();
				break;
			default:
				break;
			}
		}
	};
	
	private class PhotoAdapter extends BaseAdapter<PhotoHolder, String>{

		public PhotoAdapter(Context context, ArrayList<String> datas) {
			super(context, datas);
		}
		
		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_photo, parent, false);
		}
		
		@Override
		protected PhotoHolder createViewHolder(ViewGroup parent, View itemView,
				int viewType) {
			return new PhotoHolder(itemView);
		}
		
		@Override
		protected void afterBindViewHolder(PhotoHolder holder, final int position) {
			// Three cells share the screen width less 20dp. For example, 1080px wide at 3px per dp
			// gives (1080 - 60) / 3 = 340px tall.
			holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels-CommonUtil.dip2px(20, getContext()))/3;
			Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position)));
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(), LargePhotoActivity.class);
					// The viewer gets the tapped index, the adapter's whole URL list and a boolean
					// extra set to true.
					intent.putExtra("position", position);
					intent.putExtra("list", getDatas());
					intent.putExtra("boolean", true);
					getContext().startActivity(intent);
				}
			});
		}
	}
	
	
	private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
		@Inject(R.id.iv_photo)
		private ImageView iv_photo;

		public PhotoHolder(View itemView) {
			super(itemView);
		}

	}
	
	/** 检查当前用户是否点赞了该帖子 */
	private void checkZan(){
		// Asks whether the current user likes this post; data 1 means liked, and anything else
		// means not.
		HttpUtils.getInstance()
				.interfaceapi("post/isstar/"+mDynamic.getId()+"?")
				.executeGet(new HttpListener() {
					
					@Override
					public void onHttpSuccess(String result) {
						try {
							TypeToken<IntResponse> typetoken = new TypeToken<IntResponse>() {};
							Type type = typetoken.getType();
							Gson gson = new Gson();
							IntResponse responseresult = gson.fromJson(result,type);
							if(responseresult.getApi_code().equals("200")){
								if(responseresult.getData() == 1){//1点赞，0未点赞
									isLike = true;
								}else{
									isLike = false;
								}
							}
						} catch (Exception e) {
							LogDebug.e(e);
						}
						// The redraw is sent even when parsing fails, so the icon shows whatever
						// isLike now holds. A network failure sends nothing and leaves the icon as
						// it was.
						notifyLikeStatusHandler();
					}
					
					@Override
					public void onException(Throwable arg0) {
					}
				});
	}
	
	/** 获取点赞列表，赞的数量显示，头像显示 */
	private void getLikeList(){
		RequestParam params = new RequestParam();
		// Only page 0 with three entries is requested; the count shown comes from the reply's
		// number field, not from the list length.
		params.add("page", "0");
		params.add("num", "3");
		HttpUtils.getInstance()
				.interfaceapi("post/likelist/"+mDynamic.getId()+"?")
				.params(params)
				.executeGet(new HttpListener() {
					
					@Override
					public void onHttpSuccess(String result) {
						try {
							TypeToken<LikeListResponse> typetoken = new TypeToken<LikeListResponse>() {};
							Type type = typetoken.getType();
							Gson gson = new Gson();
							LikeListResponse responseresult = gson.fromJson(result,type);
							if(responseresult.getApi_code().equals("200")){
								// The server's total replaces the local like count before the icon
								// and count are redrawn.
								mDynamic.setLike_num(Integer.valueOf(responseresult.getNumber()));
								notifyLikeStatusHandler();
								mLikers.clear();
								ArrayList<LikeItem> likers = responseresult.getLikepeople();
								if(!CommonUtil.isEmpty(likers)){
									int size = likers.size();
									// Caps the strip at three avatars even if the server returns
									// more.
									size = size>3?3:size;
									for(int i=0;i<size;i++){
										mLikers.add(likers.get(i));
									}
								}
								mLikerAdapter.notifyDataSetChangedHandler();
							}
						} catch (Exception e) {
							LogDebug.e(e);
						}
						notifyLikeStatusHandler();
					}
					
					@Override
					public void onException(Throwable arg0) {
					}
				});
	}
	
	/**
	 * 点赞帖子
	 */
	private void zan(){
		HttpUtils.getInstance()
				.interfaceapi("post/star/"+mDynamic.getId()+"?")
				.executeGet(new HttpListener() {
					
					@Override
					public void onHttpSuccess(String result) {
						try {
							TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {};
							Type type = typetoken.getType();
							Gson gson = new Gson();
							ResponseResult responseresult = gson.fromJson(result,type);
							if(responseresult.getApi_code().equals("200")){
								// The count is raised locally by one after a successful reply, not
								// re-read from the server.
								int count = mDynamic.getLike_num();
								mDynamic.setLike_num(++count);
								showToastShort("点赞成功");
								notifyLikeStatusHandler();//通知数量
								isLike = true;
								NotifyDynamicEntity notifyEntify = new NotifyDynamicEntity();
								notifyEntify.setDynamicItem(mDynamic);
								notifyEntify.setTag(1);
								EventBus.getDefault().post(notifyEntify);
								// Reloads the liker strip through mHandler so the new liker can
								// appear among the first three.
								getLikeListHandler();
							}else{
								showToastShort("操作失败");
							}
						} catch (Exception e) {
							LogDebug.e(e);
							showToastShort("操作失败");
						}
					}
					@Override
					public void onException(Throwable arg0) {
						showToastShort("网络异常");
					}
				});
	}
	
	/**
	 * 取消点赞方法
	 */
	private void cancelZan(){
		HttpUtils.getInstance()
				.interfaceapi("post/unstar/"+mDynamic.getId()+"?")
				.executeGet(new HttpListener() {
					
					@Override
					public void onHttpSuccess(String result) {
						try {
							TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {};
							Type type = typetoken.getType();
							Gson gson = new Gson();
							ResponseResult responseresult = gson.fromJson(result,type);
							if(responseresult.getApi_code().equals("200")){
								int count = mDynamic.getLike_num();
								// The count is lowered locally by one to mirror zan.
								mDynamic.setLike_num(--count);
								showToastShort("取消点赞");
								notifyLikeStatusHandler();//通知数量
								isLike = false;
								NotifyDynamicEntity notifyEntify = new NotifyDynamicEntity();
								notifyEntify.setDynamicItem(mDynamic);
								notifyEntify.setTag(1);
								EventBus.getDefault().post(notifyEntify);
								// The strip is reloaded only when the current user is among the
								// avatars held, since removing a like changes nothing else shown
								// there.
								for(LikeItem likeItem:mLikers){
									if(App.getApp().getUserInfo().getUserid().equals(likeItem.getUser().getId())){
										getLikeListHandler();
									}
								}
							}else{
								showToastShort("操作失败");
							}
						} catch (Exception e) {
							LogDebug.e(e);
							showToastShort("操作失败");
						}
					}
					@Override
					public void onException(Throwable arg0) {
						showToastShort("网络异常");
					}
				});
	}
	
	/**
	 * 通过Handler Message通知，获取点赞列表
	 */
	private void getLikeListHandler(){
		mHandler.sendEmptyMessage(MODE_LOADMORE);
	}
	
	/** 
	 * 通过Handler Message通知，改变点赞状态
	 */
	private void notifyLikeStatusHandler(){
		mHandler.sendEmptyMessage(MODE_REFRESH);
	}
	
	/**
	 * 点赞头部view 显示点赞个数
	 */
	private void notifyLikeStatus(){
		if(isLike){//已经点赞
			iv_like.setImageResource(R.drawable.like_on);
		}else{
			iv_like.setImageResource(R.drawable.like_no);
		}
		tv_likenum.setText(String.valueOf(mDynamic.getLike_num()));
	}
	
	/**
	 * 显示删除评论提示框
	 */
	private void showDeleteCommentDialog(final CommentItem commentItem){
		// The dialog is built once and reused. The listener is replaced on every call, so
		// confirming deletes the comment passed in this time.
		if(mDeleteCommentDialog==null){
			mDeleteCommentDialog = new ConfirmDialog(this);
			mDeleteCommentDialog.setTitle("删除评论");
			mDeleteCommentDialog.setTip("确定删除评论吗？");
			mDeleteCommentDialog.setConfirm("确定");
		}
		mDeleteCommentDialog.setListener(new ConfirmDialog.Listener() {
			@Override
			public void onConfirm() {
				deleteComment(commentItem);
			}
		});
		mDeleteCommentDialog.show();
	}
	
	/**
	 * 删除评论
	 */
	private void deleteComment(final CommentItem commentItem){
		HttpUtils.getInstance()
				.interfaceapi("comment/delete/"+commentItem.getId()+"?")
				.executeGet(new HttpListener() {
					
					@Override
					public void onHttpSuccess(String result) {
						try {
							TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {};
							Type type = typetoken.getType();
							Gson gson = new Gson();
							ResponseResult responseresult = gson.fromJson(result,type);
							if(responseresult.getApi_code().equals("200")){
								showToastShort("删除成功");
								// Removes the local entry and lowers comment_num by one; the held
								// page is not fetched again.
								mComments.remove(commentItem);
								mCommentAdapter.notifyDataSetChangedHandler();
								NotifyDynamicEntity entify = new NotifyDynamicEntity();
								entify.setTag(1);
								mDynamic.setComment_num(mDynamic.getComment_num() - 1);
								entify.setDynamicItem(mDynamic);
								EventBus.getDefault().post(entify);
							}else{
								showToastShort("操作失败");
							}
						} catch (Exception e) {
							LogDebug.e(e);
							showToastShort("操作失败");
						}
					}
					
					@Override
					public void onException(Throwable arg0) {
						showToastShort("操作失败");
					}
				});
	}
	
	/**
	 * 帖子中添加评论
	 */
	private void addComment(){
		String comment = et_comment.getText().toString();
		if(CommonUtil.isEmpty(comment)){
			showToastShort("请输入评论内容");
		}else{
			RequestParam param = new RequestParam();
			param.add("content", comment);
			HttpUtils.getInstance()
					.interfaceapi("comment/add/post/"+mDynamic.getId()+"?")
					.params(param)
					.executeGet(new HttpListener() {
						@Override
						public void onHttpSuccess(String result) {
							try {
								Gson gson = new Gson();
								TypeToken<CommentListResponse> typeToken = new TypeToken<CommentListResponse>() {};
								Type type = typeToken.getType();
								CommentListResponse responseResult = gson.fromJson(result, type);
								// A successful add returns a comment list, which replaces
								// everything held. Paging restarts at page 0, and the view scrolls
								// to the top to show the new comment.
								if (responseResult.getApi_code().equals("200")) {
									//添加评论之后，直接到列表第一页展示新增评论，刷新列表
									pageNo = 0;
									ArrayList<CommentItem> lives = responseResult.getData();
									mComments.clear();
									if (!CommonUtil.isEmpty(lives)) {
										mComments.addAll(lives);
									}
									//保持mHandler从其他线程处理通知ui线程，避免程序闪退
									mCommentAdapter.notifyDataSetChangedHandler();
									scrollToFirstHandler();
									
									NotifyDynamicEntity entify = new NotifyDynamicEntity();
									entify.setTag(1);
									mDynamic.setComment_num(mDynamic.getComment_num() + 1);
									entify.setDynamicItem(mDynamic);
									EventBus.getDefault().post(entify);
								}else{
									showToastShort("操作失败");
								}
							} catch (Exception e) {
								LogDebug.e(e);
								showToastShort("操作失败");
							}
						}
						
						@Override
						public void onException(Throwable arg0) {
							showToastShort("操作失败");
						}
					});
			// The input is cleared and refocused as soon as the request is sent, before any reply
			// arrives.
			et_comment.setText("");
			et_comment.requestFocus();
		}
	}
	
	/**
	 * 滑动到顶部
	 */
	private void scrollToFirstHandler(){
		mHandler.sendEmptyMessage(3);
	}
	
	private void scrollToFirst(){
		// Scrolls the outer NestedScrollView, because the comment list is measured to full height
		// inside it.
		scrollview.fullScroll(View.FOCUS_UP);
	}
	
	private class CommentAdapter extends BaseAdapter<CommentHolder, CommentItem>{
		public CommentAdapter(Context context,
				ArrayList<CommentItem> datas) {
			super(context, datas);
		}
		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_comment, parent, false);
		}
		@Override
		protected CommentHolder createViewHolder(ViewGroup parent, View itemView,
				int viewType) {
			return new CommentHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(CommentHolder holder, int position) {
			final CommentItem item = getItem(position);
			final CommentListResponse.User user = item.getUser();
			holder.tv_nick.setText(user.getNickname());
			if("1".equals(user.getGender())){
				holder.iv_gender.setImageResource(R.drawable.gender_boy);
			}else{
				holder.iv_gender.setImageResource(R.drawable.gender_girl);
			}
			Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
			long time = item.getCreated_at()*1000L;
			holder.tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
			//会员状态 显示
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
			//等级显示
			LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
			if(levelTable==null){
				holder.levelRL.setVisibility(View.INVISIBLE);
			}else{
				// Set back to visible on purpose: holders are recycled, and the row may have been
				// hidden for an earlier comment.
				holder.levelRL.setVisibility(View.VISIBLE);
				Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));//等级小图标
				holder.tv_level.setText(levelTable.getLevel());
			}
			holder.tv_comment.setText(String.valueOf(item.getContent()));
			//长按删除评论
			holder.itemView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					//用户自己的评论才可以删除
					if(App.getApp().getUserInfo().getUserid().equals(user.getId())){
						showDeleteCommentDialog(item);
					}
					return false;
				}
			});
		}
	}
	
	private class CommentHolder extends android.support.v7.widget.RecyclerView.ViewHolder{
		@Inject(R.id.iv_avatar)
		public XfermodeImageView iv_avatar;
		@Inject(R.id.iv_gender)
		public ImageView iv_gender;
		@Inject(R.id.iv_level)
		public ImageView iv_level;
		@Inject(R.id.iv_vip)
		public ImageView iv_vip;
		@Inject(R.id.levelRL)
		public RelativeLayout levelRL;
		@Inject(R.id.tv_nick)
		public TextView tv_nick;
		@Inject(R.id.tv_level)
		public TextView tv_level;
		@Inject(R.id.tv_time)
		public TextView tv_time;
		@Inject(R.id.tv_comment)
		public TextView tv_comment;
		
		
		public CommentHolder(View itemView) {
			super(itemView);
		}
	}
	//------------------------点赞列表--------------------------------
	private class LikerAdapter extends BaseAdapter<LikeHolder, LikeItem>{

		public LikerAdapter(Context context, ArrayList<LikeItem> datas) {
			super(context, datas);
		}
		
		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_liker, parent, false);
		}
		
		@Override
		protected LikeHolder createViewHolder(ViewGroup parent, View itemView,
				int viewType) {
			return new LikeHolder(itemView);
		}
		
		@Override
		protected void afterBindViewHolder(LikeHolder holder, int position) {
			// Each liker cell shows only the avatar, keyed by user id and avatar update time.
			final LikeListResponse.User item = getItem(position).getUser();
			Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getId(), item.getUpdate_avatar_time()));
		}
	}
	
	private class LikeHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
		@Inject(R.id.iv_avatar)
		public XfermodeImageView iv_avatar;
		
		public LikeHolder(View itemView) {
			super(itemView);
		}
	}

}
