/*
 * Shows a profile card for one user id fetched from the server, with follow, gift, private
 * message, contact and manage or report actions chosen by a viewer-role value. setUserId supplies
 * the id, an anchor flag and the role. changeWitch then sets which buttons show, and getUserInfo
 * requests the profile, either at once if the views already exist or later from afterOnCreate. A
 * successful response is kept in mUserInfo and drawn by showUserInfo through mHandler; follow
 * changes update mUserInfo and redraw the same way. Several actions are handed off as EventBus
 * events.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.entity.event.ContactEvent;
import com.brivania.app.entity.event.FocusRoomerEvent;
import com.brivania.app.entity.event.GuanLiDialogEvent;
import com.brivania.app.entity.event.RoomChatEvent;
import com.brivania.app.entity.event.SendGiftEvent;
import com.brivania.app.module.user.UserInfoDetailActivity;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

import org.greenrobot.eventbus.EventBus;

public class UserInfoDialog extends BaseDialog {
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;
    @Inject(R.id.tv_haoma)
    private TextView tv_haoma;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;
    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;
    @Inject(R.id.tv_place)
    private TextView tv_place;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    /**
     * Bound to the tv_shell view and filled with the user's total cost in showUserInfo.
     */
    @Inject(R.id.tv_shell)
    private TextView tv_cost;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    @Inject(R.id.optionLL)
    private LinearLayout optionLL;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;

    @Inject(R.id.tv_gift)
    private TextView tv_gift;
    @Inject(R.id.contactv)
    private View contactv;
    @Inject(R.id.tv_contact)
    private TextView tv_contact;
    @Inject(R.id.tv_private)
    private TextView tv_private;
    @Inject(R.id.tv_guanli)
    private TextView tv_guanli;

    /**
     * Null until a fetch returns api_code "200"; the follow and private-message handlers ignore
     * taps while it is null.
     */
    private UserDetailResponse mUserInfo;
    private String mUserId;
    /**
     * When true, following is not requested here but announced through a FocusRoomerEvent, and
     * unfollowing also posts one after the server confirms.
     */
    private boolean isAnchor;
    /**
     * Holds one of the four role constants below; changeWitch and guanliclick read it. Any other
     * value leaves visibility untouched in changeWitch and makes the manage button post
     * GuanLiDialogEvent.
     */
    private int mWitch;

    /**
     * 自己
     **/
    public static final int SELF = 0;
    /**
     * 主播
     **/
    public static final int ZHUBO_GUANZONG = 1;
    /**
     * 普通或者管理
     **/
    public static final int GUANZONG_ZHUBO = 2;
    /**
     * 管理或者普通
     **/
    public static final int ADMIN_GUANZONG = 3;

    public UserInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    public UserInfoDialog(Context context) {
        super(context);
    }

    protected UserInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_userinfo);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0f);
        setAnimate(R.style.animatedialog);
        // A touch outside the card does not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        tv_private.setOnClickListener(this);
        tv_guanli.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                toUserDetailActivity();
                break;
            case R.id.tv_follow:
                followclick();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_gift:
                // Needs only mUserId, so the gift action works before the profile has loaded.
                EventBus.getDefault().post(new SendGiftEvent(mUserId));
                dismiss();
                break;
            case R.id.tv_guanli:
                guanliclick();
                break;
            case R.id.tv_private:
                // mUserInfo is set only by a successful fetch, so tapping before the response
                // arrives does nothing.
                if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
                    showToastShort("您不能给自己发私信");
                } else if (mUserInfo != null) {
                    // Carries the fetched nickname along with the id, which is why a loaded
                    // profile is required.
                    EventBus.getDefault().post(new RoomChatEvent(mUserId, mUserInfo.getNickname()));
                    dismiss();
                }
                break;
            case R.id.tv_contact:
                contactclick();
                break;
        }
    }

    /**
     * 跳转到用户主页
     */
    private void toUserDetailActivity() {
        Intent intent = new Intent(getActivity(), UserInfoDetailActivity.class);
        // Passes only the id, so opening the detail page does not wait for the fetch.
        intent.putExtra("userinfo", mUserId);
        getActivity().startActivity(intent);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The label comes from stored config, independent of the fetched profile.
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
        changeWitch();
        getUserInfo();
    }

    public void setUserId(String userId, boolean isAnchor, int witch) {
        mUserId = userId;
        this.isAnchor = isAnchor;
        this.mWitch = witch;
        // iv_close stands in for all injected views. A non-null value means the dialog is built
        // and can be refreshed now; otherwise afterOnCreate runs both steps.
        if (iv_close != null) {
            changeWitch();
            getUserInfo();
        }
    }

    /**
     * Sets button visibility for the role. SELF hides tv_guanli with INVISIBLE, keeping its space,
     * and hides contact. ZHUBO_GUANZONG shows both, labelling the button 管理. GUANZONG_ZHUBO
     * relabels it 举报, which guanliclick turns into a report request. ADMIN_GUANZONG shows 管理 but
     * no contact. Every case sets all four visibilities, so a later setUserId fully resets them.
     */
    private void changeWitch() {
        switch (mWitch) {
            case SELF:
                tv_guanli.setVisibility(View.INVISIBLE);
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
            case ZHUBO_GUANZONG:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("管理");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.VISIBLE);
                tv_contact.setVisibility(View.VISIBLE);
                break;
            case GUANZONG_ZHUBO:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("举报");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
            case ADMIN_GUANZONG:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("管理");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Requests users/detail/ plus the id. On api_code "200" the response is kept and redrawn via
     * mHandler, and another code shows the server's api_msg. A parse failure, or an empty body
     * that Gson turns into null and that then fails at getApi_code, is logged and shows a generic
     * failure toast.
     */
    public void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + mUserId + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        mUserInfo = responseResult;
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("查询用户信息失败");
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the dialog, so
     * showUserInfo runs on that thread whatever thread the HTTP callbacks use. The message content
     * is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            showUserInfo();
        }
    };

    /**
     * Converts the response through userInfoTrans into the UserInfo that the display and contact
     * code read.
     */
    private UserInfo valueTrans(UserDetailResponse response) {
        UserInfo info = new UserInfo();
        info = userInfoTrans(info, response);
        return info;
    }

    /**
     * Does nothing until a profile is stored. Each call redraws every field from mUserInfo, which
     * is how follow changes show up.
     */
    private void showUserInfo() {
        if (mUserInfo != null) {
            UserInfo bean = valueTrans(mUserInfo);
            tv_cost.setText(bean.getTotalcost());
            Utils.showImage(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(bean));
            if (bean.isMan()) {
                iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                iv_gender.setImageResource(R.drawable.gender_girl);
            }
            if (bean.isLianghao()) {
                tv_numbertype.setText("靓号:");
            } else {
                tv_numbertype.setText("群星号:");
            }
            tv_haoma.setText(bean.getUserNumber());
            tv_name.setText(bean.getNickName());

            // A rank id with no LevelTable entry hides the level row but keeps its space.
            LevelTable table = LevelTableManager.getInstance().findByRankId(bean.getRankid());
            if (table == null) {
                levelRL.setVisibility(View.INVISIBLE);
            } else {
                Utils.showImage(getActivity(), iv_level, NetConfig.getImageUrl(table.getImg()));
                tv_level.setText(table.getLevel());
            }
            // vip_util is in seconds and becomes milliseconds for comparison with the clock. A
            // value of 0 or less hides the badge, and a positive value shows it only while it is
            // still ahead of now. For example, 5 gives 5000 ms, long past, so the badge is hidden.
            long utilTime = bean.getVip_util() * 1000L;
            if (utilTime > 0) {
                long time = CommonUtil.getCurrentMS();
                if (utilTime - time > 0) {
                    iv_isvip.setVisibility(View.VISIBLE);
                } else {
                    iv_isvip.setVisibility(View.GONE);
                }
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
            tv_fannum.setText(String.valueOf(bean.getFannum()));
            tv_favnum.setText(String.valueOf(bean.getFavnum()));
            // An empty city shows the placeholder 火星 instead.
            tv_place.setText(CommonUtil.isEmpty(bean.getCity()) ? "火星" : bean.getCity());
            tv_point.setText(bean.getPoint());
            // The literal is the receiver, so a missing is_follow counts as not followed.
            if ("1".equals(mUserInfo.getIs_follow())) {
                tv_follow.setText("已关注");
            } else {
                tv_follow.setText("关注");
            }
        }
    }

    /**
     * Rejects the viewer's own id first, then needs a loaded profile. A follow state of "1" sends
     * unfollow and, on success, sets "0", redraws through mHandler and, for an anchor, posts
     * FocusRoomerEvent with event 1. Otherwise an anchor gets a FocusRoomerEvent with event 0 and
     * an immediate local switch to "1" with no request. Other users are followed through the
     * follow endpoint and set to "1" only after api_code "200".
     */
    private void followclick() {
        if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
            showToastShort("您不能关注自己");
        } else if (mUserInfo != null) {
            if ("1".equals(mUserInfo.getIs_follow())) {
                HttpUtils.getInstance().interfaceapi("unfollow/" + mUserId + "?").executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable throwable) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        try {
                            Type type = new TypeToken<ResponseResult>() {
                            }.getType();
                            Gson gson = new Gson();
                            ResponseResult responseResult = gson.fromJson(result, type);
                            // Only a "200" flips the local state; any other code or a parse
                            // failure leaves is_follow unchanged and shows a failure toast.
                            if (responseResult.getApi_code().equals("200")) {
                                showToastShort("取消关注成功");
                                mUserInfo.setIs_follow("0");
                                mHandler.sendEmptyMessage(0);
                                // The anchor notice for unfollow waits for server confirmation,
                                // unlike the follow side below.
                                if (isAnchor) {
                                    FocusRoomerEvent event = new FocusRoomerEvent();
                                    event.setEvent(1);
                                    EventBus.getDefault().post(event);
                                }
                            } else {
                                showToastShort("操作失败");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
            } else {
                if (isAnchor) {
                    FocusRoomerEvent event = new FocusRoomerEvent();
                    event.setEvent(0);
                    EventBus.getDefault().post(event);
                    mUserInfo.setIs_follow("1");
                    // Called directly, not through mHandler, since a click handler already runs on
                    // the UI thread.
                    showUserInfo();
                } else {
                    HttpUtils.getInstance().interfaceapi("follow/" + mUserId + "?").executeGet(new HttpUtils.HttpListener() {
                        @Override
                        public void onException(Throwable throwable) {
                            showToastShort("网络异常");
                        }

                        @Override
                        public void onHttpSuccess(String result) {
                            try {
                                Type type = new TypeToken<ResponseResult>() {
                                }.getType();
                                Gson gson = new Gson();
                                ResponseResult responseResult = gson.fromJson(result, type);
                                if (responseResult.getApi_code().equals("200")) {
                                    showToastShort("关注成功");
                                    mUserInfo.setIs_follow("1");
                                    mHandler.sendEmptyMessage(0);
                                } else {
                                    showToastShort("操作失败");
                                }
                            } catch (Exception e) {
                                LogDebug.e(e);
                                showToastShort("操作失败");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * For GUANZONG_ZHUBO the button reads 举报 and sends report/person/ plus the id, showing the
     * server's api_msg on a non-200 code. Any other role posts GuanLiDialogEvent for the user and
     * leaves this dialog open.
     */
    private void guanliclick() {
        if (mWitch == GUANZONG_ZHUBO) {
            HttpUtils.getInstance().interfaceapi("report/person/" + mUserId + "?").executeGet(new HttpUtils.HttpListener() {
                @Override
                public void onException(Throwable throwable) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(result, ResponseResult.class);
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("举报成功");
                        } else {
                            showToastShort(responseResult.getApi_msg());
                        }
                    } catch (Exception e) {
                        LogDebug.e(e);
                        showToastShort("操作失败");
                    }
                }
            });
        } else {
            GuanLiDialogEvent event = new GuanLiDialogEvent(mUserId);
            EventBus.getDefault().post(event);
        }
    }

    private void contactclick() {
        // Needs mUserInfo from a completed fetch for the user number: the haoma, else unique_id.
        ContactEvent event = new ContactEvent(mUserId, valueTrans(mUserInfo).getUserNumber());
        EventBus.getDefault().post(event);
        dismiss();
    }

}
