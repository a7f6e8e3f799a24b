/*
 * Shows the user's withdrawal allowance, worked out from their point balance and limits sent by
 * the server, and submits a withdrawal once the user completes a share. afterOnCreate registers
 * with EventBus and calls refreshInfo, whose reply fills the limit and count fields and posts what
 * 0 to mHandler, which runs showPoint. Tapping withdraw opens the share dialog; a successful share
 * calls withDraw with the amount showPoint last computed, and a successful withdrawal refetches
 * user details and limits. Error codes from the withdrawal route to relogin, identity
 * verification, phone binding or WeChat binding, and a WeChat bind can post fresh UserInfo that
 * re-runs showPoint through onUserInfoChanged.
 */
package com.brivania.app.module.personal.exchange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.config.NetConfig;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.module.login.PreLoginActivity;
import com.brivania.app.module.personal.verify.IdentityActivity;
import com.brivania.app.module.setting.BindMobileActivity;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.pojo.withdraw.WithDrawInfoResponse;
import com.brivania.app.pojo.withdraw.WithDrawResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.widget.dialog.ShareOptionDialog;
import com.brivania.app.widget.dialog.TipDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.Map;

import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithDrawActivity extends BaseActivity {

	@Inject(R.id.iv_back)
	private ImageView iv_back;

	@Inject(R.id.tv_kefu)
	private TextView tv_kefu;

	@Inject(R.id.tv_withdrawrecord)
	private TextView tv_withdrawrecord;

	@Inject(R.id.tv_done)
	private TextView tv_done;

	@Inject(R.id.tv_remain)
	private TextView tv_remain;

	@Inject(R.id.tv_point)
	private TextView tv_point;

	@Inject(R.id.tv_pointname)
	private TextView tv_pointname;

	@Inject(R.id.tv_rate)
	private TextView tv_rate;

	@Inject(R.id.tv_total)
	private TextView tv_total;

	@Inject(R.id.tv_once)
	private TextView tv_once;

	@Inject(R.id.tv_maxcount)
	private TextView tv_maxcount;

	@Inject(R.id.tv_min)
	private TextView tv_min;

	@Inject(R.id.tv_max)
	private TextView tv_max;

	@Inject(R.id.tv_withdraw)
	private TextView tv_withdraw;

	@Inject(R.id.tv_exchange)
	private TextView tv_exchange;

	@Inject(R.id.pullView)
	private PullLayout pullView;

	/**
	 * Kept as text for display; showPoint parses it with Integer.parseInt, so the "0" default
	 * parses before any server reply arrives.
	 */
	private String doneCount = "0";

	private String remainCount = "0";

	/**
	 * Display text: the server's tax rate with "%" appended in refreshInfo.
	 */
	private String rate = "0%";

	/**
	 * Amount sent by withDraw; only showPoint assigns it, so a share before any showPoint run
	 * sends 0.
	 */
	private long withdraw = 0;

	/**
	 * Divisor that turns points into withdrawal units in showPoint; it stays 0 until refreshInfo
	 * gets a "200" reply.
	 */
	private int JF_TIXIAN;

	/**
	 * Upper threshold, compared against the raw point balance and divided by JF_TIXIAN for
	 * display.
	 */
	private int XNB_TI_MAX;

	/**
	 * Lower threshold; a balance below it gives a withdrawal amount of 0.
	 */
	private int XNB_TI_MIN;

	private UMShareAPI mUMShareAPI;

	private ShareOptionDialog mShareDialog;

	private TipDialog mTipDialog;

	private UMShareListener mShareListener=new UMShareListener() {

		// Only a completed share leads to a withdrawal; error and cancel do nothing.
		@Override
		public void onResult(SHARE_MEDIA share_media) {
			// The withdrawal request and the share report are separate requests, and neither waits
			// for the other's reply.
			withDraw();
			addShareCount();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {

		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {

		}
	};

	// what 0: refresh the withdraw figures, what 1: show msg.obj in a tip dialog
	private Handler mHandler=new Handler() {

		// The handler is created while the activity is constructed, so messages run on that
		// thread's looper rather than inside network callbacks.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				showPoint();
				break;
			case 1:
				// Skips the dialog when the activity is finishing, so no window is shown for a
				// closing screen.
				if (WithDrawActivity.this.isFinishing()) {
					break;
				}
				// The dialog is built once and reused; only the tip text changes per message.
				if (mTipDialog == null) {
					mTipDialog = new TipDialog(WithDrawActivity.this);
					mTipDialog.setTitle("温馨提示");
					mTipDialog.setConfirm("知道了");
				}
				mTipDialog.setTip(msg.obj.toString());
				mTipDialog.show();
				break;
			}
		}
	};

	@Override
	protected void onSetContentView() {

		setContentView(R.layout.activity_withdraw);
	}

	@Override
	protected void initViews() {

		// Both labels take their names from App's stored config info instead of fixed strings.
		tv_exchange.setText("兑换" + App
									   .getApp()
									   .getConfigInfoFromPrefrence()
									   .getBALANCE_NAME());
		tv_pointname.setText(App
							         .getApp()
							         .getConfigInfoFromPrefrence()
							         .getPOINT_NAME());
	}

	@Override
	protected void onSetListener() {

		// All five views share this activity as listener, so each tap goes through onClick's
		// switch on view id.
		iv_back.setOnClickListener(this);
		tv_kefu.setOnClickListener(this);
		tv_withdrawrecord.setOnClickListener(this);
		tv_withdraw.setOnClickListener(this);
		tv_exchange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_kefu:
			SysUtil.callPhone(this, App
					.getApp()
					.getConfigInfoFromPrefrence()
					.getPHONE_NUMBER());
			break;
		case R.id.tv_withdrawrecord:
			startActivity(WithDrawRecordActivity.class);
			break;
		// Withdraw does not send a request itself; the request is only sent from the share
		// listener after a share succeeds.
		case R.id.tv_withdraw:
			showShareDialog();
			break;
			case R.id.tv_exchange:
				startActivity(ExchangeActivity.class);
				break;
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {

		// Registration is needed for onUserInfoChanged and is undone in onDestroy.
		EventBus
				.getDefault()
				.register(this);
		// Header and footer are both off, so the layout gives no pull refresh on this screen.
		pullView.setNeedFooter(false);
		pullView.setNeedHeader(false);
		// Shows the cached point balance at once, before the server reply arrives.
		tv_point.setText(App
				                 .getApp()
				                 .getUserInfo()
				                 .getPoint());
		// The progress shown here is dismissed in refreshInfo on both the success and the
		// network-error path.
		showBbProgress();
		refreshInfo();
	}

	@Override
	protected void onDestroy() {

		EventBus
				.getDefault()
				.unregister(this);
		super.onDestroy();
	}

	private void refreshInfo() {

		// Fetches withdrawal counts, rate and limits; a network failure dismisses the progress and
		// shows a toast.
		HttpUtils
                .getInstance()
                .interfaceapi("withdraw-time?")
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable throwable) {

                        super.onException(throwable);
                        dismissBbProgress();
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String s) {

                        try {
                            Gson gson = new Gson();
                            WithDrawInfoResponse response = gson.fromJson(s, WithDrawInfoResponse.class);
                            // Only api_code "200" updates the fields; any other code shows the
                            // server's api_msg and leaves the old values.
                            if (response
                                    .getApi_code()
                                    .equals("200")) {
                                JF_TIXIAN = response.getJF_TIXIAN();
                                XNB_TI_MAX = response.getXNB_TI_MAX();
                                XNB_TI_MIN = response.getXNB_TI_MIN();
                                doneCount = response.getCount();
                                remainCount = response.getRemain();
                                rate = response.getTax_rate() + "%";
                                // Posts what 0 so showPoint runs through mHandler rather than
                                // directly in this callback.
                                mHandler.sendEmptyMessage(0);
                            } else {
                                showToastShort(response.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("查询剩余提现次数失败");
                        }
                        // Runs after both the handled and the caught outcomes, since the try
                        // catches every Exception.
                        dismissBbProgress();
                    }
                });
	}

	private void getUserInfo() {

		// Refetches the current user's details by userid; a network failure is ignored.
		HttpUtils
                .getInstance()
                .interfaceapi("users/detail/" + App
                        .getApp()
                        .getUserInfo()
                        .getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable throwable) {

                    }

                    @Override
                    public void onHttpSuccess(String s) {

                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {}.getType();
                            UserDetailResponse responseResult = gson.fromJson(s, type);
                            if (responseResult
                                    .getApi_code()
                                    .equals("200")) {
                                // Broadcasts only when saveUserInfo reports true; the posted
                                // UserInfo reaches onUserInfoChanged and any other subscriber.
                                if (saveUserInfo(responseResult)) {
                                    EventBus
                                            .getDefault()
                                            .post(App
                                                          .getApp()
                                                          .getUserInfo());
                                }
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
	}

	/**
	 * MAIN thread mode lets showPoint update views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoChanged(UserInfo userInfo) {

		showPoint();
	}

	/**
	 * Recomputes every figure from the stored counts and limits and the current point balance in
	 * App's user info.
	 */
	private void showPoint() {

		tv_done.setText(doneCount);
		tv_remain.setText(remainCount);
		tv_rate.setText(rate);
		String pointstring = App
				.getApp()
				.getUserInfo()
				.getPoint();
		tv_point.setText(pointstring);
		long point = Long.parseLong(pointstring);
		// Example with JF_TIXIAN 100: a balance of 3250 shows a total of 32, because long division
		// drops the remainder.
		tv_total.setText(String.valueOf(point / JF_TIXIAN));
		// With MAX 5000 and MIN 1000: a balance of 8000 gives 50, a balance of 500 gives 0, and
		// 3250 gives 32.
		if (point > XNB_TI_MAX) {
			withdraw = XNB_TI_MAX / JF_TIXIAN;
		} else if (point < XNB_TI_MIN) {
			withdraw = 0;
		} else {
			withdraw = point / JF_TIXIAN;
		}
		tv_once.setText(String.valueOf(withdraw));
		// Max count is done plus remaining, so 2 done and 3 remaining shows 5.
		int done = Integer.parseInt(doneCount);
		int remain = Integer.parseInt(remainCount);
		tv_maxcount.setText(String.valueOf(done + remain));
		// Limits are shown in withdrawal units, so MIN 1000 and MAX 5000 with JF_TIXIAN 100 show
		// 10 and 50.
		tv_min.setText(String.valueOf(XNB_TI_MIN / JF_TIXIAN));
		tv_max.setText(String.valueOf(XNB_TI_MAX / JF_TIXIAN));
	}

	private void showShareDialog() {

		// The dialog, its share content and its listener are set up once, on first use.
		if (mShareDialog == null) {
			mShareDialog = new ShareOptionDialog(this);
			UMImage image = new UMImage(this, NetConfig.getImageUrl("img/logo.png"));
			mShareDialog.setImage(image);
			mShareDialog.setText("卖萌不是罪，欢乐在群星");
			mShareDialog.setTitle("还不来群星直播？");
			// The shared link target is NetConfig.HOST.
			mShareDialog.setTarget(NetConfig.HOST);
			mShareDialog.setListener(mShareListener);
		}
		mShareDialog.show();
	}

	/**
	 * Reports a successful share; the listener overrides nothing, so the reply is ignored.
	 */
	private void addShareCount() {

		HttpUtils
                .getInstance()
                .interfaceapi("share/success?")
                .executeGet(new HttpUtils.HttpListener());
	}

	/**
	 * Posts the amount from the last showPoint run as "amount".
	 */
	private void withDraw() {

		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("amount",  String.valueOf(withdraw));
		HttpUtils
                .getInstance()
                .interfaceapi("withdraw?")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable throwable) {

                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String s) {

                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<WithDrawResponse>() {}.getType();
                            WithDrawResponse responseResult = gson.fromJson(s, type);
                            if (responseResult
                                    .getApi_code()
                                    .equals("200")) {
                                showToastShort(responseResult.getApi_msg());
                                // After success, refetches user details so the point balance
                                // updates, and refetches counts and limits.
                                getUserInfo();
                                refreshInfo();
                            } else
                                switch (responseResult.getApi_code()) {
                                    // Code 598 cancels the account, exits the app and opens the
                                    // pre-login screen.
                                    case "598":
                                        showToastShort("请重新登录");
                                        App
                                                .getApp()
                                                .cancelAccount(getThis());
                                        App
                                                .getApp()
                                                .exitApplication();
                                        startActivity(PreLoginActivity.class);
                                        break;
                                    case "103":
                                        // Codes 0, 1 and 4 open identity verification and 2 shows
                                        // an in-review toast; any other value does nothing.
                                        int verify = App
                                                .getApp()
                                                .getUserInfo()
                                                .getPerson_verify();
                                        switch (verify) {
                                            case 0:
                                            case 1:
                                            case 4:
                                                showToastShort("请通过身份认证");
                                                startActivity(IdentityActivity.class);
                                                break;
                                            case 2:
                                                showToastShort("身份认证审核中");
                                                break;
                                        }
                                        break;
                                    case "105":
                                        showToastShort("请绑定手机号");
                                        startActivity(BindMobileActivity.class);
                                        break;
                                    // Code 104 starts WeChat authorization, whose result is sent
                                    // to the server bind.
                                    case "104":
                                        showToastShort("请绑定微信号");
                                        bind(SHARE_MEDIA.WEIXIN);
                                        break;
                                    // Any other code shows the server's message in the tip dialog.
                                    default:
                                        showTip(responseResult.getApi_msg());
                                }
                        } catch (Exception e) {
                            // A parse failure or a null api_code is only logged, so the user sees
                            // nothing.
                            LogDebug.e(e);
                        }
                    }
                });
	}

	/**
	 * Sends what 1 so the tip dialog is shown from mHandler.
	 */
	private void showTip(String tip) {

		Message msg = new Message();
		msg.what = 1;
		msg.obj = tip;
		mHandler.sendMessage(msg);
	}

	/**
	 * Fetches the platform profile through Umeng; in this file it is only called with WEIXIN.
	 */
	private void bind(SHARE_MEDIA platform) {

		// The Umeng API object is fetched once and reused.
		if (mUMShareAPI == null) {
			mUMShareAPI = UMShareAPI.get(this);
		}
		if (SHARE_MEDIA.SINA == platform) {
			Config.REDIRECT_URL = "http://www.weibo.com";
		}
		// Both Umeng progress dialogs are set before the auth call starts.
		Config.dialog = getProgressDialog("正在处理，请稍后");
		Config.wxdialog = getProgressDialog("正在处理，请稍后");
		mUMShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {

			@Override
			public void onError(SHARE_MEDIA media, int i, Throwable throwable) {

			}

			@Override
			public void onComplete(SHARE_MEDIA media, int i, Map<String, String> map) {

				// Only a WeChat result is handled; it is sent to the server bind with type "4".
				switch (media) {
					case WEIXIN:
						bind("4", map.get("openid"), map.get("screen_name"), map.get("access_token"), map.get("unionid"));
						break;
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA media, int i) {

			}
		});
	}

	/**
	 * Sends the platform profile to the server: openid as external_uid, screen name, access token,
	 * and unionid as "other".
	 */
	private void bind(String type, String openid, String external_name, String token, String unionid) {

		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("type", type);
		params.add("external_uid", openid);
		params.add("external_name", external_name);
		params.add("token", token);
		params.add("other", unionid);
		HttpUtils
                .getInstance()
                .interfaceapi("users/bind?")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable throwable) {

                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String s) {

                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {}.getType();
                            UserDetailResponse responseResult = gson.fromJson(s, type);
                            if (responseResult
                                    .getApi_code()
                                    .equals("200")) {
                                // On success, saves the returned user and broadcasts it only when
                                // saveUserInfo reports true; the success toast shows either way.
                                if (saveUserInfo(responseResult)) {
                                    EventBus
                                            .getDefault()
                                            .post(App
                                                          .getApp()
                                                          .getUserInfo());
                                }
                                showToastShort("绑定微信成功");
                            } else {
                                showToastShort(responseResult.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
	}
}
