/*
 * Purchase screen for one lianghao item passed in the "lianghao" intent extra. It shows the
 * number, duration, price and the configured balance name. The recipient field starts filled with
 * the current user's number. otherLL and otherokLL swap between typing another recipient and going
 * back to oneself. Submit posts the recipient as bb_id to "haoma/buy/<haoma>". A "200" reply shows
 * a toast, posts a BuyResult on EventBus and closes the screen.
 */
package com.brivania.app.module.found.shop.lianghao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.shop.lianghao.LianghaoListResponse;
import com.brivania.app.util.HttpUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

public class LianghaoBuyActivity extends BaseActivity {

	@Inject(R.id.iv_back)
	private ImageView iv_back;

	@Inject(R.id.tv_haoma)
	private TextView tv_haoma;

	@Inject(R.id.tv_time)
	private TextView tv_time;

	@Inject(R.id.tv_price)
	private TextView tv_price;

	@Inject(R.id.et_usernumber)
	private EditText et_usernumber;

	@Inject(R.id.tv_submit)
	private TextView tv_submit;

	@Inject(R.id.tv_balancename)
	private TextView tv_balancename;

	@Inject(R.id.otherLL)
	private LinearLayout otherLL;

	@Inject(R.id.otherokLL)
	private LinearLayout otherokLL;

	/**
	 * Set in onGetIntent; when it is null the screen closes in showLiangHaoInfo.
	 */
	private LianghaoListResponse.LianghaoItem mLianghao;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_lianghaobuy);
	}

	@Override
	protected void initViews() {
		tv_balancename.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		otherokLL.setOnClickListener(this);
		otherLL.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_submit:
			submit();
			break;

		// Switch to another recipient: the panels swap and the field is enabled and emptied for
		// typing.
		case R.id.otherLL:
			otherLL.setVisibility(View.GONE);
			otherokLL.setVisibility(View.VISIBLE);
			et_usernumber.setEnabled(true);
			et_usernumber.setText("");
			break;

		case R.id.otherokLL:
			// Back to oneself: the field is locked again and refilled with the current user's
			// number.
			otherLL.setVisibility(View.VISIBLE);
			otherokLL.setVisibility(View.GONE);
			et_usernumber.setEnabled(false);
			et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onGetIntent(Intent intent) {
		// Missing or absent extra yields null, which showLiangHaoInfo handles by finishing.
		mLianghao = (LianghaoListResponse.LianghaoItem) intent.getSerializableExtra("lianghao");
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		showLiangHaoInfo();
	}

	private void showLiangHaoInfo() {

		if (mLianghao == null) {
			// Without an item there is nothing to show or buy, so the activity closes.
			finish();
		}

		else {
			tv_haoma.setText(mLianghao.getHaoma());
			et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
			// Stays empty when the unit matches none of the three handled unit strings.
			String time = "";
			String aging = mLianghao.getAging();
			String aging_unit = mLianghao.getAging_unit();

			if (aging_unit.equals("天")) {

				// For the day and year units an empty aging defaults to 1 of the unit; otherwise
				// count and unit are joined, e.g. "7" and "天" give "7天".
				if (CommonUtil.isEmpty(aging))
					time = "1天";
				else
					time = aging + aging_unit;
			} else if (aging_unit.equals("月")) {

				// The month form puts "个" between count and unit: aging "3" gives "3个月", and an
				// empty aging gives "1个月".
				if (CommonUtil.isEmpty(aging))
					time = "1个月";
				else
					time = aging + "个" + aging_unit;
			} else if (aging_unit.equals("年")) {

				if (CommonUtil.isEmpty(aging))
					time = "1年";
				else
					time = aging + aging_unit;
			}
			tv_time.setText(time);
			tv_price.setText(mLianghao.getPrice());
		}
	}

	private void submit() {
		// The recipient is read from the field whether it is locked to the user or edited.
		String user = et_usernumber.getText().toString();
		if (CommonUtil.isEmpty(user)) {
			showToastShort("请输入用户群星号");
		} else {

			HttpUtils.RequestParam params = new HttpUtils.RequestParam();
			params.add("bb_id", user);

			showBbProgress();
			// The number goes in the path; the recipient goes as the form parameter bb_id.
			HttpUtils.getInstance().interfaceapi("haoma/buy/" + mLianghao.getHaoma() + "?").params(params).executePost(new HttpUtils.HttpListener() {

				@Override
				public void onException(Throwable e) {
					showToastShort("网络异常");
					dismissBbProgress();
				}

				@Override
				public void onHttpSuccess(String response) {
					try {
						Gson gson = new Gson();
						TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
						};
						Type type = typeToken.getType();
						ResponseResult responseResult = gson.fromJson(response, type);
						// On any non-200 code the server's message is shown and the screen stays
						// open for another try.
						if (responseResult.getApi_code().equals("200")) {
							showToastShort("购买成功");
							// Lets listeners on the default bus react to the purchase; the event
							// carries no data.
							EventBus.getDefault().post(new LianghaoBuyActivity.BuyResult());
							finish();
						} else {
							showToastShort(responseResult.getApi_msg());
						}
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
					// Runs after success, a server error or a parse failure alike; onException
					// dismisses separately.
					dismissBbProgress();
				}
			});
		}
	}

	/**
	 * Empty class used only as an EventBus event type.
	 */
	public static class BuyResult implements Serializable {

	}
}
