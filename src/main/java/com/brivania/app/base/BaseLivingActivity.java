/*
 * Base for screens built on LivingActivity. It gives them the same helpers as the ordinary screen
 * base: class-based launching, first-versus-return slide animations, a lazily created progress
 * dialog safe to drive from any thread, and copying the server user response into the app-wide
 * UserInfo. A blocked account triggers logout and a jump to PreLoginActivity. Unlike the ordinary
 * base there is no cancel-account subscriber here. The progress dialog and the first-resume flag
 * are the state shared between lifecycle methods and helpers.
 */
package com.brivania.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratetix.live.LivingActivity;
import com.brivania.app.R;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.entity.event.CalculationUnreadEvent;
import com.brivania.app.module.login.PreLoginActivity;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.widget.dialog.BbProgressDialog;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseLivingActivity extends LivingActivity implements View.OnClickListener {
    /**
     * Created on first use by getBbProgressDialog and reused until onDestroy.
     */
    private BbProgressDialog mBbProgressDialog;

    /**
     * Empty default so subclasses can use this as a click listener selectively.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void startActivity(Class<?> targetActivityClass) {
        // No extras or flags are added.
        Intent intent = new Intent(this, targetActivityClass);
        startActivity(intent);
    }

    /**
     * Stays true until the first onResume chooses the entry animation.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flag is set ahead of super.onCreate so the parent's create logic already sees it.
        setOverridePending(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // For example, opening the screen plays in_activity_rtl, and returning to it from another
        // screen plays in_back_activity_rtl.
        if (isFirst) {
            overridePendingTransition(R.anim.in_activity_rtl, R.anim.out_activity_ltr);
        } else {
            overridePendingTransition(R.anim.in_back_activity_rtl, R.anim.out_back_activity_ltr);
        }
        // Only this instance's first resume counts as an entry.
        isFirst = false;
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to UMShareAPI after the normal handling so its share or login
        // callbacks fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Closes the keyboard before the screen goes away.
        hideSoftInput();
        super.finish();
    }


    //******************* 显示进度条 *******************
    public void showBbProgress() {
        showBbProgress("");
    }

    /**
     * Each call replaces the message, so the dialog shows whatever the latest caller passed.
     */
    public BbProgressDialog getBbProgressDialog(final String message) {
        if (mBbProgressDialog == null) {
            mBbProgressDialog = new BbProgressDialog(this);
        }
        mBbProgressDialog.setMessage(message);
        return mBbProgressDialog;
    }

    public void showBbProgress(final String message) {
        // Runs on the UI thread so background callbacks may call it; exceptions from show are
        // dropped.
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
        // A dismiss with no dialog created, or one already hidden, is a no-op.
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
    public void onDestroy() {
        // Dismissed first so the dialog is not left on a destroyed window.
        if (mBbProgressDialog != null && mBbProgressDialog.isShowing()) {
            mBbProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Stores the mapped info first, then checks the block flag. Any exception, such as a null flag
     * or a null current user, is logged and yields false; the blocked path still returns true.
     */
    protected boolean saveUserInfo(UserDetailResponse userInfoResponse) {
        try {
            UserInfo userInfo = App.getApp().getUserInfo();
            App.getApp().setUserInfo(userInfoTrans(userInfo, userInfoResponse));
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
     * Writes into and returns the given object. Birthday, age and constellation are kept when the
     * response has them empty; the other fields take the response value as is.
     */
    protected UserInfo userInfoTrans(UserInfo userInfo, UserDetailResponse userInfoResponse) {
        userInfo.setUserid(userInfoResponse.getId());
        userInfo.setUpdate_avatar_time(userInfoResponse.getUpdate_avatar_time());
        // No gender defaults to man; any value other than "1" means not man.
        if (CommonUtil.isEmpty(userInfoResponse.getGender())) {
            userInfo.setMan(true);
        } else {
            userInfo.setMan("1".equals(userInfoResponse.getGender()));
        }
        userInfo.setNickName(userInfoResponse.getNickname());
        userInfo.setRankid(userInfoResponse.getRank_id());
        userInfo.setVip_util(userInfoResponse.getVip_util());
        // When haoma is empty or "false" the number comes from unique_id; otherwise haoma is both
        // the number and the lianghao marker.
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
        // Only the exact string "1" sets noPlay.
        userInfo.setNoPlay("1".equals(userInfoResponse.getIs_no_play()));
        userInfo.setPush_video_add(userInfoResponse.getPush_video_add());
        userInfo.setPush_video_add2(userInfoResponse.getPush_video_add2());
        ArrayList<UserDetailResponse.Oauths> oauths = userInfoResponse.getOauths();
        // Only the first type "1" oauth is used for bindMobile; if none matches, the old value
        // stays.
        if (!CommonUtil.isEmpty(oauths)) {
            for (UserDetailResponse.Oauths oauth : oauths) {
                if ("1".equals(oauth.getType())) {
                    userInfo.setBindMobile(oauth.getExternal_name());
                    break;
                }
            }
        }
        UserDetailResponse.Switchs switchs = userInfoResponse.getSwitchs();
        // Without switch data push defaults to on; with it, only a value of 1 turns push on.
        if (switchs != null) {
            userInfo.setPushOn(switchs.getPush_on() == 1);
        } else {
            userInfo.setPushOn(true);
        }

        return userInfo;
    }

    protected void callToCalculationUnread() {
        // Posts to the default bus; the recount is done by the event's subscribers.
        EventBus.getDefault().post(new CalculationUnreadEvent());
    }
}
