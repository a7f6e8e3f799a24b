/*
 * Signs a user up by phone number: the user asks for a verification code, then submits mobile,
 * code and password, and on success the returned token and user id become the app's current user.
 * A successful code request posts a message to mHandler, which starts a BtnTask countdown that
 * disables the send button and relabels it each tick until it ends. Registration checks the three
 * fields in order, shows a progress indicator and posts to "users/oauth?". The reply is parsed
 * into a LoginResponse and passed to saveLoginInfo, which stores the user and posts the response
 * on the default EventBus before the activity returns RESULT_OK and closes.
 */
package com.brivania.app.module.login;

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
import com.brivania.app.entity.UserInfo;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.login.LoginResponse;
import com.brivania.app.util.HttpUtils;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

public class RegistActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_regist)
    private TextView tv_regist;

    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;

    @Inject(R.id.et_mobile)
    private EditText et_mobile;

    @Inject(R.id.et_pwd)
    private EditText et_pwd;

    @Inject(R.id.et_code)
    private EditText et_code;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_regist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // The activity itself is the click listener for all three views, so onClick must route by
        // view id.
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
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

            case R.id.tv_regist:
                regist();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    private void sendCode() {
        String phone = et_mobile.getText().toString();
        // An empty phone number stops here with a toast and sends no request.
        if (CommonUtil.isEmpty(phone)) {
            showToastShort("请输入手机号");
            return;
        }

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("mobile", phone);
        // "reg" is sent as the "from" parameter so the code request is made for sign-up.
        params.add("from", "reg");
        HttpUtils.getInstance()
                .interfaceapi("users/code?")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable throwable) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        try {
                            Gson gson = new Gson();
                            ResponseResult resultBean = gson.fromJson(result, ResponseResult.class);
                            // The code is compared as a string, so a null api_code or a null parse
                            // result throws here and lands in the catch below, showing the failure
                            // toast.
                            if (resultBean.getApi_code().equals("200")) {
                                showToastShort("验证码已发送，请注意查收");
                                // The message carries no data; handleMessage starts a countdown
                                // for any message it receives.
                                mHandler.sendEmptyMessage(0);
                            } else {
                                showToastShort(resultBean.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    // Starts the 60 second resend countdown once the code has been sent
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 60000 ms in steps of 1000 ms, which is 60 seconds of ticks; each message builds a
            // new timer.
            BtnTask btnTask = new BtnTask(60000, 1000);
            btnTask.start();
        }
    };

    private class BtnTask extends CountDownTimer {
        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            // Disabling the button while the timer runs keeps the user from requesting another
            // code before it finishes.
            tv_sendcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 1999 ms remaining shows as "1秒".
            long time = millisUntilFinished / 1000;
            String str = time + "秒";
            tv_sendcode.setText(str);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and sets new text, replacing the last countdown value.
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }

    private void regist() {
        String mobile = et_mobile.getText().toString();
        // Fields are checked mobile, then code, then password; the first empty one ends the method
        // with its toast before any progress indicator is shown.
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }

        String code = et_code.getText().toString();
        if (CommonUtil.isEmpty(code)) {
            showToastShort("请输入验证码");
            return;
        }

        String pwd = et_pwd.getText().toString();
        if (CommonUtil.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }

        showBbProgress();

        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        // The mobile number is sent as both external_uid and external_name, and the verification
        // code goes in the "token" field.
        param.add("type", "1");
        param.add("external_uid", mobile);
        param.add("external_name", mobile);
        param.add("password", pwd);
        param.add("token", code);
        // The login type is set to an empty string before the request goes out, whatever the
        // outcome.
        App.getApp().setLoginType("");

        HttpUtils.getInstance()
                .interfaceapi("users/oauth?")
                .params(param)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable throwable) {
                        showToastShort("网络异常");
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        try {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass captures LoginResponse as the full
                            // Type that Gson parses into.
                            TypeToken<LoginResponse> typeToken = new TypeToken<LoginResponse>() {
                            };
                            Type type = typeToken.getType();
                            LoginResponse resultBean = gson.fromJson(result, type);
                            if (resultBean.getApi_code().equals("200")) {
                                // The activity returns RESULT_OK and closes only when the user
                                // info was stored; otherwise it stays open with a failure toast.
                                if(saveLoginInfo(resultBean)) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    showToastShort("注册失败");
                                }
                            } else {
                                // Concatenating with "" turns a null message into the text "null"
                                // rather than throwing.
                                showToastShort( "" + resultBean.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("注册失败");
                        }
                        // Runs after both success and caught failures, so the progress indicator
                        // is dismissed on every path through this callback.
                        dismissBbProgress();
                    }
                });
    }

    /**
     * Returns true only if every step completes; any exception, such as a null user in the
     * response, is logged and gives false.
     */
    private boolean saveLoginInfo(LoginResponse resultBean) {
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.setToken(resultBean.getToken());
            // A null user throws here, before setUserInfo, so the app's stored user and the event
            // bus stay untouched.
            userInfo.setUserid(resultBean.getUser().getId());
            App.getApp().setUserInfo(userInfo);
            // The event is posted only after the new user info has been set, so subscribers to
            // LoginResponse see the updated user.
            EventBus.getDefault().post(resultBean);
            return true;
        } catch (Exception e) {
            LogDebug.e(e);
        }

        return false;
    }
}
