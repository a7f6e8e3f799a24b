/*
 * Collects a name, mobile number, SMS code, ID card number, job description and two picked ID
 * photos for identity verification, and keeps the submit button enabled only while every value is
 * present and the ID number passes IdcardUtils.validateCard. Sending a code posts the mobile
 * number to users/code, and an accepted reply starts a 60-second countdown on the send button
 * through mHandler. Photos come back through onActivityResult as file paths keyed by PHOTO_1 and
 * PHOTO_2. Submitting uploads the fields and both files to userVerify with a percentage progress
 * dialog. On success it reloads the user detail, saves it, posts it on EventBus and closes the
 * screen.
 */
package com.brivania.app.module.personal.verify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.io.File;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.IdcardUtils;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * 身份验证Activity
 */

public class IdentityActivity extends BaseActivity implements TextWatcher {

	/**
	 * Request codes given to choosePhoto and matched in onActivityResult to tell which of the two
	 * ID images was picked.
	 */
	private final static int PHOTO_1 = 0;
	private final static int PHOTO_2 = 1;
	@Inject(R.id.pullView) private PullLayout pullView;
	@Inject(R.id.iv_back) private ImageView iv_back;
	@Inject(R.id.et_name) private EditText et_name;
	@Inject(R.id.et_mobile) private EditText et_mobile;
	@Inject(R.id.et_code) private EditText et_code;
	@Inject(R.id.tv_sendcode) private TextView tv_sendcode;
	@Inject(R.id.et_identify) private EditText et_identify;
	@Inject(R.id.et_job) private EditText et_job;
	@Inject(R.id.iv_id_1) private ImageView iv_id_1;
	/**
	 * Path resolved from the picked image; it stays null until a pick succeeds, and checkSubmit
	 * keeps submit disabled while it is empty.
	 */
	private String photo_1;
	@Inject(R.id.iv_id_2) private ImageView iv_id_2;
	private String photo_2;
	@Inject(R.id.tv_submit) private TextView tv_submit;
	// 短信验证码发送后开始倒计时
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message starts a new 60-second timer that ticks every second; sendCode posts
			// message 0 only after the server accepts the request.
			BtnTask btnTask = new BtnTask(60000, 1000);
			btnTask.start();
		}
	};

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_identify);
	}

	@Override
	protected void initViews() {
		// Each ID image is a third of the screen width, and its height is two thirds of that with
		// integer division: a 1080-pixel screen gives 360 wide and 360/3*2 = 240 tall.
		int width = CommonUtil.getDisplayMetrics(this).widthPixels / 3;
		iv_id_1.getLayoutParams().width = width;
		iv_id_1.getLayoutParams().height = width / 3 * 2;
		iv_id_2.getLayoutParams().width = width;
		iv_id_2.getLayoutParams().height = width / 3 * 2;

	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_sendcode.setOnClickListener(this);
		iv_id_1.setOnClickListener(this);
		iv_id_2.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		// Every edit in any of the five fields reruns checkSubmit through afterTextChanged, so the
		// button state follows typing.
		et_code.addTextChangedListener(this);
		et_identify.addTextChangedListener(this);
		et_job.addTextChangedListener(this);
		et_mobile.addTextChangedListener(this);
		et_name.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		checkSubmit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_sendcode:
			sendCode();
			break;
		case R.id.iv_id_1:
			takePhoto1();
			break;
		case R.id.iv_id_2:
			takePhoto2();
			break;
		case R.id.tv_submit:
			submit();
			break;

		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Both the pull header and footer are turned off, so the layout shows no refresh or
		// load-more area.
		pullView.setNeedFooter(false);
		pullView.setNeedHeader(false);
	}

	/**
	 * 按钮验证
	 */
	private void checkSubmit() {
		// Disabling first means any missing value or a bad ID number leaves the button off; only
		// the inner else branch turns it back on.
		tv_submit.setEnabled(false);
		if (!CommonUtil.isEmpty(et_name.getText().toString())
				&& !CommonUtil.isEmpty(et_mobile.getText().toString())
				&& !CommonUtil.isEmpty(et_code.getText().toString())
				&& !CommonUtil.isEmpty(et_identify.getText().toString())
				&& !CommonUtil.isEmpty(et_job.getText().toString()) && !CommonUtil.isEmpty(photo_1)
				&& !CommonUtil.isEmpty(photo_2)) {
			// 证件号格式判断
			if (!IdcardUtils.validateCard(et_identify.getText().toString())) {
				// The inline error can appear only once all other values are filled, because this
				// check sits inside the completeness test.
				et_identify.setError("身份证号格式不正确");
			} else {
				tv_submit.setEnabled(true);
			}
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		// Only emptiness is checked here; the server reply decides whether the number is accepted.
		String _mobile = et_mobile.getText().toString();
		if (CommonUtil.isEmpty(_mobile)) {
			showToastShort("请输入手机号");
		} else {
			HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
			requestParam.add("mobile", _mobile);
			HttpUtils.getInstance().interfaceapi("users/code?").params(requestParam).executePost(
					new HttpUtils.HttpListener() {

						@Override
						public void onException(Throwable t) {
							showToastShort("网络异常");
						}

						@Override
						public void onHttpSuccess(String result) {
							try {
								Gson gson = new Gson();
								ResponseResult rsp = gson.fromJson(result,
										ResponseResult.class);
								// api_code is compared as the string "200"; any other code shows
								// the server's api_msg. A body that fails to parse, or parses to
								// null, ends in the catch and a failure toast.
								if (rsp.getApi_code().equals("200")) {
									showToastShort("验证码已发送，请注意查收");
									mHandler.sendEmptyMessage(0);
								} else {
									showToastShort(rsp.getApi_msg());
								}
							} catch (Exception e) {
								LogDebug.e(e);
								showToastShort("操作失败");
							}
						}
					});
		}
	}

	/**
	 * 选择图片1
	 */
	private void takePhoto1() {
		SysUtil.choosePhoto(this, PHOTO_1);
	}

	/**
	 * 选择图片2
	 */
	private void takePhoto2() {
		SysUtil.choosePhoto(this, PHOTO_2);
	}

	// 提交
	private void submit() {
		// The dialog stays up until onException or onHttpSuccess dismisses it; onRequestProgress
		// rewrites its text while the upload runs.
		showProgress("正在提交信息");
		HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
		requestParam.add("name", et_name.getText().toString());
		requestParam.add("phone", et_mobile.getText().toString());
		// The SMS code is sent under the key token.
		requestParam.add("token", et_code.getText().toString());
		requestParam.add("id_card_no", et_identify.getText().toString());
		requestParam.add("job_desc", et_job.getText().toString());
		// Both paths are set here because submit is reachable only while checkSubmit has left the
		// button enabled, which needs both photos.
		requestParam.add("id_hand_pic", new File(photo_1));
		requestParam.add("id_pic", new File(photo_2));
		HttpUtils.getInstance().interfaceapi("userVerify?").params(requestParam).executePost(
				new HttpUtils.HttpListener() {

					@Override
					public void onException(Throwable t) {
						dismissProgress();
						showToastShort("网络异常");
					}

					@Override
					public void onRequestProgress(long bytesWritten,
							long contentLength, boolean done) {
						// The percentage is cut to five characters: 1 of 3 bytes gives 33.333334,
						// shown as 33.33, and 512 of 2048 gives 25.0.
						float per = bytesWritten / (float) contentLength * 100;
						String numberStr = String.valueOf(per);
						if (numberStr.length() > 5) {
							numberStr = numberStr.substring(0, 5);
						}
						showProgress("正在提交信息 " + numberStr + "%");
					}

					@Override
					public void onHttpSuccess(String result) {
						dismissProgress();
						// Only a reply that HttpUtils.isSuccess accepts refreshes the stored user;
						// on failure the screen stays open for another try.
						if(HttpUtils.isSuccess(result)){
							showToastShort("提交信息成功");
							getUserInfo();
						}else{
							showToastShort("提交信息失败");
						}
					}
				});
	}
	
	// 获取用户信息::更新用户信息数据
		private void getUserInfo() {
			// Fetches the detail for the user id App holds. finish() runs on a network error and
			// after every reply, so the screen closes either way once this starts.
			com.brivania.app.util.HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
					.executeGet(new com.brivania.app.util.HttpUtils.HttpListener() {
						@Override
						public void onException(Throwable t) {
							finish();
						}

						@Override
						public void onHttpSuccess(String result) {
							try {
								Gson g = new Gson();
								TypeToken<UserDetailResponse> rp = new TypeToken<UserDetailResponse>() {};
								java.lang.reflect.Type types = rp.getType();
								UserDetailResponse rsp = g.fromJson(result, types);
								// The user info App now holds is posted on EventBus only when
								// saveUserInfo returns true.
								if (rsp.getApi_code().equals("200")) {
									// 保存信息
									if (saveUserInfo(rsp)) {
										// 通知个人中心
										// 发送广播刷新用户数据
										EventBus.getDefault().post(App.getApp().getUserInfo());
									}
									
								} else {
									showToastShort(rsp.getApi_msg() + "");
								}
							} catch (Exception e) {
								LogDebug.e(e);
							}
							finish();
						}
					});
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the stored path and the preview unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_1:
				Uri uri = data.getData();
				// The content URI becomes a file path so submit can wrap it in a File. The preview
				// loads at 150 by 150, and checkSubmit reruns because this photo may complete the
				// form.
				photo_1 = SysUtil.getRealpathFromUri(this, uri);
				Utils.showImage(this, iv_id_1, 150, 150, photo_1);
				checkSubmit();
				break;
			case PHOTO_2:
				uri = data.getData();
				photo_2 = SysUtil.getRealpathFromUri(this, uri);
				Utils.showImage(this, iv_id_2, 150, 150, photo_2);
				checkSubmit();
				break;
			}
		}
	}

	// 验证码发送更新按钮的task
	private class BtnTask extends CountDownTimer {

		/**
		 * Counts down from millisInFuture in steps of countDownInterval; with 60000 and 1000, a
		 * tick with 59500 ms left shows 59 seconds.
		 */
		public BtnTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onStart() {
			// Stays disabled while counting, so no new code can be requested until onFinish turns
			// it back on and sets the retry text.
			tv_sendcode.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			long time = millisUntilFinished / 1000;
			tv_sendcode.setText(time + "秒");
		}

		@Override
		public void onFinish() {
			tv_sendcode.setEnabled(true);
			tv_sendcode.setText("重新获取");
		}

	}
}
