/*
 * Resets a password using a mobile number and a verification code. sendCode posts the mobile with
 * from=findpwd to users/code; on a "200" reply it sends an empty message to mHandler, which starts
 * a 60-second BtnTask countdown. The countdown disables the send view and shows the remaining
 * seconds until it enables the view again. submit checks mobile, code and password in that order,
 * posts them to users/reset-pwd and finishes the screen on a "200" reply; other codes show the
 * server's api_msg, and parse failures show a failure toast.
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
import com.brivania.app.base.BaseActivity;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.util.HttpUtils;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;

public class PwdActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_mobile)
    private EditText et_mobile;
    @Inject(R.id.et_pwd)
    private EditText et_pwd;
    @Inject(R.id.et_code)
    private EditText et_code;
    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_pwd);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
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

            case R.id.tv_submit:
                submit();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Only the mobile is checked here, and no progress indicator is shown for this request. A
     * network error or a non-"200" code starts no countdown, so the send view stays usable at
     * once.
     */
    private void sendCode() {
        String mobile = et_mobile.getText().toString();
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("mobile", mobile);
        param.add("from", "findpwd");
        HttpUtils.getInstance().interfaceapi("users/code?").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable t) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    // Parses straight into ResponseResult.class, while submit reaches the same
                    // type through a TypeToken.
                    ResponseResult responseResult = gson.fromJson(result, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("验证码已发送，请注意查收");

                        // The countdown starts by way of mHandler; handleMessage ignores the what
                        // value 0 and starts a countdown for any message it receives.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Checks mobile, code and password in that order and reports only the first missing one; the
     * progress indicator appears only after all three pass.
     */
    private void submit() {
        String mobile = et_mobile.getText().toString();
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
        param.add("mobile", mobile);
        param.add("password", pwd);
        param.add("code", code);
        HttpUtils.getInstance().interfaceapi("users/reset-pwd?").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable t) {
                // Runs the listener's default onException before the toast; the sendCode listener
                // skips this call.
                super.onException(t);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typeToken.getType();
                    ResponseResult responseResult = gson.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("密码重置成功");
                        // The screen closes only on success; for any other code the entered values
                        // stay in place for another attempt.
                        finish();
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("密码重置失败");
                }
                // Reached after success, a server error or a parse failure alike, so the progress
                // indicator is dismissed after every reply.
                dismissBbProgress();
            }
        });
    }

    /**
     * Creates and starts a new BtnTask for each message it handles, rather than reusing an earlier
     * one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 60000 ms in total with a 1000 ms interval gives about one tick per second for a
            // minute.
            BtnTask btnTask = new BtnTask(60000, 1000);
            btnTask.start();
        }
    };

    /**
     * Countdown for the resend view: onStart disables it, onTick shows the seconds left, and
     * onFinish restores it. Only mHandler creates instances.
     */
    private class BtnTask extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         */
        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            // Disabled so the send view ignores clicks while the countdown runs; onFinish enables
            // it again.
            tv_sendcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59500 ms left shows as 59 seconds.
            long second = millisUntilFinished / 1000;
            tv_sendcode.setText("" + second + "秒");
        }

        @Override
        public void onFinish() {
            tv_sendcode.setEnabled(true);
            // The label changes to the retry text at the same moment the view starts accepting
            // clicks again.
            tv_sendcode.setText("重新获取");
        }
    }
}
