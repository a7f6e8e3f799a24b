/*
 * Shows one VIP package passed in through the Intent and lets the user buy it for their own
 * account or for another user number. onGetIntent stores the "vip" extra in mVip. showLiangHaoInfo
 * fills the name, validity and price from it, and closes the screen if it is absent. The two
 * toggle rows switch the number field between the locked, signed-in user's number and a blank
 * editable field. submit posts the number as bb_id to the buy endpoint. On api_code "200" it posts
 * a BuyResult event over EventBus and closes.
 */
package com.brivania.app.module.found.shop.vip;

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
import com.brivania.app.pojo.shop.vip.VipListResponse;
import com.brivania.app.util.HttpUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

/**
 * vip购买
 */
public class VipBuyActivity extends BaseActivity {
	@Inject(R.id.iv_back)
	private ImageView iv_back;
	
	@Inject(R.id.tv_price)
	private TextView tv_price;
	@Inject(R.id.tv_haoma)
	private TextView tv_haoma;
	@Inject(R.id.et_usernumber)
	private EditText et_usernumber;
	@Inject(R.id.tv_submit)
	private TextView tv_submit;
	
	@Inject(R.id.otherLL)
	private LinearLayout otherLL;
	
	@Inject(R.id.otherokLL)
	private LinearLayout otherokLL;
	@Inject(R.id.tv_time)
	private TextView tv_time;
	
	@Inject(R.id.tv_balancename)
	private TextView tv_balancename;
	
	/**
	 * Package being bought, read from the "vip" extra. If it is null, showLiangHaoInfo closes the
	 * screen; otherwise submit uses its id in the request path.
	 */
	private VipListResponse.Vip mVip;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_vipbuy);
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
		// Buying for someone else: the field is unlocked and cleared so another number can be
		// typed.
		case R.id.otherLL:
			otherLL.setVisibility(View.GONE);
			otherokLL.setVisibility(View.VISIBLE);
			et_usernumber.setEnabled(true);
			et_usernumber.setText("");
			break;
		// Back to buying for oneself: the field is locked again and refilled with the signed-in
		// user's number, the same state showLiangHaoInfo sets on open.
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
		mVip=(VipListResponse.Vip) intent.getSerializableExtra("vip");
	}
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		showLiangHaoInfo();
	}
	
	private void showLiangHaoInfo(){
		if(mVip==null){
			finish();
		}else{
			tv_haoma.setText(mVip.getName());
			et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
			//有效期
			String time="";
			String aging=mVip.getAging();
			String aging_unit=mVip.getAging_unit();
			// An empty aging counts as 1, and months get the 个 measure word. For example, aging
			// "3" with unit 月 gives "3个月" and "5" with 天 gives "5天". Any other unit leaves the
			// label empty, and a null aging_unit throws here.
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
			tv_price.setText(mVip.getPrice());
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
	
			// The progress indicator is dismissed in both callbacks, including after a parse
			// error, so it never stays on screen.
			showBbProgress();
			HttpUtils.getInstance().interfaceapi("vip/buy/"+mVip.getId()+"?").params(params).executePost(new HttpUtils.HttpListener() {
				
				@Override
				public void onHttpSuccess(String string) {
					try {
						Gson gson=new Gson();
						Type type=new TypeToken<ResponseResult>(){}.getType();
						ResponseResult resp=gson.fromJson(string, type);
						// Only code "200" counts as success; any other code shows the server's own
						// message.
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
	 * Empty marker event posted after a successful purchase; EventBus delivers it to subscribers
	 * registered for this exact type.
	 */
	public static class BuyResult implements Serializable{
		
	}
}
