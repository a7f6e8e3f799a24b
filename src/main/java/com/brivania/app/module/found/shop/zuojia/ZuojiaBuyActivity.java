/*
 * Shows one mount passed in through the Intent and lets the user buy it for themselves or for
 * another user number. onGetIntent stores the "horse" extra in mHorse. showHorseInfo shows its
 * image, name, required experience, validity and price, and closes the screen if it is absent. The
 * toggle rows switch the number field between the locked, signed-in user's number and a blank
 * editable field. submit posts that number as bb_id to the mount buy endpoint. On api_code "200"
 * it posts this class's BuyResult over EventBus and closes.
 */
package com.brivania.app.module.found.shop.zuojia;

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
import com.brivania.app.config.NetConfig;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.shop.zuojia.HorseListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

/**
 * 坐骑购买
 */
public class ZuojiaBuyActivity extends BaseActivity {
	@Inject(R.id.iv_back)
	private ImageView iv_back;
	
	@Inject(R.id.tv_price)
	private TextView tv_price;
	@Inject(R.id.tv_name)
	private TextView tv_name;
	@Inject(R.id.tv_exp)
	private TextView tv_exp;
	@Inject(R.id.et_usernumber)
	private EditText et_usernumber;
	@Inject(R.id.tv_submit)
	private TextView tv_submit;
	@Inject(R.id.iv_car)
	private ImageView iv_car;
	@Inject(R.id.otherLL)
	private LinearLayout otherLL;
	
	@Inject(R.id.otherokLL)
	private LinearLayout otherokLL;
	@Inject(R.id.tv_time)
	private TextView tv_time;
	
	@Inject(R.id.tv_balancename)
	private TextView tv_balancename;
	
	/**
	 * Mount being bought, read from the "horse" extra. If it is null, showHorseInfo closes the
	 * screen; otherwise submit uses its id in the request path.
	 */
	private HorseListResponse.HorseItem mHorse;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_zuojiabuy);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back// 退出
		:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		// Buying for someone else: the field is unlocked and cleared for a new number.
		case R.id.otherLL:
			otherLL.setVisibility(View.GONE);
			otherokLL.setVisibility(View.VISIBLE);
			et_usernumber.setEnabled(true);
			et_usernumber.setText("");
			break;
		// Back to oneself: the field is locked and refilled with the signed-in user's number, as
		// on open.
		case R.id.otherokLL:
			otherLL.setVisibility(View.VISIBLE);
			otherokLL.setVisibility(View.GONE);
			et_usernumber.setEnabled(false);
			et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
			break;
		}
	}
	
	@Override
	protected void onGetIntent(Intent intent){
		mHorse=(HorseListResponse.HorseItem) intent.getSerializableExtra("horse");
	}
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		showHorseInfo();
	}
	
	private void showHorseInfo(){
		if(mHorse==null){
			finish();
		}else{
			// The image URL is built from the item's images value through NetConfig before
			// loading.
			Utils.showImage(this, iv_car, 150, 150, NetConfig.getImageUrl(mHorse.getImages()));
			tv_name.setText(mHorse.getName());
			tv_exp.setText(mHorse.getNeed_exp());
			et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
			//有效期
			String time="";
			String aging=mHorse.getAging();
			String aging_unit=mHorse.getAging_unit();
			// An empty aging counts as 1, and months get 个. For example, "2" with 月 gives "2个月",
			// and empty with 年 gives "1年". Any other unit leaves the label empty, and a null
			// aging_unit throws here.
			if(aging_unit.equals("天")){
				if(CommonUtil.isEmpty(aging)){
					time="1天";
				}else{
					time=aging+aging_unit;
				}
			}else if(aging_unit.equals("月")){
				if(CommonUtil.isEmpty(aging)){
					time="1个月";
				}else{
					time=aging+"个"+aging_unit;
				}
			}else if(aging_unit.equals("年")){
				if(CommonUtil.isEmpty(aging)){
					time="1年";
				}else{
					time=aging+aging_unit;
				}
			}
			tv_time.setText(time);
			
			//价格
			tv_price.setText(mHorse.getPrice());
		}
	}
	
	
	private void submit(){
		String user=et_usernumber.getText().toString();
		// An empty number only shows a prompt and sends nothing.
		if(CommonUtil.isEmpty(user)){
			showToastShort("请输入用户群星号");
		}else{
			HttpUtils.RequestParam params=new HttpUtils.RequestParam();
			params.add("bb_id", user);
	
			showBbProgress();
			// The path is built from the mount's id, and the target number goes in the bb_id
			// parameter.
			HttpUtils.getInstance().interfaceapi("horse/buy/"+mHorse.getId()+"?").params(params).executePost(new HttpUtils.HttpListener() {
				
				@Override
				public void onHttpSuccess(String string) {
					try {
						Gson gson=new Gson();
						Type type=new TypeToken<ResponseResult>(){}.getType();
						ResponseResult resp=gson.fromJson(string, type);
						// Only "200" is success; other codes show the server message, and a parse
						// failure shows a generic failure toast.
						if(resp.getApi_code().equals("200")){
							showToastShort("购买成功");
							EventBus.getDefault().post(new BuyResult());
							finish();
						}else{
							showToastShort(resp.getApi_msg());
						}
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
					// Reached after success, server error or parse error alike, so the indicator
					// always closes.
					dismissBbProgress();
				}
				
				@Override
				public void onException(Throwable throwable) {
					showToastShort("网络异常");
					dismissBbProgress();
				}
			});
		}
	}
	/**
	 * Separate from VipBuyActivity.BuyResult; because EventBus matches by class, subscribers to
	 * one type do not receive the other.
	 */
	public static class BuyResult implements Serializable{
		
	}
}
