/*
 * Handles sign-in with a mobile number and password. onClick routes the back, register,
 * forgot-password and login views. checkLogin validates both fields, posts them to the users/login
 * endpoint and parses the reply as a LoginResponse. On an api code of "200", saveLoginInfo stores
 * the token and user id in App as a UserInfo and posts the response on the default EventBus, and
 * then the screen finishes. A registration started for result also closes this screen when it
 * comes back with RESULT_OK.
 */
package com.brivania.app.module.login;

import android.content.Intent;
import android.os.Bundle;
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
import com.brivania.app.pojo.login.LoginResponse;
import com.brivania.app.util.HttpUtils;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult for registration; onActivityResult matches on
     * it to decide whether to close this screen.
     */
    private static final int REQUEST_REGIST = 0;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_mobile)
    private EditText et_mobile;
    @Inject(R.id.et_pwd)
    private EditText et_pwd;
    @Inject(R.id.tv_regist)
    private TextView tv_regist;
    @Inject(R.id.tv_login)
    private TextView tv_login;
    @Inject(R.id.tv_forget)
    private TextView tv_forget;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // The activity itself listens for clicks on all four views, so every click lands in
        // onClick below.
        iv_back.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on a view with no case here does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_regist:
                toRegistActivity();
                break;

            case R.id.tv_forget:
                startActivity(PwdActivity.class);
                break;

            case R.id.tv_login:
                checkLogin();
                break;
        }
    }

    private void toRegistActivity() {
        Intent intent = new Intent(this, RegistActivity.class);
        // Started for result so that a successful registration can close this screen too (see
        // onActivityResult).
        startActivityForResult(intent, REQUEST_REGIST);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }


    /**
     * The empty checks run in order, mobile first, so only the first missing field is reported;
     * the progress indicator appears only once both checks pass.
     */
    private void checkLogin() {
        String mobile = et_mobile.getText().toString();
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        String pwd = et_pwd.getText().toString();
        if (CommonUtil.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }
        showBbProgress();
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("username", mobile);
        param.add("password", pwd);
        // Sets the login type to an empty string, whereas the third-party flow in PreLoginActivity
        // stores its numeric type code there.
        App.getApp().setLoginType("");
        // The mobile number is sent as the username parameter in a POST to the users/login path.
        HttpUtils.getInstance().interfaceapi("users/login?").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable t) {
                showToastShort("网络异常");
                // Every exit from both callbacks dismisses the progress indicator shown before the
                // request.
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<LoginResponse> typeToken = new TypeToken<LoginResponse>() {
                    };
                    Type type = typeToken.getType();
                    // A malformed body, or a reply with no api code, throws here or on the next
                    // line and lands in the catch, which shows the login-failure toast.
                    LoginResponse responseResult = gson.fromJson(result, type);
                    // Only the exact string "200" counts as success; any other code shows the
                    // server's api_msg, and the "" + prefix turns a null message into the text
                    // "null".
                    if (responseResult.getApi_code().equals("200")) {
                        // The screen closes only after the user info has been stored; if saving
                        // fails, it stays open.
                        if (saveLoginInfo(responseResult)) {
                            finish();
                        } else {
                            showToastShort("登录失败");
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("登录失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Returns false when any step throws; for example, a response with no user object makes
     * getUser().getId() throw. The event is posted last, so subscribers only receive a response
     * after App holds the new user info.
     */
    private boolean saveLoginInfo(LoginResponse loginResponse) {
        boolean isSuccess = true;
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.setToken(loginResponse.getToken());
            userInfo.setUserid(loginResponse.getUser().getId());
            App.getApp().setUserInfo(userInfo);
            // PreLoginActivity subscribes to LoginResponse and reacts by checking for a stored
            // user.
            EventBus.getDefault().post(loginResponse);
        } catch (Exception e) {
            isSuccess = false;
            LogDebug.e(e);
        }
        return isSuccess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result code, such as a cancelled registration, leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGIST:
                    finish();
                    break;
            }
        }
    }
}
