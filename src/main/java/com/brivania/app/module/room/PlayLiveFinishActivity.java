/*
 * Shows the end-of-broadcast summary for the current user: the viewer count passed in, the profile
 * (avatar, gender, nickname, level, VIP badge) from the user held by App, and how many fans and
 * points were gained. afterOnCreate first reads the pre-broadcast fan and point totals from the
 * Intent, then starts the user-detail request, then fills the profile views at once from the
 * cached user. When the request returns, whether or not parsing worked, a handler message runs
 * showInfo, which subtracts the saved totals from the user's current ones.
 */
package com.brivania.app.module.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

/**
 * 拜拜页
 * 
 */
public class PlayLiveFinishActivity extends BaseActivity {

	@Inject(R.id.tv_backhome)
	private TextView tv_backhome;

	@Inject(R.id.tv_newxingzuan)
	private TextView tv_newxingzuan;

	@Inject(R.id.tv_viewercount)
	private TextView tv_viewercount;

	@Inject(R.id.tv_newfans)
	private TextView tv_newfans;

	@Inject(R.id.iv_gender)
	private ImageView iv_gender;

	@Inject(R.id.iv_avatar)
	private XfermodeImageView iv_avatar;

	@Inject(R.id.tv_nick)
	private TextView tv_nick;

	@Inject(R.id.iv_level)
	private ImageView iv_level;

	@Inject(R.id.tv_level)
	private TextView tv_level;

	@Inject(R.id.levelRL)
	private RelativeLayout levelRL;

	@Inject(R.id.iv_isvip)
	private ImageView iv_isvip;

	@Inject(R.id.tv_new_xingbi_align)
	private TextView tv_new_xingbi_align;

	/**
	 * Fan and point totals from before the broadcast, read from the "fans" and "point" extras (0
	 * if absent); showInfo subtracts them from the current totals.
	 */
	private int oldFans;
	private int oldXingzuan;
	private String count;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_playlive_finish);
	}

	@Override
	protected void initViews() {

		// The label is "收获" followed by the point name from the stored config, so it follows
		// whatever the server configures.
		tv_new_xingbi_align.setText("收获" + App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
	}

	@Override
	protected void onSetListener() {

		tv_backhome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_backhome:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		// Shown as given; a missing "count" extra yields null, which the TextView shows as empty
		// text.
		count = intent.getStringExtra("count");
		oldFans = intent.getIntExtra("fans", 0);
		oldXingzuan = intent.getIntExtra("point", 0);
		tv_viewercount.setText(count);

		// Asynchronous: the profile views below are filled from the cached user without waiting
		// for this request.
		getUserInfo();

		UserInfo user = App.getApp().getUserInfo();
		Utils.showImage(PlayLiveFinishActivity.this, iv_avatar, 100, 100, NetConfig.getAvatar(user));
		if (user.isMan()) {
			iv_gender.setImageResource(R.drawable.gender_boy);
		} else {
			iv_gender.setImageResource(R.drawable.gender_girl);
		}
		tv_nick.setText(user.getNickName());

		// When no level row matches the rank id, the whole level block is hidden but keeps its
		// space (INVISIBLE, not GONE).
		LevelTable level = LevelTableManager.getInstance().findByRankId(user.getRankid());
		if (level == null) {
			levelRL.setVisibility(View.INVISIBLE);
		} else {
			Utils.showImage(this, iv_level, NetConfig.getImageUrl(level.getImg()));
			tv_level.setText(level.getLevel());
		}

		// vip	时间
		long viptime = App.getApp().getUserInfo().getVip_util() * 1000L;
		// vip_util is in seconds and is scaled to milliseconds to compare with the clock, e.g.
		// 1,700,000,000 s becomes 1,700,000,000,000 ms; the badge shows only while that instant is
		// still in the future, and zero or negative hides it.
		if (viptime > 0) {
			long currentMS = CommonUtil.getCurrentMS();
			if (viptime - currentMS > 0) {
				iv_isvip.setVisibility(View.VISIBLE);
			} else {
				iv_isvip.setVisibility(View.GONE);
			}
		} else {
			iv_isvip.setVisibility(View.GONE);
		}
	}

	private void getUserInfo() {

		HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onHttpSuccess(String responseStr) {

				try {
					Gson gson = new Gson();
					Type type = new TypeToken<UserDetailResponse>() {
					}.getType();
					UserDetailResponse result = gson.fromJson(responseStr, type);
					// The code is compared as the string "200"; any other code shows api_msg as a
					// toast, and a null result throws and is caught below.
					if (result.getApi_code().equals("200")) {
						saveUserInfo(result);
					} else {
						showToastShort("" + result.getApi_msg());
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// Sent after the try/catch so showInfo runs on every successful response, even if
				// parsing or saving failed.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onException(Throwable error) {
			}
		});
	}

	/**
	 * Built during activity construction on the main thread, so showInfo runs on the UI thread;
	 * the message's what value is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			showInfo();
		};
	};

	private void showInfo() {

		String newfanss = "0";
		String newpoint = "0";
		UserInfo userinfo = App.getApp().getUserInfo();

		try {
			// Example: 120 fans now and 100 before gives "20"; a drop or no change gives "0".
			int newfans = (int) userinfo.getFannum();
			int offfans = newfans - oldFans;
			if (offfans > 0) {
				newfanss = String.valueOf(offfans);
			} else {
				newfanss = "0";
			}
		} catch (NumberFormatException e) {
			LogDebug.e(e);
		}
		try {
			// totalpoint is parsed as an integer; a non-numeric value throws, is logged, and
			// leaves "0" on screen.
			int newxingzuan = Integer.valueOf(userinfo.getTotalpoint());
			int offxingzuan = newxingzuan - oldXingzuan;
			if (offxingzuan > 0) {
				newpoint = String.valueOf(offxingzuan);
			} else {
				newpoint = "0";
			}
		} catch (NumberFormatException e) {
			LogDebug.e(e);
		}

		tv_newfans.setText(newfanss);
		tv_newxingzuan.setText(newpoint);

	}
}
