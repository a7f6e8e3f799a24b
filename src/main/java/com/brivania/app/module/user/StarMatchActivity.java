/*
 * Lets the user pick one of twelve zodiac sign buttons, or have the server pick one, and returns
 * the choice to the calling activity. Every selection, whether from a click, the "starid" intent
 * extra or the server, goes through initSelect, which for indexes 1 to 12 marks one button and
 * stores selectIndex and selectStar. The confirm button returns those two values as extras with
 * RESULT_OK. The auto-match button depends on whether the user record has a birthday. Without one,
 * a date dialog saves the birthday to the server and posts the refreshed UserInfo over EventBus,
 * which updates hasBirthday in onUserInfoChanged; with one, the server's index reaches initSelect
 * through mHandler.
 */
package com.brivania.app.module.user;

import android.content.Intent;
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
import com.brivania.app.entity.UserInfo;
import com.brivania.app.pojo.IntResponse;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.widget.dialog.DateDialog;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StarMatchActivity extends BaseActivity {

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.tv_confirm)
	private TextView tv_confirm;
	@Inject(R.id.tv_mystar)
	private TextView tv_mystar;
	@Inject(R.id.tv_tip)
	private TextView tv_tip;
	
	@Inject(R.id.star_btn_automatch)
	private TextView autoMatch;
	@Inject(R.id.star_btn_aries)
	private TextView aries;
	@Inject(R.id.star_btn_taurus)
	private TextView taurus;
	@Inject(R.id.star_btn_gemini)
	private TextView gemini;
	@Inject(R.id.star_btn_cancer)
	private TextView cancer;
	@Inject(R.id.star_btn_leo)
	private TextView leo;
	@Inject(R.id.star_btn_virgo)
	private TextView virgo;
	@Inject(R.id.star_btn_libra)
	private TextView libra;
	@Inject(R.id.star_btn_scorpio)
	private TextView scorpio;
	@Inject(R.id.star_btn_sagittaus)
	private TextView sagittaus;
	@Inject(R.id.star_btn_capricorn)
	private TextView capricorn;
	@Inject(R.id.star_btn_aquarius)
	private TextView aquarius;
	@Inject(R.id.star_btn_pisces)
	private TextView pisces;
	
	/**
	 * Chosen sign as a decimal string "1" to "12". It starts as the intent's "starid" value and is
	 * overwritten by each successful initSelect; it stays null if neither happens.
	 */
	private String selectIndex ;
	private String selectStar;
	/**
	 * Created on the first auto-match click without a birthday and reused for later clicks.
	 */
	private DateDialog mDateDialog;
	/**
	 * Decides what the auto-match button does; set in afterOnCreate and again whenever
	 * onUserInfoChanged runs.
	 */
	private boolean hasBirthday = false;
	private boolean isMatched = false;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_starmatch);
	}
	

	@Override
	protected void initViews() {

	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		autoMatch.setOnClickListener(this);
		
		aries.setOnClickListener(this);
		taurus.setOnClickListener(this);
		gemini.setOnClickListener(this);
		cancer.setOnClickListener(this);
		leo.setOnClickListener(this);
		virgo.setOnClickListener(this);
		libra.setOnClickListener(this);
		scorpio.setOnClickListener(this);
		sagittaus.setOnClickListener(this);
		capricorn.setOnClickListener(this);
		aquarius.setOnClickListener(this);
		pisces.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_confirm:
			Intent i = new Intent();
			// Returns whatever initSelect last stored. If nothing was chosen both extras are null,
			// and if the intent's starid was outside 1 to 12, starid comes back unchanged while
			// starname is null.
			i.putExtra("starid", selectIndex);
			i.putExtra("starname", selectStar);
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.star_btn_aries:
			// Each button passes its fixed position, from aries as 1 to pisces as 12; the starid
			// extra and the server's auto-match index are fed to initSelect with the same
			// numbering.
			initSelect(1);
			break;
		case R.id.star_btn_taurus:
			initSelect(2);
			break;
		case R.id.star_btn_gemini:
			initSelect(3);
			break;
		case R.id.star_btn_cancer:
			initSelect(4);
			break;
		case R.id.star_btn_leo:
			initSelect(5);
			break;
		case R.id.star_btn_virgo:
			initSelect(6);
			break;
		case R.id.star_btn_libra:
			initSelect(7);
			break;
		case R.id.star_btn_scorpio:
			initSelect(8);
			break;
		case R.id.star_btn_sagittaus:
			initSelect(9);
			break;
		case R.id.star_btn_capricorn:
			initSelect(10);
			break;
		case R.id.star_btn_aquarius:
			initSelect(11);
			break;
		case R.id.star_btn_pisces:
			initSelect(12);
			break;
		case R.id.star_btn_automatch:
			// A date dialog replaces auto-matching whenever the user has no birthday. A sign that
			// was already chosen, including one preselected from the intent, does not prevent
			// auto-matching.
			if(!hasBirthday){
				showDateDialog();
			}else{
				autoMatch();
			}
			break;
		}
	}

	@Override
	protected void onGetIntent(Intent intent) {
		// Must be absent or a decimal integer string, because afterOnCreate passes a non-empty
		// value to Integer.parseInt.
		selectIndex = intent.getStringExtra("starid");
	}
	
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Registering before any birthday save makes sure the UserInfo event posted after a save
		// reaches onUserInfoChanged.
		EventBus.getDefault().register(this);
		
		// The presence of a birthday, not of a constellation, decides hasBirthday; with a birthday
		// the label shows the stored constellation.
		String birthday = App.getApp().getUserInfo().getBirthday();
		if(CommonUtil.isEmpty(birthday)){
			tv_mystar.setText("未知");
			hasBirthday = false;
		}else{
			String star = App.getApp().getUserInfo().getConstellation();
			tv_mystar.setText(star);
			hasBirthday = true;
		}
		
		// Runs after the birthday branch, so a preselected sign replaces the constellation label
		// with the chosen sign and changes the tip text.
		if(!CommonUtil.isEmpty(selectIndex)){
			int index = Integer.parseInt(selectIndex);
			initSelect(index);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in afterOnCreate so the bus no longer holds or calls this
		// activity after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Selects button i and clears the other eleven, then stores its index and name; for example, i
	 * = 5 selects leo and sets selectIndex to "5". An index outside 1 to 12 changes no button or
	 * field, yet still sets isMatched and rewrites both labels with the current selectStar, which
	 * may be null.
	 */
	private void initSelect(int i){
		isMatched = true;
		switch (i) {
		case 1:
			aries.setSelected(true);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "1";
			selectStar = "白羊座";
			break;
		case 2:
			aries.setSelected(false);
			taurus.setSelected(true);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "2";
			selectStar = "金牛座";
			break;
		case 3:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(true);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "3";
			selectStar = "双子座";
			break;
		case 4:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(true);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "4";
			selectStar = "巨蟹座";
			break;
		case 5:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(true);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "5";
			selectStar = "狮子座";
			break;
		case 6:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(true);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "6";
			selectStar = "处女座";
			break;
		case 7:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(true);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "7";
			selectStar = "天秤座";
			break;
		case 8:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(true);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "8";
			selectStar = "天蝎座";
			break;
		case 9:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(true);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "9";
			selectStar = "射手座";
			break;
		case 10:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(true);
			aquarius.setSelected(false);
			pisces.setSelected(false);
			selectIndex = "10";
			selectStar = "摩羯座";
			break;
		case 11:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(true);
			pisces.setSelected(false);
			selectIndex = "11";
			selectStar = "水瓶座";
			break;
		case 12:
			aries.setSelected(false);
			taurus.setSelected(false);
			gemini.setSelected(false);
			cancer.setSelected(false);
			leo.setSelected(false);
			virgo.setSelected(false);
			libra.setSelected(false);
			scorpio.setSelected(false);
			sagittaus.setSelected(false);
			capricorn.setSelected(false);
			aquarius.setSelected(false);
			pisces.setSelected(true);
			selectIndex = "12";
			selectStar = "双鱼座";
			break;
		default:
			break;
		}
		
		// Runs for every index, including the default case.
		tv_tip.setText("您选择的星座为:");
		tv_mystar.setText(selectStar);
	}
	
	private void showDateDialog(){
		// The dialog and its listener are built once, so a reopened dialog keeps the same
		// instance.
		if(mDateDialog == null){
			mDateDialog = new DateDialog(this);
			mDateDialog.setListener(new DateDialog.Listener() {
				@Override
				public void onConfirm(String time) {
					saveBirthDay(time);
				}
			});
		}
		mDateDialog.show();
	}
	
	private void saveBirthDay(String birthday){
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("birthday", birthday);
		// Posts the picked date as the "birthday" parameter; the response carries the updated user
		// details.
		HttpUtils.getInstance().interfaceapi("users/save?").params(params)
		.executePost(new HttpUtils.HttpListener() {
			
			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}
			
			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<UserDetailResponse>(){}.getType();
					UserDetailResponse responseResult= gson.fromJson(string, type);
					// Only an api_code of "200" counts as success; any other code shows the
					// server's api_msg as a toast.
					if (responseResult.getApi_code().equals("200")) {
						// The event is posted only when saveUserInfo reports true; the posted
						// object is the app's current UserInfo, not the parsed response.
						if(saveUserInfo(responseResult)){
							EventBus.getDefault().post(App.getApp().getUserInfo());
						}
					} else {
						showToastShort(""+responseResult.getApi_msg());
					}
				} catch (Exception e) {
					// Parse errors, and a missing api_code that makes equals throw, are logged
					// here and leave hasBirthday and the labels unchanged.
					LogDebug.e(e);
				}
			}
		});
	}
	
	/**
	 * Delivered on the main thread, so touching views is allowed. The event's UserInfo argument is
	 * ignored and the birthday is read again from App. Because tv_mystar is overwritten, a sign
	 * already shown as chosen is replaced by the user's constellation while selectIndex keeps its
	 * value.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoChanged(final UserInfo user){
		String birthday = App.getApp().getUserInfo().getBirthday();
		if(CommonUtil.isEmpty(birthday)){
			tv_mystar.setText("未知");
			hasBirthday = false;
		}else{
			String star = App.getApp().getUserInfo().getConstellation();
			tv_mystar.setText(star);
			hasBirthday = true;
		}
	}
	
	private void autoMatch(){
		// A GET with no parameters; errors go to the base listener's onException, so the user sees
		// nothing here.
		HttpUtils.getInstance().interfaceapi("auto-match?").executeGet(new HttpUtils.HttpListener(){
			@Override
			public void onException(Throwable e) {
				super.onException(e);
			}
			@Override
			public void onHttpSuccess(String string) {
				try{
					Gson gson = new Gson();
		    		IntResponse response = gson.fromJson(string, IntResponse.class);
		    		// Any other api_code is dropped without a message.
		    		if(response.getApi_code().equals("200")){
		    			int index = response.getData();
		    			// The index travels as arg1 through mHandler, so initSelect and its view
		    			// updates run on the thread whose looper mHandler uses.
		    			Message msg = new Message();
		    			msg.what = 0;
		    			msg.arg1 = index;
		    			mHandler.sendMessage(msg);
		    		}
		    	}
		    	catch(Exception e){
		    		LogDebug.e(e);
		    	}
			}
		});
	}
	
	// Applies the auto-matched sign index on the main thread
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Only what 0, sent by autoMatch, is handled; other codes are ignored.
			switch(msg.what){
			case 0:
				initSelect(msg.arg1);
				break;
			}
		}
	};
}
