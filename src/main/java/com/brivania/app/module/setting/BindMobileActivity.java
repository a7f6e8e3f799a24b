/*
 * Binds a mobile number to the user's account by means of an SMS code. sendCode posts the number
 * to users/code. On a "200" api code it posts a message to mHandler, which starts a 60-second
 * BtnTask countdown that disables the send button and shows the remaining seconds. bind requires
 * both the number and the code and posts them to users/bind with type "1". On success it saves the
 * returned user, posts the stored user info on EventBus if saving worked, and closes the screen;
 * any other code shows the server's api_msg.
 */
package com.brivania.app.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

public class BindMobileActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_bind)
    private TextView tv_bind;
    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @Inject(R.id.et_code)
    private EditText et_code;
    @Inject(R.id.et_mobile)
    private EditText et_mobile;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bindmobile);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

        iv_back.setOnClickListener(this);
        tv_bind.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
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
            case R.id.tv_bind:
                bind();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Only emptiness is checked; the number's format is left to the server.
        String mobile = et_mobile.getText().toString();
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
        } else {
            HttpUtils.RequestParam param = new HttpUtils.RequestParam();
            param.add("mobile", mobile);

            HttpUtils.getInstance()
                    .interfaceapi("users/code?")
                    .params(param)
                    .executePost(new HttpUtils.HttpListener() {
                        @Override
                        public void onException(Throwable e) {
                            showToastShort("网络异常");
                        }

                        @Override
                        public void onHttpSuccess(String response) {
                            try {
                                Gson gson = new Gson();
                                ResponseResult responseResult = gson.fromJson(response,ResponseResult.class);
                                if (responseResult.getApi_code().equals("200")) {
                                    showToastShort("验证码已发送，请注意查收");
                                    // mHandler was created on the main thread when the activity
                                    // was constructed, so the countdown and its view updates start
                                    // on that thread regardless of which thread runs this
                                    // callback.
                                    mHandler.sendEmptyMessage(0);
                                } else {
                                    showToastShort(responseResult.getApi_msg());
                                }
                            } catch (Exception e) {
                                LogDebug.e(e);
                                // Any parse failure, including a missing api_code, ends here with
                                // a generic failure toast.
                                showToastShort("操作失败");
                            }
                        }
                    });
        }
    }

    /**
     * onStart disables the send button so no second code can be requested during the countdown;
     * onFinish re-enables it and relabels it 重新获取.
     */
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
            // Example: 59500 ms left shows "59秒", because integer division drops the fraction.
            long time = millisUntilFinished / 1000;
            tv_sendcode.setText(time + "秒");
        }

        @Override
        public void onFinish() {
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }

    // 验证码发送成功后开始60秒倒计时
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message creates a fresh 60000 ms timer ticking every 1000 ms; because the
            // button is disabled while a timer runs, taps cannot start overlapping timers.
            BtnTask btnTask = new BtnTask(60000, 1000);
            btnTask.start();
        }
    };


    private void bind() {
        String mobile = et_mobile.getText().toString();
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
        } else {
            String code = et_code.getText().toString();
            if (CommonUtil.isEmpty(code)) {
                showToastShort("请输入验证码");
            } else {
                showBbProgress();
                HttpUtils.RequestParam param = new HttpUtils.RequestParam();
                // The mobile number is sent as both external_uid and external_name, and the SMS
                // code is sent as token.
                param.add("type", "1");
                param.add("external_uid", mobile);
                param.add("external_name", mobile);
                param.add("token", code);
                HttpUtils.getInstance()
                        .interfaceapi("users/bind?")
                        .params(param)
                        .executePost(new HttpUtils.HttpListener() {
                            @Override
                            public void onException(Throwable e) {
                                showToastShort("网络异常");
                                dismissBbProgress();
                            }

                            @Override
                            public void onHttpSuccess(String response) {
                                try {
                                    Gson gson = new Gson();
                                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>(){};
                                    Type type = typeToken.getType();
                                    UserDetailResponse responseResult = gson.fromJson(response, type);
                                    if (responseResult.getApi_code().equals("200")) {
                                        // saveUserInfo is inherited; the App's user info is posted
                                        // only when it returns true, but the success toast and
                                        // finish happen either way.
                                        if (saveUserInfo(responseResult)) {
                                            EventBus.getDefault().post(App.getApp().getUserInfo());
                                        }
                                        showToastShort("绑定手机成功");
                                        finish();
                                    } else {
                                        showToastShort(responseResult.getApi_msg());
                                    }
                                } catch (Exception e) {
                                    // Parse failures are only logged, without a toast; the
                                    // progress dialog is still dismissed because that call sits
                                    // outside the try.
                                    LogDebug.e(e);
                                }
                                dismissBbProgress();
                            }
                        });
            }
        }
    }
}
