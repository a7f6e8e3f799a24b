/*
 * Entry screen for sign-in. It offers third-party sign-in through UMShareAPI for QQ, WEIXIN and
 * SINA, a route to phone login, and a terms page shown in a web view. When the library returns a
 * platform's profile map, loginPlatform sends the platform id, name, avatar, gender and token to
 * the users/oauth endpoint with a numeric type code. A "200" reply is stored through
 * saveLoginInfo, just as in LoginActivity. The activity registers on the default EventBus in
 * afterOnCreate and unregisters in onDestroy; any LoginResponse posted in between, including one
 * from LoginActivity, triggers checkUser, which opens MainActivity and finishes once App holds
 * user info.
 */
package com.brivania.app.module.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.config.NetConfig;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.module.main.MainActivity;
import com.brivania.app.pojo.login.LoginResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.widget.activity.WebViewActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.Map;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreLoginActivity extends BaseActivity {


    @Inject(R.id.login_iv_weichat)
    private ImageView weichat;
    @Inject(R.id.login_iv_qq)
    private ImageView qq;
    @Inject(R.id.login_iv_weibo)
    private ImageView weibo;
    @Inject(R.id.login_iv_phone)
    private ImageView phone;
    @Inject(R.id.login_tv_clause)
    private TextView clause;
    @Inject(R.id.login_tv_clause)
    private TextView tv_clause;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_prelogin);
    }


    @Override
    protected void initViews() {
        // setFlags replaces all of the paint's flags, so only the underline flag remains on that
        // paint.
        clause.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );
    }

    @Override
    protected void onSetListener() {
        weichat.setOnClickListener(this);
        clause.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        phone.setOnClickListener(this);
        tv_clause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {


            case R.id.login_iv_weichat:
                login(SHARE_MEDIA.WEIXIN);
                break;

            case R.id.login_iv_qq:
                login(SHARE_MEDIA.QQ);
                break;

            case R.id.login_iv_weibo:
                login(SHARE_MEDIA.SINA);
                break;

            case R.id.login_iv_phone:
                startActivity(new Intent(this, LoginActivity.class));
                break;

            case R.id.login_tv_clause:
                Intent intent = new Intent(this, WebViewActivity.class);
                // The page address is built from NetConfig.HOST plus a fixed path and query, and
                // is passed together with the heading as the "url" and "title" extras.
                intent.putExtra("url", NetConfig.HOST + "iumobile_beibei/apis/help_page.php?id=4&type=new");
                intent.putExtra("title", "群星服务和隐私条款");
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registers for LoginResponse events first; checkUser then skips straight to MainActivity
        // and finishes this screen when a user is already stored.
        EventBus.getDefault().register(this);
        checkUser();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, so onLogin is no longer delivered once the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void checkUser() {
        // Any non-null UserInfo in App counts as logged in; the token is not inspected here.
        if (App.getApp().getUserInfo() != null) {
            startActivity(MainActivity.class);
            finish();
        }
    }
    /**
     * Created on the first platform login and reused for later ones.
     */
    private UMShareAPI mUMShareAPI;
    private void login(final SHARE_MEDIA platform) {
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(this);
        }
        // Only the SINA path sets the redirect URL on the library's global Config before the
        // request.
        if (platform == SHARE_MEDIA.SINA) {
            Config.REDIRECT_URL = "http://www.weibo.com";
        }
        // Both progress dialogs are handed to the library's global Config with the same text,
        // replacing whatever was set by an earlier call.
        Config.dialog=getProgressDialog( "正在处理，请稍后");
        Config.wxdialog=getProgressDialog( "正在处理，请稍后");
        // onCancel and onError are empty, so a cancelled or failed platform authorisation leaves
        // this screen unchanged and shows no message.
        mUMShareAPI.getPlatformInfo(PreLoginActivity.this, platform, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        // Each platform maps its own field names onto the server parameters. QQ
                        // sends openid with type "3" and its access_token. WEIXIN sends unionid
                        // with type "4", and SINA sends uid with type "2"; both send an empty
                        // token. Gender becomes "0" only for one platform value (QQ "女", WEIXIN
                        // "0", SINA "f") and "1" for anything else; for example, a SINA gender of
                        // "m" gives "1".
                        switch (share_media) {
                            case QQ:
                                loginPlatform(map.get("openid"), "3", map.get("screen_name"), map.get("profile_image_url"), (map.get("gender").equals("女") ? "0" : "1"), map.get("access_token"));
                                break;
                            case WEIXIN:
                                loginPlatform(map.get("unionid"), "4", map.get("screen_name"), map.get("profile_image_url"), (map.get("gender").equals("0") ? "0" : "1"), "");
                                break;
                            case SINA:
                                loginPlatform(map.get("uid"), "2", map.get("screen_name"), map.get("profile_image_url"), (map.get("gender").equals("f") ? "0" : "1"), "");
                                break;
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA arg0, int arg1) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                    }
                }
        );
    }
    /**
     * Called on the main thread for any LoginResponse posted on the default bus, including the one
     * saveLoginInfo posts from this screen. checkUser then opens MainActivity, because the user
     * info was stored before the post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginResponse response)
    {
        checkUser();
    }
    /**
     * external_uid is sent twice, as external_uid and as other. The type code is also stored in
     * App as the login type before the request, which goes out as a GET, unlike the POST in
     * LoginActivity.
     */
    private void loginPlatform(String external_uid, String type, String external_name, String avatar, String gender, String access_token) {
        showBbProgress();
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("type", type);
        param.add("external_uid", external_uid);
        param.add("other", external_uid);
        param.add("external_name", external_name);
        param.add("avatar", avatar);
        param.add("gender", gender);
        param.add("access_token", access_token);
        App.getApp().setLoginType(type);
        HttpUtils.getInstance().interfaceapi("users/oauth?").params(param).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable t) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<LoginResponse> typeToken = new TypeToken<LoginResponse>() {
                    };
                    Type type = typeToken.getType();
                    LoginResponse responseResult = gson.fromJson(result, type);
                    // Handled as in LoginActivity: only "200" counts as success, parse or save
                    // errors land in the catch, and the progress indicator is dismissed on every
                    // path.
                    if (responseResult.getApi_code().equals("200")) {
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
     * Works like LoginActivity.saveLoginInfo: it returns false if any step throws, and the event
     * it posts last also reaches this activity's own onLogin.
     */
    private boolean saveLoginInfo(LoginResponse loginResponse) {
        boolean isSuccess = true;
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.setToken(loginResponse.getToken());
            userInfo.setUserid(loginResponse.getUser().getId());
            App.getApp().setUserInfo(userInfo);
            EventBus.getDefault().post(loginResponse);
        } catch (Exception e) {
            isSuccess = false;
            LogDebug.e(e);
        }
        return isSuccess;
    }

}
