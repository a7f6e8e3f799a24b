/*
 * Base class for the app's screens: it gives subclasses an empty click handler, starting an
 * activity from a class, slide animations, and one progress dialog per screen that can be shown or
 * hidden from any thread. userInfoTrans copies a server user-detail response into the app-wide
 * UserInfo, and saveUserInfo stores the result; if the account is marked blocked, it logs out and
 * opens PreLoginActivity. The shared state is the progress dialog, the exit dialog and a
 * first-resume flag. A CancelAccountEvent makes only the screen whose class matches the top of the
 * activity stack show a re-login dialog, and that dialog runs the same logout sequence.
 */
package com.brivania.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivania.app.R;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.entity.event.CalculationUnreadEvent;
import com.brivania.app.entity.event.CancelAccountEvent;
import com.brivania.app.module.login.PreLoginActivity;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.widget.dialog.BbProgressDialog;
import com.brivania.app.widget.dialog.TipDialog;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import library.mlibrary.base.AbsBaseActivity;
import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AbsBaseActivity implements View.OnClickListener {
    /**
     * One dialog per activity, created on first request, reused afterwards and dismissed in
     * onDestroy.
     */
    private BbProgressDialog mBbProgressDialog;
    /**
     * Built on the first matching CancelAccountEvent and kept for later events.
     */
    private TipDialog mExitDialog;


    /**
     * Empty so subclasses can pass this as a listener and handle only the views they care about.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Plain explicit intent with no extras or flags; subclasses needing extras build their own
     * Intent.
     */
    @Override
    public void startActivity(Class<?> targetActivityClass) {
        Intent intent = new Intent(this, targetActivityClass);
        startActivity(intent);
    }

    /**
     * True until the first onResume; it picks the entering versus the returning animation pair.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        setOverridePending(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The first resume after creation gets the forward pair; each later resume, such as coming
        // back from a child screen, gets the back pair.
        if (isFirst) {
            overridePendingTransition(R.anim.in_activity_rtl, R.anim.out_activity_ltr);
        } else {
            overridePendingTransition(R.anim.in_back_activity_rtl, R.anim.out_back_activity_ltr);
        }
        // Cleared after the choice, so only the first onResume of this instance uses the forward
        // pair.
        isFirst = false;
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to UMShareAPI after normal handling, so share or
        // third-party login flows started here get their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Keyboard is hidden before finishing so it is not left open over the screen underneath.
        hideSoftInput();
        super.finish();
    }


    //******************* 显示进度条 *******************
    public void showBbProgress() {
        showBbProgress("");
    }

    /**
     * The message is overwritten on each call, so the last caller's text wins; an empty string is
     * passed for the no-argument variant.
     */
    public BbProgressDialog getBbProgressDialog(final String message) {
        if (mBbProgressDialog == null) {
            mBbProgressDialog = new BbProgressDialog(this);
        }
        mBbProgressDialog.setMessage(message);
        return mBbProgressDialog;
    }

    public void showBbProgress(final String message) {
        // Posted to the UI thread so network callbacks on worker threads may call it; any
        // exception from show is swallowed rather than crashing the caller.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getBbProgressDialog(message).show();
                } catch (Exception e) {
                }
            }
        });
    }

    public void dismissBbProgress() {
        // Does nothing if no dialog was ever created or it is already hidden, so extra calls are
        // harmless.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBbProgressDialog != null && mBbProgressDialog.isShowing()) {
                        mBbProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog does not stay attached to the finished
        // activity's window.
        if (mBbProgressDialog != null && mBbProgressDialog.isShowing()) {
            mBbProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Returns false if anything throws, for example a null current user or a null block flag,
     * after logging it. Returns true otherwise, including when the blocked branch logs the user
     * out.
     */
    protected boolean saveUserInfo(UserDetailResponse userInfoResponse) {
        try {
            UserInfo userInfo = App.getApp().getUserInfo();
            App.getApp().setUserInfo(userInfoTrans(userInfo, userInfoResponse));
            // The mapped info is already stored before this check, so a null flag, which throws
            // here, still leaves the update in place but returns false.
            if (userInfoResponse.getIsblock().equals("1")) {
                showToastShort(userInfoResponse.getApi_msg());
                App.getApp().cancelAccount(this);
                App.getApp().exitApplication();
                startActivity(PreLoginActivity.class);
            }
        } catch (Exception e) {
            LogDebug.e(e);
            return false;
        }

        return true;
    }

    /**
     * Mutates and returns the same UserInfo instance. Most fields are overwritten even with null
     * or empty values; birthday, age and constellation keep their old values when the response
     * leaves them empty.
     */
    protected UserInfo userInfoTrans(UserInfo userInfo, UserDetailResponse userInfoResponse) {
        userInfo.setUserid(userInfoResponse.getId());
        userInfo.setUpdate_avatar_time(userInfoResponse.getUpdate_avatar_time());
        // Empty gender counts as man; otherwise only "1" is man, so "2" gives false.
        if (CommonUtil.isEmpty(userInfoResponse.getGender())) {
            userInfo.setMan(true);
        } else {
            userInfo.setMan("1".equals(userInfoResponse.getGender()));
        }
        userInfo.setNickName(userInfoResponse.getNickname());
        userInfo.setRankid(userInfoResponse.getRank_id());
        userInfo.setVip_util(userInfoResponse.getVip_util());
        // Empty or literal "false" haoma means no lianghao and the number falls back to unique_id;
        // for example, haoma "8888" sets lianghao true and user number "8888".
        if (CommonUtil.isEmpty(userInfoResponse.getHaoma()) || "false".equals(userInfoResponse.getHaoma())) {
            userInfo.setLianghao(false);
            userInfo.setUserNumber(userInfoResponse.getUnique_id());
        } else {
            userInfo.setLianghao(true);
            userInfo.setUserNumber(userInfoResponse.getHaoma());
        }
        userInfo.setBalance(userInfoResponse.getBalance());
        userInfo.setPoint(userInfoResponse.getTicket());
        userInfo.setTotalpoint(userInfoResponse.getTotal_ticket());
        userInfo.setTotalcost(userInfoResponse.getTotal_send_gift());
        userInfo.setFannum(userInfoResponse.getFans_num());
        userInfo.setFavnum(userInfoResponse.getFollow_num());
        if (!CommonUtil.isEmpty(userInfoResponse.getBirthday())) {
            userInfo.setBirthday(userInfoResponse.getBirthday());
        }
        if (!CommonUtil.isEmpty(userInfoResponse.getAge())) {
            userInfo.setAge(userInfoResponse.getAge());
        }
        if (!CommonUtil.isEmpty(userInfoResponse.getConstellation())) {
            userInfo.setConstellation(userInfoResponse.getConstellation());
        }
        userInfo.setShowcover(userInfoResponse.getLive_banner());
        userInfo.setUnique_id(userInfoResponse.getUnique_id());
        userInfo.setSummary(userInfoResponse.getSummary());
        userInfo.setEmotion(userInfoResponse.getEmotion());
        userInfo.setProvince(userInfoResponse.getHometown_province());
        userInfo.setCity(userInfoResponse.getHometown_city());
        userInfo.setJob(userInfoResponse.getJob());
        userInfo.setPerson_verify(userInfoResponse.getPerson_verify());
        userInfo.setBb_verify(userInfoResponse.getBeibei_verify());
        userInfo.setExp(userInfoResponse.getExp());
        // Only "1" sets noPlay; null or any other value clears it.
        userInfo.setNoPlay("1".equals(userInfoResponse.getIs_no_play()));
        userInfo.setPush_video_add(userInfoResponse.getPush_video_add());
        userInfo.setPush_video_add2(userInfoResponse.getPush_video_add2());
        ArrayList<UserDetailResponse.Oauths> oauths = userInfoResponse.getOauths();
        // The first oauth of type "1" sets bindMobile and later ones are ignored; with none,
        // bindMobile keeps its previous value.
        if (!CommonUtil.isEmpty(oauths)) {
            for (UserDetailResponse.Oauths oauth : oauths) {
                if ("1".equals(oauth.getType())) {
                    userInfo.setBindMobile(oauth.getExternal_name());
                    break;
                }
            }
        }
        UserDetailResponse.Switchs switchs = userInfoResponse.getSwitchs();
        // A missing switch block defaults push to on; otherwise push is on only when push_on
        // equals 1.
        if (switchs != null) {
            userInfo.setPushOn(switchs.getPush_on() == 1);
        } else {
            userInfo.setPushOn(true);
        }

        return userInfo;
    }

    /**
     * Fire-and-forget on the default bus; whoever subscribes to CalculationUnreadEvent does the
     * counting.
     */
    protected void callToCalculationUnread() {
        EventBus.getDefault().post(new CalculationUnreadEvent());
    }

    /**
     * Delivered on the main thread to each registered instance, so the class-name check below
     * keeps all but the top screen's class from reacting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToCancelAccount(CancelAccountEvent event) {
        // 登出操作
        Activity activity = App.getApp().getActivityStack().peek();
        // Compares simple class names, so two stacked instances of the same class would both pass.
        if (activity.getClass().getSimpleName().equals(getClass().getSimpleName())) {
            if (mExitDialog == null) {
                mExitDialog = new TipDialog(this);
                // The listener repeats saveUserInfo's blocked-account steps: cancel the account,
                // exit the application, then open PreLoginActivity.
                mExitDialog.setListener(new TipDialog.Listener() {
                    @Override
                    public void onDismiss() {
                        // 退出
                        App.getApp().cancelAccount(getThis());
                        App.getApp().exitApplication();
                        startActivity(PreLoginActivity.class);
                    }
                });

                mExitDialog.setTip("您已在其他地方登录");
                mExitDialog.setConfirm("重新登录");
                mExitDialog.setTitle("温馨提示");
            }
            // Shown on every matching event, reusing the dialog built the first time.
            mExitDialog.show();
        }
    }
}
