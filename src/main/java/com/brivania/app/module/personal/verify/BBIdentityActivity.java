/*
 * Collects identity details (QQ, WeChat, mobile, email and an SMS code) plus up to two anchor
 * tags, then submits them for verification. Tags load from "tags/anchor" into mTags when the
 * screen opens; taps toggle each tag's isselected flag, and submit reads those flags to build
 * indexed tag parameters. Every text field feeds checkSubmit through this TextWatcher, which gates
 * the submit button. sendCode requests an SMS code and, on success, starts a 60-second countdown
 * through mHandler. After a successful submit, getUserInfo reloads the user's details, stores them
 * and broadcasts them on EventBus, then closes the screen whether or not that reload worked.
 */
package com.brivania.app.module.personal.verify;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.home.HomeTagsResponse;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

public class BBIdentityActivity extends BaseActivity implements TextWatcher {
	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.et_code)
	private EditText et_code;
	@Inject(R.id.et_qq)
	private EditText et_qq;
	@Inject(R.id.et_wx)
	private EditText et_wx;
	@Inject(R.id.et_mobile)
	private EditText et_mobile;
	@Inject(R.id.et_email)
	private EditText et_email;
	@Inject(R.id.tv_sendcode)
	private TextView tv_sendcode;
	@Inject(R.id.tv_submit)
	private TextView tv_submit;
	@Inject(R.id.pullView)
	private PullLayout pullView;
	@Inject(R.id.rv_tags)
	private RecyclerView rv_tags;

	/**
	 * Shared by TagsAdapter for display and by the click listener and submit, which both read each
	 * item's isselected flag.
	 */
	private ArrayList<HomeTagsResponse.Data> mTags;
	private TagsAdapter mTagsAdapter;
	private class TagsAdapter extends BaseAdapter<TagsHolder, HomeTagsResponse.Data> {
		public TagsAdapter(Context context, ArrayList<HomeTagsResponse.Data> datas) {
			super(context, datas);
		}
		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_home_taglist, parent, false);
		}
		@Override
		protected TagsHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new TagsHolder(itemView);
		}
		@Override
		protected void afterBindViewHolder(TagsHolder holder, int position) {
			HomeTagsResponse.Data item = getItem(position);
			holder.tv_tag.setText(item.getName());
			// Selection is shown by text color alone: common_tag when selected, common_tag_no
			// otherwise.
			if(item.isselected()){
				holder.tv_tag.setTextColor(BBIdentityActivity.this.getResources().getColor(R.color.common_tag));
				holder.underline.setVisibility(View.GONE);
			}else{
				holder.tv_tag.setTextColor(BBIdentityActivity.this.getResources().getColor(R.color.common_tag_no));
				holder.underline.setVisibility(View.GONE);
			}

		}
	}
	private class TagsHolder extends android.support.v7.widget.RecyclerView.ViewHolder{
		@Inject(R.id.tv_tag)
		public TextView tv_tag;
		@Inject(R.id.underline)
		public View underline;
		public TagsHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_bbidentify);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_sendcode.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		et_code.addTextChangedListener(this);
		et_qq.addTextChangedListener(this);
		et_wx.addTextChangedListener(this);
		et_mobile.addTextChangedListener(this);
		et_email.addTextChangedListener(this);
		rv_tags.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				HomeTagsResponse.Data item=mTags.get(position);
				// The two-tag cap is checked only when selecting, so deselecting always goes
				// through. With two tags already chosen, tapping a third shows the toast and
				// changes nothing, while tapping one of the two clears it.
				if(!item.isselected()) {
					int selectedcount = 0;
					for (HomeTagsResponse.Data temp : mTags) {
						if (temp.isselected())
							selectedcount++;
					}
					if (selectedcount == 2) {
						showToastShort("最多选择两个标签");
						return;
					}
				}
				item.setIsselected(!item.isselected());
				mTagsAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_sendcode:
				sendCode();
				break;
			case R.id.tv_submit:
				submit();
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		checkSubmit();
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Header and footer are both disabled, so the pull layout only hosts the content and never
		// triggers a refresh or load-more.
		pullView.setNeedFooter(false);
		pullView.setNeedHeader(false);
		initTagsList();

	}

	/**
	 * Submit is enabled only when mobile and code are filled and at least one of QQ or WeChat is;
	 * email is optional. The button is set to disabled first, so clearing any required field turns
	 * it off again. Until some field changes, the button keeps the state it has in the layout.
	 */
	private void checkSubmit() {
		tv_submit.setEnabled(false);
		if ((!CommonUtil.isEmpty(et_qq.getText().toString())||!CommonUtil.isEmpty(et_wx.getText().toString()))&&
			!CommonUtil.isEmpty(et_mobile.getText().toString()) &&
			!CommonUtil.isEmpty(et_code.getText().toString())) {
			tv_submit.setEnabled(true);
		}
	}
	/**
	 * Any message starts a new 60-second countdown with 1-second ticks; only sendCode posts here,
	 * after the server accepts the request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BtnTask task = new BtnTask(60 * 1000, 1000);
			task.start();
		}
	};
	private void sendCode() {
		String mobile = et_mobile.getText().toString();
		// An empty mobile number stops the request with a toast; the number is not otherwise
		// validated.
		if (CommonUtil.isEmpty(mobile)) {
			showToastShort("请输入手机号");
		} else {
			HttpUtils.RequestParam params = new HttpUtils.RequestParam();
			params.add("mobile", mobile);
			HttpUtils.getInstance().interfaceapi("users/code?").params(params).executePost(new HttpUtils.HttpListener() {
				@Override
				public void onException(Throwable e) {
					showToastShort("网络异常");
				}
				@Override
				public void onHttpSuccess(String response) {
					try {
						Gson gson = new Gson();
						ResponseResult responseResult = gson.fromJson(response, ResponseResult.class);
						// api_code is compared as the string "200". Any other code shows the
						// server's api_msg, and a parse failure shows a generic failure toast.
						if (responseResult.getApi_code().equals("200")) {
							showToastShort("验证码已发送，请注意查收");
							mHandler.sendEmptyMessage(0);
						} else
							showToastShort(responseResult.getApi_msg());
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
				}
			});
		}
	}

	private void submit() {
		showProgress("正在提交信息");
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("qq",et_qq.getText().toString());
		params.add("phone",et_mobile.getText().toString());
		params.add("token",et_code.getText().toString());
		params.add("email",et_email.getText().toString());
		params.add("weixin",et_wx.getText().toString());
		int position=0;
		for(HomeTagsResponse.Data tag:mTags){
			if(tag.isselected()){
				// Selected tags are numbered from 0 in list order, so if the second and fifth tags
				// are chosen the request holds tags[0] and tags[1] with their ids.
				params.add("tags["+position+"]",tag.getId());
				position++;
			}
		}
		HttpUtils.getInstance().interfaceapi("beibeiVerify?").params(params).executePost(new HttpUtils.HttpListener() {
			@Override
			public void onException(Throwable e) {
				dismissProgress();
				showToastShort("网络异常");
			}

			@Override
			public void onHttpSuccess(String response) {
				dismissProgress();
				// Success is decided by HttpUtils.isSuccess on the raw response body. User info is
				// reloaded only on success, and the screen stays open on failure.
				if (HttpUtils.isSuccess(response)) {
					showToastShort("提交信息成功");
					getUserInfo();
				} else
					showToastShort("提交信息失败");
			}
		});
	}
	private void getUserInfo() {
		// Requires a logged-in user, because the request path is built from the stored user's id.
		HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
			@Override
			public void onException(Throwable e) {
				finish();
			}

			@Override
			public void onHttpSuccess(String response) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<UserDetailResponse>() {}.getType();
					UserDetailResponse responseResult = gson.fromJson(response, type);
					if (responseResult.getApi_code().equals("200")) {
						// The event is posted only when saveUserInfo returns true, and it carries
						// the user info read back from App after saving.
						if(saveUserInfo(responseResult))
						EventBus.getDefault().post(App.getApp().getUserInfo());
					} else
						showToastShort("" + responseResult.getApi_msg());
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// finish runs after the try block, so the screen closes on success, on an error
				// code and on a parse failure alike.
				finish();
			}
		});
	}
	private class BtnTask extends CountDownTimer {

		public BtnTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onStart() {
			tv_sendcode.setEnabled(false);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59500 ms left shows "59秒".
			long time = millisUntilFinished / 1000;
			tv_sendcode.setText(time + "秒");
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is re-enabled and given a resend label.
			tv_sendcode.setEnabled(true);
			tv_sendcode.setText("重新获取");
		}

	}
	private void initTagsList() {
		mTags = new ArrayList<>();
		mTagsAdapter = new TagsAdapter(this, mTags);
		rv_tags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rv_tags.setAdapter(mTagsAdapter);
		getTags();
	}
	/**
	 * On api_code "200" the tag list is replaced with the server's data; a network error leaves
	 * the list as it is.
	 */
	private void getTags() {
		HttpUtils.getInstance().interfaceapi("tags/anchor?").executeGet(new HttpUtils.HttpListener() {
			@Override
			public void onException(Throwable e) {
				super.onException(e);
			}
			@Override
			public void onHttpSuccess(String response) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<HomeTagsResponse>() {
					}.getType();
					HomeTagsResponse responseResult = gson.fromJson(response, type);
					if (responseResult.getApi_code().equals("200")) {
						mTags.clear();
						if (!CommonUtil.isEmpty(responseResult.getData()))
							mTags.addAll(responseResult.getData());
						mTagsAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
			}
		});
	}
}
