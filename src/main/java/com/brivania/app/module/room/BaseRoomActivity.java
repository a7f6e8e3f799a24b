/*
 * Runs the shared screen of a live room. It loads the room record over HTTP, joins the room
 * service, and turns service callbacks into on-screen lists, dialogs and animations: joins,
 * leaves, chat, gifts, likes, red packets, fly messages, admin changes and co-streaming. Callbacks
 * that may arrive off the main thread change state, then post a numbered message to mHandler,
 * whose switch does the view work on the main thread. Gifts move through three shared lists:
 * mGifts holds the visible banner rows, mGiftPool holds gifts waiting for a row, and mMsgs is the
 * chat list. Touches on heartPL drive vertical cover swipes and horizontal slides of the overlay,
 * both animated by the handler re-posting a step every millisecond. Subclasses add their layout
 * through setContentView, which appends into roombaseLL, and override the empty protected hooks.
 */
package com.brivania.app.module.room;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.live.LivingActivity;
import com.bratetix.live.core.Publisher;
import com.bratetix.live.entity.AddAdmin;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.DelAdmin;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.ShangMaiInfo;
import com.bratetix.live.entity.UAAInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.live.entity.XiaMaiInfo;
import com.bratetix.wiget.InspectFrameLayout;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseLivingActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.DIR;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.chat.ConversationTable;
import com.brivania.app.db.chat.ConversationTableManager;
import com.brivania.app.db.chat.MessageTable;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.event.AdminEvent;
import com.brivania.app.entity.event.CancelAccountEvent;
import com.brivania.app.entity.event.ContactEvent;
import com.brivania.app.entity.event.FHBEvent;
import com.brivania.app.entity.event.FocusRoomerEvent;
import com.brivania.app.entity.event.GameEvent;
import com.brivania.app.entity.event.GiftHandlerEvent;
import com.brivania.app.entity.event.GuanLiDialogEvent;
import com.brivania.app.entity.event.NetWorkChangeEvent;
import com.brivania.app.entity.event.NotifyBagCountEvent;
import com.brivania.app.entity.event.RoomCalculUnreadEvent;
import com.brivania.app.entity.event.RoomChatEvent;
import com.brivania.app.entity.event.SendGiftEvent;
import com.brivania.app.entity.event.SwitchChatEvent;
import com.brivania.app.entity.room.LuxuryPic;
import com.brivania.app.module.login.PreLoginActivity;
import com.brivania.app.pojo.room.AdminListResponse;
import com.brivania.app.pojo.room.GiftListResponse;
import com.brivania.app.pojo.room.RoomInfo;
import com.brivania.app.pojo.room.UserList;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.dialog.AdminListDialog;
import com.brivania.app.widget.dialog.AnchorMoreDialog;
import com.brivania.app.widget.dialog.BanAndKickListDialog;
import com.brivania.app.widget.dialog.ChatDialog;
import com.brivania.app.widget.dialog.ConfirmDialog;
import com.brivania.app.widget.dialog.ContributionListActivity;
import com.brivania.app.widget.dialog.ConversationDialog;
import com.brivania.app.widget.dialog.FHBDialog;
import com.brivania.app.widget.dialog.GiftDialog;
import com.brivania.app.widget.dialog.GuanliDialog;
import com.brivania.app.widget.dialog.ShareOptionDialog;
import com.brivania.app.widget.dialog.TipDialog;
import com.brivania.app.widget.dialog.UserInfoDialog;
import com.brivania.app.widget.dialog.WebViewDialog;
import com.brivania.app.widget.view.PeriscopeLayout;
import com.brivania.app.widget.view.RedPackFramLayout;
import com.brivania.app.widget.view.ServiceRedPackFramLayout;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.MediaPlayerUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.okhttp.ProgressListener;
import library.mlibrary.view.imageview.VerticalImageSpan;
import library.mlibrary.view.imageview.costumshape.MagicTextView;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.notification.Configuration;
import library.mlibrary.view.notification.Effects;
import library.mlibrary.view.notification.NotificationView;
import library.mlibrary.view.recyclerview.RecyclerView;
import library.mlibrary.view.recyclerview.itemanimator.SlideInLeftAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * Abstract base. Subclasses supply their own layout, which setContentView appends inside the
 * shared room layout, and override the empty hooks such as onGetRoomInfoSuccess,
 * onConnectedToRoom, onMoveUp, onMoveDown, onClickClose and onSkipToRoom.
 */
public abstract class BaseRoomActivity extends BaseLivingActivity {

    /**
     * True once the overlay views sit fully off to the right, at a translation equal to the screen
     * width. The X-slide methods only slide right while this is false and only slide back while it
     * is true. Only compeleteViewsTranslationX changes it.
     */
    private boolean isViewsClear = false;

    /**
     * Created as an activity field, so it is bound to the main looper that constructs the
     * activity. Service callbacks, EventBus background subscribers and HTTP callbacks post a
     * "what" code here, so every view change runs on the main thread. The codes are: 0 room
     * loaded, 1 network lost, 2 viewer count, 3 chat refresh, 4 kicked, 5 logged in elsewhere, 6
     * and 19 gift refresh or insert, 7 timed gift removal, 8 animation launch, 9 anchor header, 10
     * to 12 red packets, 13 room closed, 14 to 17 co-streaming, 18 unread badge, 20 to 22 and 26
     * to 27 animation steps, 23 and 24 cover preload, 25 delayed push start.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onGetRoomInfoSuccess(mRoomInfo);
                    break;
                case 1:
                    // Each tip dialog is built once and then reused. Its only action is dismissal,
                    // which finishes the activity and leaves the room.
                    if (mNetLostTip == null) {
                        mNetLostTip = new TipDialog(BaseRoomActivity.this);
                        mNetLostTip.setTitle("温馨提示");
                        mNetLostTip.setTip("您的网络已断开");
                        mNetLostTip.setConfirm("离开");
                        mNetLostTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                BaseRoomActivity.this.finish();
                            }
                        });
                    }
                    mNetLostTip.show();
                    break;
                case 2:
                    // mViewerCount is written before this code is posted, either by
                    // notifyViewerCount or, without a post, by getUserList.
                    tv_count.setText(mViewerCount);
                    break;
                case 3:
                    mMsgAdapter.notifyDataSetChanged();
                    // Jumps to the newest line only while the list is idle, so a user who is
                    // dragging or flinging through older lines is not pulled to the bottom.
                    if (mMsgs.size() > 0 && msgListIdle) {
                        rv_msg.scrollToPosition(mMsgs.size() - 1);
                    }
                    break;
                case 4:
                    if (mOnKickOutTip == null) {
                        mOnKickOutTip = new TipDialog(BaseRoomActivity.this);
                        mOnKickOutTip.setTitle("温馨提示");
                        mOnKickOutTip.setTip("您已被管理员踢出房间");
                        mOnKickOutTip.setConfirm("离开");
                        mOnKickOutTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                BaseRoomActivity.this.finish();
                            }
                        });
                    }
                    mOnKickOutTip.show();
                    break;
                case 5:
                    if (mCutOffTip == null) {
                        mCutOffTip = new TipDialog(BaseRoomActivity.this);
                        mCutOffTip.setTitle("温馨提示");
                        mCutOffTip.setTip("您已在其他地方登录");
                        mCutOffTip.setConfirm("重新登录");
                        mCutOffTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                // Dismissing this tip logs the account out, exits the application
                                // and opens the login screen, in that order.
                                App.getApp().cancelAccount(BaseRoomActivity.this.getThis());
                                App.getApp().exitApplication();
                                BaseRoomActivity.this.startActivity(PreLoginActivity.class);
                            }
                        });
                    }
                    mCutOffTip.show();
                    break;
                case 6:
                    mGiftAdapter.notifyDataSetChanged();
                    if (mGifts.size() > 0) {
                        rv_gift.scrollToPosition(mGifts.size() - 1);
                    }
                    break;
                case 7: {
                    // Each hit on a gift row schedules this code TIME_DEALY_GIFT_PLUS + 200 ms
                    // later. A repeat of the same gift rewrites the stored time, so older pending
                    // messages fail the age check and leave the row alone. Example: a hit at 0 and
                    // a repeat at 2000. The message at 3200 sees an age of 1200 and does nothing.
                    // The one at 5200 sees 3200, which is at least 3000, so it removes the row.
                    MessageItem deleteitem = (MessageItem) msg.obj;
                    if (Math.abs(deleteitem.getSggInfo().getTime() - CommonUtil.getCurrentMS()) >= TIME_DEALY_GIFT_PLUS) {
                        mGifts.remove(deleteitem);
                        mGiftAdapter.notifyDataSetChanged();
                        // A banner row has just been freed, so reGetGift can move a waiting gift
                        // from mGiftPool into it.
                        EventBus.getDefault().post(new GiftHandlerEvent());
                    }
                    break;
                }
                case 8:
                    // arg1 carries the LuxuryPic type and obj carries the JSON parameter string
                    // built in prepareLuxuryPic.
                    LivingActivity.playGame(msg.arg1, msg.obj.toString());
                    break;
                case 9:
                    // Refreshes the anchor header from mRoomInfo. Every path that changes
                    // totalpoint, isfav or the nickname posts this code through notifyZhuboInfo.
                    Utils.showImage(BaseRoomActivity.this, iv_avatar, 100, 100,
                            NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
                    tv_nick.setText(mRoomInfo.getNickname());
                    // fixTotalPoint shortens values longer than five digits into units of ten
                    // thousand.
                    tv_totalpoint.setText(fixTotalPoint(mRoomInfo.getTotalpoint()));
                    tv_roomnumber.setText(getRoomNumber());
                    // The VIP badge shows for any non-empty VIP level other than "0".
                    if (!CommonUtil.isEmpty(mRoomInfo.getViplevel()) && !mRoomInfo.getViplevel().equals("0")) {
                        iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        iv_vip.setVisibility(View.INVISIBLE);
                    }
                    // Only mode 1 offers the follow button, and only while isfav is not "1". Other
                    // modes always hide it.
                    if (getMode() == 1) {
                        if (mRoomInfo.getIsfav().equals("1")) {
                            tv_follow.setVisibility(View.GONE);
                        } else {
                            tv_follow.setVisibility(View.VISIBLE);
                            tv_follow.setText("关注");
                        }
                    } else {
                        tv_follow.setVisibility(View.GONE);
                    }
                    break;
                case 10:
                    // The listener is set again for every pack. Opening a pack requests it from
                    // the server through takePacket, using this room and the pack's uuid.
                    redpackFL.setListener(new RedPackFramLayout.Listener() {
                        @Override
                        public void onOpen(String uuid) {
                            takePacket(getRoomNumber(), uuid);
                        }
                    });
                    redpackFL.addPack((HBFInfo) msg.obj);
                    break;
                case 11: {
                    // Shows a short banner at notifyFL: a 150 ms slide from the top, shown for
                    // 1000 ms. It names the taker, the amount taken and the balance unit name from
                    // the saved config.
                    Configuration configuration = new Configuration.Builder().setAnimDuration(150)
                            .setDispalyDuration(1000).build();
                    View notifyview = LayoutInflater.from(BaseRoomActivity.this)
                            .inflate(R.layout.layout_redpack_notification, null);
                    HBQInfo hbqInfo = (HBQInfo) msg.obj;
                    ((TextView) notifyview.findViewById(R.id.tv_who)).setText(hbqInfo.getUsername());
                    ((TextView) notifyview.findViewById(R.id.tv_num)).setText(hbqInfo.getGet());
                    ((TextView) notifyview.findViewById(R.id.tv_unit))
                            .setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                    NotificationView notificationView = NotificationView.build(BaseRoomActivity.this, Effects.slideOnTop,
                            R.id.notifyFL, notifyview, configuration);
                    notificationView.show();
                    break;
                }
                case 12:
                    // The same flow as code 10, but for server-wide packets. It is only posted
                    // when the packet belongs to this room, as onGetServiceRedPack shows.
                    serviceredpackFL.setListener(new ServiceRedPackFramLayout.Listener() {
                        @Override
                        public void onOpen(String uuid) {
                            takePacket(getRoomNumber(), uuid);
                        }
                    });
                    serviceredpackFL.addPack((HBFInfo) msg.obj);
                    break;
                case 13:
                    if (mForceCloseDialog == null) {
                        mForceCloseDialog = new TipDialog(BaseRoomActivity.this);
                        mForceCloseDialog.setTitle("温馨提示");
                        mForceCloseDialog.setTip("该房间已被关闭");
                        mForceCloseDialog.setConfirm("离开");
                        mForceCloseDialog.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                BaseRoomActivity.this.finish();
                            }
                        });
                    }
                    mForceCloseDialog.show();
                    break;
                case 14: {
                    // The confirm dialog is reused, but its listener is replaced on every request,
                    // so "同意" always answers the latest requester's usernumber.
                    if (mLianMaiConfirm == null) {
                        mLianMaiConfirm = new ConfirmDialog(BaseRoomActivity.this);
                        mLianMaiConfirm.setTitle("连麦请求");
                        mLianMaiConfirm.setConfirm("同意");
                    }
                    final LianMaiRequestInfo info = (LianMaiRequestInfo) msg.obj;
                    mLianMaiConfirm.setListener(new ConfirmDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            agreeLianMai(getRoomNumber(), info.getUsernumber());
                        }
                    });
                    mLianMaiConfirm.setTip(info.getNickname() + "请求连麦");
                    mLianMaiConfirm.show();
                    break;
                }
                case 15:
                    // Our own co-stream request was accepted. Our camera is published to the push
                    // address stored in the user info. The push itself starts one second later
                    // through code 25, and the end-co-stream button appears.
                    setPushAddress1(App.getApp().getUserInfo().getPush_video_add());
                    startPublish1();
                    iv_contact.setVisibility(View.VISIBLE);
                    break;
                case 16:
                    // Another user went on mic, so their stream plays in vv_live1. The end button
                    // is shown here only in mode 0.
                    setPullAddress1(msg.obj.toString());
                    startPlay1();
                    if (getMode() == 0) {
                        iv_contact.setVisibility(View.VISIBLE);
                    }
                    break;
                case 17:
                    // Ends whichever side of the co-stream is running, checking each flag so an
                    // idle player or publisher is not stopped twice.
                    if (is1Living) {
                        stopPublish1();
                    }
                    if (is1Watching) {
                        stopPlay1();
                    }
                    iv_contact.setVisibility(View.GONE);
                    break;
                case 18: {
                    int messagecount = msg.arg1;
                    // A positive sum of unread counts shows as a number. Zero hides the badge with
                    // INVISIBLE, so it keeps its place in the layout.
                    if (messagecount > 0) {
                        tv_unread.setText(String.valueOf(messagecount));
                        tv_unread.setVisibility(View.VISIBLE);
                    } else {
                        tv_unread.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                case 19:
                    // notifyItemInserted is given the index of the last added item, size - 1.
                    mGiftAdapter.notifyItemInserted(mGifts.size() - 1);
                    // Keeps the newly inserted row in view. The size check avoids scrolling to
                    // position -1 when the list is empty.
                    if (mGifts.size() > 0) {
                        rv_gift.scrollToPosition(mGifts.size() - 1);
                    }
                    break;
                case 20:
                    // Codes 20 to 22 are frames of the vertical cover animation. obj holds the
                    // current offset as a boxed Float, and the helper re-posts the next frame
                    // itself.
                    compeleteCoverTranslationY((Float) msg.obj);
                    break;
                case 21:
                    restoreCoverTranslationY((Float) msg.obj);
                    break;
                case 22:
                    onCoverTranslationYFinish((Float) msg.obj);
                    break;
                case 23:
                    // Preloads the cover so a later swipe shows it at once. The URL was stored by
                    // setTopCover or setBottomCover just before this code was posted.
                    if (!CommonUtil.isEmpty(mTopCover)) {
                        Utils.preLoad(BaseRoomActivity.this, mTopCover);
                    }
                    break;
                case 24:
                    if (!CommonUtil.isEmpty(mBottomCover)) {
                        Utils.preLoad(BaseRoomActivity.this, mBottomCover);
                    }
                    break;
                case 25:
                    // Posted one second after startPublish1 has opened the camera and attached the
                    // GL surface. The push starts only after that setup.
                    mPublisher1.startPublish(mPushAddress1);
                    break;
                case 26:
                    // Codes 26 and 27 are frames of the horizontal slide. obj is the offset to
                    // continue from.
                    compeleteViewsTranslationX((Float) msg.obj);
                    break;
                case 27:
                    restoreViewsTranslationX((Float) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    protected void enableContact(boolean enable) {
        iv_contact.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    protected void enableShare(boolean enable) {
        iv_share.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    protected void enableAnchorMore(boolean enable) {
        iv_function.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the badge keeps its space. The other enable helpers use
     * GONE.
     */
    protected void toggleUnread(boolean enable) {
        tv_unread.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows or hides the same nine overlay views that the horizontal slide moves. INVISIBLE keeps
     * the layout from shifting.
     */
    protected void enableAllView(boolean enable) {
        roommemberLL.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        totalpointLL.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        rv_gift.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        rv_msg.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        iv_openchat.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        iv_gift.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        privateRL.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        iv_share.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        iv_function.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The room opens with the input bar shown and the keyboard raised. The unread badge and the
     * end-co-stream button start hidden. The point unit name comes from the saved config.
     */
    @Override
    protected void initViews() {
        openEdit();
        toggleUnread(false);
        enableContact(false);
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
    }


    /**
     * Sets the shared room layout through super.setContentView, because this class's own
     * setContentView is overridden to append into roombaseLL. Every view field is bound here, so
     * roombaseLL and the overlay views exist when a subclass layout is added and when listeners
     * are attached.
     */
    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        super.setContentView(R.layout.activity_baseroom);
        roombaseLL = (LinearLayout) findViewById(R.id.roombaseLL);
        linear1 = (LinearLayout)findViewById(R.id.linear1);
        roommemberLL = (LinearLayout) findViewById(R.id.roommemberLL);
        iv_avatar = (XfermodeImageView) findViewById(R.id.iv_avatar);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_roomnumber = (TextView) findViewById(R.id.tv_roomnumber);
        tv_totalpoint = (TextView) findViewById(R.id.tv_totalpoint);

        rv_viewers = (RecyclerView) findViewById(R.id.rv_viewers);
        rv_gift = (RecyclerView) findViewById(R.id.rv_gift);
        rv_msg = (RecyclerView) findViewById(R.id.rv_msg);

        heartPL = (PeriscopeLayout) findViewById(R.id.heartPL);
        flymsgFL = (FrameLayout) findViewById(R.id.flymsgFL);
        iv_openchat = (ImageView) findViewById(R.id.iv_openchat);
        iv_contact = (ImageView)findViewById(R.id.iv_contact);
        iv_gift = (ImageView) findViewById(R.id.iv_gift);
        iv_private = (ImageView) findViewById(R.id.iv_private);
        privateRL = (RelativeLayout) findViewById(R.id.privateRL);
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_function = (ImageView) findViewById(R.id.iv_function);
        iv_close_living = (ImageView) findViewById(R.id.iv_close_living);

        editLL = (LinearLayout) findViewById(R.id.editLL);
        iconLL = (LinearLayout) findViewById(R.id.iconLL);
        iv_flymsg = (ImageView) findViewById(R.id.iv_flymsg);
        iv_vip = (ImageView) findViewById(R.id.iv_vip);
        et_msg = (EditText) findViewById(R.id.et_msg);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_laba = (ImageView) findViewById(R.id.iv_laba);

        totalpointLL = (LinearLayout) findViewById(R.id.totalpointLL);
        tv_pointname = (TextView) findViewById(R.id.tv_pointname);
        redpackFL = (RedPackFramLayout) findViewById(R.id.redpackFL);
        serviceredpackFL = (ServiceRedPackFramLayout) findViewById(R.id.serviceredpackFL);
        surfaceAFL1 = (InspectFrameLayout) findViewById(R.id.surfaceAFL1);
        vv_live1 = (IjkVideoView) findViewById(R.id.vv_live1);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
    }

    /**
     * The URL last loaded into iv_cover. showCover compares against it so the same image is not
     * loaded again.
     */
    private String mCurrentCover;

    protected void showCover(String image) {
        // Loads only a non-empty URL that differs from the current one. A repeated call for the
        // same image neither reloads it nor changes visibility. The null check on iv_cover covers
        // calls before the views are bound.
        if (!CommonUtil.isEmpty(image) && iv_cover != null && (CommonUtil.isEmpty(mCurrentCover) || (!mCurrentCover.equals(image)))) {
            Utils.showImage(this, iv_cover, image);
            iv_cover.setVisibility(View.VISIBLE);
            mCurrentCover = image;
        }
    }

    /**
     * Hides without clearing mCurrentCover, so showing the same URL again later skips the load and
     * leaves the view hidden.
     */
    protected void hideCover() {
        if (iv_cover != null) {
            iv_cover.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Follows the finger during a horizontal drag. A positive offset moves the shown views right
     * from 0. A negative offset pulls cleared views back from screenwidth. Example: width 1080,
     * views cleared, finger moved -300, so the translation is 780. A drag in the direction that
     * does not match isViewsClear returns without moving anything. A zero offset places the views
     * at 0.
     */
    private void setViewsTranslationX(float offx) {
        float translationx = 0;
        int screenwidth = CommonUtil.getDisplayMetrics(this).widthPixels;
        if (offx > 0) {
            if (isViewsClear) {
                return;
            }
            translationx = offx;
        } else if (offx < 0) {
            if (!isViewsClear) {
                return;
            }
            translationx = screenwidth + offx;
        }

        roommemberLL.setTranslationX(translationx);
        totalpointLL.setTranslationX(translationx);
        rv_gift.setTranslationX(translationx);
        rv_msg.setTranslationX(translationx);
        iv_openchat.setTranslationX(translationx);
        iv_gift.setTranslationX(translationx);
        privateRL.setTranslationX(translationx);
        iv_share.setTranslationX(translationx);
        iv_function.setTranslationX(translationx);
    }

    /**
     * The number of gift banner rows shown at once. Further gifts wait in mGiftPool until a row is
     * removed.
     */
    private static final int MAX_GIFT_SIZE = 2;
    /**
     * A gift row stays this long after its last hit, in milliseconds. Repeats of the same gift
     * from the same sender within this window merge into one row.
     */
    public static final long TIME_DEALY_GIFT_PLUS = 3000;
    /**
     * Step sizes per animation frame and the drag distances that complete a gesture. afterOnCreate
     * replaces these defaults with values derived from the screen size.
     */
    private float stepX = 45f;
    private float stepY = 65f;
    private float MOVE_OFF = 250f;
    private float MOVE_OFF_X = 100f;
    /**
     * Where and when the current touch began. ACTION_UP uses them for distance and speed.
     */
    private float downX, downY;
    private long downTime = 0;
    /**
     * moved marks a vertical cover swipe and movedX a horizontal slide. They are reset on DOWN,
     * and the first MOVE that picks one keeps it for the rest of the gesture.
     */
    private boolean moved = false;
    private boolean movedX = false;
    /**
     * False while rv_msg is being scrolled. Code 3 then skips its jump to the newest message.
     */
    private boolean msgListIdle = true;

    /**
     * Finishes a horizontal slide one frame at a time. Each call pushes offx away from zero by
     * stepX, clamps it to plus or minus screenwidth, applies it, and posts code 26 with the new
     * offset 1 ms later, until the clamp is reached. Example with width 1080 and stepX 96: a
     * release at 400 runs 496, 592 and so on up to 1072, then clamps to 1080 and stops, so
     * isViewsClear becomes true. For a negative offset the translation is screenwidth + offx,
     * which reaches 0 at -screenwidth.
     */
    private void compeleteViewsTranslationX(float offx) {
        float translationx = 0;
        int screenwidth = CommonUtil.getDisplayMetrics(this).widthPixels;
        if (offx > 0) {
            if (isViewsClear) {
                return;
            }

            offx += stepX;
            if (offx > screenwidth) {
                offx = screenwidth;
            }

            translationx = offx;
        } else if (offx < 0) {
            if (!isViewsClear) {
                return;
            }

            offx -= stepX;
            if (offx < -screenwidth) {
                offx = -screenwidth;
            }

            translationx = screenwidth + offx;
        }
        roommemberLL.setTranslationX(translationx);
        totalpointLL.setTranslationX(translationx);
        rv_gift.setTranslationX(translationx);
        rv_msg.setTranslationX(translationx);
        iv_openchat.setTranslationX(translationx);
        iv_gift.setTranslationX(translationx);
        privateRL.setTranslationX(translationx);
        iv_share.setTranslationX(translationx);
        iv_function.setTranslationX(translationx);
        // Only the two resting positions change the flag. Intermediate frames leave it unchanged,
        // so the direction guards above keep passing for the whole animation.
        if (translationx == 0) {
            isViewsClear = false;
        } else if (translationx == screenwidth) {
            isViewsClear = true;
        }
        // Stops re-posting once offx has been clamped to exactly plus or minus screenwidth.
        if (Math.abs(offx) != screenwidth) {
            Message message = new Message();
            message.what = 26;
            message.obj = offx;
            mHandler.sendMessageDelayed(message, 1);
        }
    }

    /**
     * Animates a short horizontal drag back to where it started. offx moves toward 0 by stepX per
     * call, and code 27 re-posts it 1 ms later until it is 0. A positive drag returns the views to
     * 0. A negative drag returns them to screenwidth, so cleared views stay cleared. Example with
     * stepX 96: a drag of 150 goes to 54, then to 0. isViewsClear is not touched.
     */
    private void restoreViewsTranslationX(float offx) {
        float translationx = 0;

        if (offx > 0) {
            if (isViewsClear) {
                return;
            }
            offx -= stepX;
            if (offx < 0) {
                offx = 0;
            }
            translationx = offx;
        } else if (offx < 0) {
            if (!isViewsClear) {
                return;
            }
            offx += stepX;
            if (offx > 0) {
                offx = 0;
            }

            int screenwidth = CommonUtil.getDisplayMetrics(this).widthPixels;
            translationx = screenwidth + offx;
        }
        // The next frame is posted before this one is applied. At 0 nothing more is posted, and
        // this last frame puts the views at their resting place.
        if (Math.abs(offx) != 0) {
            Message message = new Message();
            message.what = 27;
            message.obj = offx;
            mHandler.sendMessageDelayed(message, 1);
        }
        roommemberLL.setTranslationX(translationx);
        totalpointLL.setTranslationX(translationx);
        rv_gift.setTranslationX(translationx);
        rv_msg.setTranslationX(translationx);
        iv_openchat.setTranslationX(translationx);
        iv_gift.setTranslationX(translationx);
        privateRL.setTranslationX(translationx);
        iv_share.setTranslationX(translationx);
        iv_function.setTranslationX(translationx);
    }

    /**
     * Full-screen images shown while swiping down (top) or up (bottom). They are filled by
     * getTopAndBottomCover from the room record.
     */
    private String mTopCover;
    private String mBottomCover;

    /**
     * An empty URL is ignored, so the previous value stays. A non-empty one is stored and then
     * preloaded on the main thread through code 23.
     */
    private void setTopCover(String image) {
        if (!CommonUtil.isEmpty(image)) {
            mTopCover = image;
            mHandler.sendEmptyMessage(23);
        }
    }


    private void setBottomCover(String image) {
        if (!CommonUtil.isEmpty(image)) {
            mBottomCover = image;
            mHandler.sendEmptyMessage(24);
        }
    }

    /**
     * Places iv_cover while the finger drags vertically. It does nothing in mode 0. The usable
     * height is the screen height minus the status bar. Pulling down brings the top cover in from
     * above at -height + offy. Pulling up brings the bottom cover in from below at height + offy.
     * Example with height 1800: pulling down 300 gives -1500, pulling up 300 gives 1500. A zero
     * offset parks the cover just below the screen.
     */
    private void setCoverTranslationY(float offy) {
        if (iv_cover == null) {
            return;
        }

        if (getMode() == 0) {
            return;
        }
        float translationy;
        float screenheight = CommonUtil.getDisplayMetrics(this).heightPixels - CommonUtil.getStatusBarHeight(this);
        if (offy > 0) {//正在从上往下拉
            translationy = -screenheight + offy;
            showCover(mTopCover);
        } else if (offy < 0) {//正在上拉
            translationy = screenheight + offy;
            showCover(mBottomCover);
        } else {
            translationy = screenheight;
        }

        // The view is made INVISIBLE only at a translation of exactly 0. Every other position
        // leaves it VISIBLE.
        if (translationy != 0) {
            iv_cover.setVisibility(View.VISIBLE);
        } else {
            iv_cover.setVisibility(View.INVISIBLE);
        }
        iv_cover.setTranslationY(translationy);
    }

    /**
     * Finishes a vertical swipe. Each frame moves offy away from zero by stepY, clamps it to plus
     * or minus height, and re-posts code 20 after 1 ms while the cover has not reached 0. At 0 the
     * cover fills the screen, and code 22 is posted 10 ms later with the final offset, so
     * onCoverTranslationYFinish can report the direction. Example with height 1800 and stepY 54: a
     * release at -400 runs -454, -508 and onward, then clamps to -1800, where the translation is
     * 0.
     */
    private void compeleteCoverTranslationY(float offy) {
        if (iv_cover == null || getMode() == 0) {
            return;
        }
        float translationy = 0;
        float screenheight = CommonUtil.getDisplayMetrics(this).heightPixels - CommonUtil.getStatusBarHeight(this);
        if (offy > 0) {
            offy += stepY;
            if (offy > screenheight) {
                offy = screenheight;
            }
            translationy = -screenheight + offy;
        } else if (offy < 0) {
            offy -= stepY;
            if (offy < -screenheight) {
                offy = -screenheight;
            }
            translationy = screenheight + offy;
        }
        iv_cover.setTranslationY(translationy);
        if (translationy != 0) {
            iv_cover.setVisibility(View.VISIBLE);
            Message message = new Message();
            message.what = 20;
            message.obj = offy;
            mHandler.sendMessageDelayed(message, 1);
        } else {
            Message message = new Message();
            message.what = 22;
            message.obj = offy;
            mHandler.sendMessageDelayed(message, 10);
        }
    }

    /**
     * Returns the cover after a drag too short or slow to complete. offy shrinks toward 0 by
     * stepY, code 21 re-posts it every 1 ms until it is 0, and setCoverTranslationY applies each
     * frame. At 0 that parks the cover below the screen. Example with stepY 54: a drag of 100 goes
     * to 46, then to 0.
     */
    private void restoreCoverTranslationY(float offy) {
        if (iv_cover == null || getMode() == 0) {
            return;
        }
        if (offy != 0) {
            if (offy > 0) {
                offy -= stepY;
                if (offy < 0) {
                    offy = 0;
                }
            } else if (offy < 0) {
                offy += stepY;
                if (offy > 0) {
                    offy = 0;
                }
            }

            Message message = new Message();
            message.what = 21;
            message.obj = offy;
            mHandler.sendMessageDelayed(message, 1);
        }

        setCoverTranslationY(offy);
    }


    /**
     * Subclass layouts are inflated without a parent and appended to roombaseLL, so they sit
     * inside the shared room layout instead of replacing it. Because no parent is given to
     * inflate, the layout_ attributes of the subclass root are not applied.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        roombaseLL.addView(view);
    }


    /**
     * The listed views all route to onClick. The remaining listeners close the input bar when the
     * keyboard goes away, page the viewer strip, run the gesture layer, and track whether the
     * message list is idle.
     */
    @Override
    protected void onSetListener() {
        iv_close_living.setOnClickListener(this);
        iv_openchat.setOnClickListener(this);
        iv_contact.setOnClickListener(this);
        iv_gift.setOnClickListener(this);
        iv_private.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_function.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_laba.setOnClickListener(this);
        iv_flymsg.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        totalpointLL.setOnClickListener(this);
        // Any growth of linear1's bottom edge closes the input bar, whatever layout change caused
        // it.
        linear1.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // 布局底部下移（软键盘收起）时关闭输入框
                if (bottom - oldBottom > 0) {
                    closeEdit();
                }
            }
        });
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Consumes Enter so the single-line box neither inserts a newline nor sends;
                // sending is only through tv_send. keyEvent can be null for some IME actions,
                // which are then not consumed.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // Pages the viewer strip when scrolling stops. At the last item the next page number comes
        // from how many users are loaded. At the first item page 1 is reloaded. Example with
        // pageSize 10 and 23 users loaded: pageNo = 23 / 10 + 1 = 3. getUserList then trims the
        // list back to (pageNo - 1) * pageSize before appending.
        rv_viewers.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView.SCROLL_STATE_IDLE.
                if (newState == 0) {
                    if (((RecyclerView) recyclerView).getLastCompleteVisiblePosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        int size = mUsers.size();
                        pageNo = size / pageSize + 1;
                        getUserList();
                    }
                    if (((RecyclerView) recyclerView).getFirstCompleteVisiblePosition() == 0) {
                        pageNo = 1;
                        getUserList();
                    }
                }
            }
        });
        // The gesture layer above the video. Until room info arrives, every touch is consumed and
        // ignored. Returning false on DOWN, whether to close the input bar or because the touch
        // began inside rv_msg, means this listener gets no MOVE or UP for that gesture, so the
        // message list can scroll. A press that moves less than 10 px on both axes counts as a
        // tap.
        heartPL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mRoomInfo == null) {
                    return true;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isOpenEdit) {
                            closeEdit();
                            return false;
                        }
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        downTime = CommonUtil.getCurrentMS();
                        moved = false;
                        movedX = false;
                        if (CommonUtil.isTouchInView(rv_msg, motionEvent)) {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float offx = motionEvent.getX() - downX;
                        float offy = motionEvent.getY() - downY;

                        // The axis is fixed on the first MOVE that has any offset. A mostly
                        // horizontal drag picks the X slide. A vertical drag picks the cover swipe
                        // only if the room has a cover in that direction: room_bottom for an
                        // upward drag, room_top for a downward one. Otherwise it falls back to the
                        // X slide, which then follows offx. A MOVE with no offset on either axis
                        // picks nothing and waits for the next one.
                        if (Math.abs(offx) > Math.abs(offy) && (!movedX) && (!moved)) {
                            movedX = true;
                            moved = false;
                        } else if (Math.abs(offx) <= Math.abs(offy) && (!movedX) && (!moved)) {
                            if (offy < 0) {
                                if (!CommonUtil.isEmpty(mRoomInfo.getRoom_bottom())) {
                                    moved = true;
                                    movedX = false;
                                } else {
                                    movedX = true;
                                    moved = false;
                                }
                            } else if (offy > 0) {
                                if (!CommonUtil.isEmpty(mRoomInfo.getRoom_top())) {
                                    moved = true;
                                    movedX = false;
                                } else {
                                    movedX = true;
                                    moved = false;
                                }
                            }
                        }
                        // The cover checks repeat because the finger can reverse after the axis is
                        // fixed. A reversed drag toward a side without a cover leaves the cover
                        // where it was.
                        if (moved) {
                            if (offy < 0) {
                                if (!CommonUtil.isEmpty(mRoomInfo.getRoom_bottom())) {
                                    setCoverTranslationY(offy);
                                }
                            } else if (offy > 0) {
                                if (!CommonUtil.isEmpty(mRoomInfo.getRoom_top())) {
                                    setCoverTranslationY(offy);
                                }
                            }
                        }
                        if (movedX) {
                            setViewsTranslationX(offx);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float offupx = motionEvent.getX() - downX;
                        float offupy = motionEvent.getY() - downY;
                        long uptime = CommonUtil.getCurrentMS();
                        long offtime = uptime - downTime;

                        // Completes when the vertical distance passes MOVE_OFF, or when the speed
                        // passes 3.5 px per ms in either direction. Otherwise the cover animates
                        // back. Example: 200 px in 50 ms is 4 px per ms, so the swipe completes
                        // even though 200 is under a MOVE_OFF of 640.
                        if (moved) {
                            if ((offupy > MOVE_OFF) || ((double) offupy / offtime > 3.5)) {//满足完成条件
                                compeleteCoverTranslationY(offupy);
                            } else if ((offupy < -MOVE_OFF) || ((double) offupy / offtime < -3.5)) {
                                compeleteCoverTranslationY(offupy);
                            } else {//不满足，复原
                                restoreCoverTranslationY(offupy);
                            }
                        }
                        // A tap in mode 1 sends a like request for the anchor and room. Other
                        // modes only float a heart on screen.
                        if (Math.abs(offupx) < 10 && Math.abs(offupy) < 10) {//点击了
                            if (getMode() == 1) {
                                dianZan(mRoomInfo.getUserid(), getRoomNumber());
                            } else {
                                heartPL.addHeart();
                            }
                        }
                        // The same completion rule as the vertical swipe, with MOVE_OFF_X as the
                        // distance threshold and offupx as the distance.
                        if (movedX) {
                            if ((offupx > MOVE_OFF_X) || ((double) offupx / offtime > 3.5)) {//满足完成条件
                                compeleteViewsTranslationX(offupx);
                            } else if ((offupx < -MOVE_OFF_X) || ((double) offupx / offtime < -3.5)) {
                                compeleteViewsTranslationX(offupx);
                            } else {//不满足，复原
                                restoreViewsTranslationX(offupx);
                            }
                        }
                        break;
                }
                // Consumes every event that reaches this point, so touches on heartPL do not fall
                // through to the views below it.
                return true;
            }
        });
        // Keeps msgListIdle in step with the list's scroll state. State 0 is idle. Code 3 reads
        // the flag before auto-scrolling.
        rv_msg.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 0) {
                    msgListIdle = true;
                } else {
                    msgListIdle = false;
                }
            }

            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * Reached through code 22 once a completed swipe has the cover filling the screen. A positive
     * offset means the top cover came down. Zero or negative calls onMoveUp.
     */
    protected void onCoverTranslationYFinish(float offy) {
        if (offy > 0) {//正在从上往下拉
            onMoveDown();
        } else {
            onMoveUp();
        }
    }

    /**
     * Empty hooks. Subclasses override them to act after a completed down or up swipe.
     */
    protected void onMoveDown() {
    }

    protected void onMoveUp() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only modes other than 0 create the co-stream Publisher, with a 640x480 preview, 480x640
     * output and HD video. In mode 0 mPublisher1 stays null. The co-stream player view starts
     * hidden until startPlay1 shows it.
     */
    @Override
    protected void beforeOnCreate(Bundle savedInstanceState) {
        super.beforeOnCreate(savedInstanceState);
        if (getMode() != 0) {
            mPublisher1 = new Publisher();
            mPublisher1.setPublishEventHandler(this);
            mPublisher1.setPreviewResolution(640, 480);
            mPublisher1.setOutputResolution(480, 640);
            mPublisher1.setVideoHDMode();
        }
        vv_live1.setVisibility(View.INVISIBLE);
    }

    //*************************开始 对主播 的连麦直播
    private String mPushAddress1;
    private Publisher mPublisher1;
    protected GLSurfaceView mGLView1;

    public void setPushAddress1(String pushAddress) {
        mPushAddress1 = pushAddress;
    }

    /**
     * Creates a fresh GLSurfaceView that fills surfaceAFL1. The GL version is set before the view
     * reaches the publisher, since GLSurfaceView needs it before a renderer is set. setZOrderOnTop
     * puts this small surface above the window. The frame is sized from a 120x160 dp box to the
     * preview, with the preview height passed first. The push itself starts one second later
     * through code 25. is1Living tells code 17, clearRoomInfo and onDestroy to stop it.
     */
    protected void startPublish1() {
        mGLView1 = new GLSurfaceView(this);
        surfaceAFL1.addView(mGLView1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mGLView1.setEGLContextClientVersion(2);
        mGLView1.setZOrderOnTop(true);
        mPublisher1.startCamera();
        surfaceAFL1.setOriginalWH(CommonUtil.dip2px(120, this), CommonUtil.dip2px(160, this));
        surfaceAFL1.setTargetWH(mPublisher1.getPreviewHeight(), mPublisher1.getPreviewWidth());
        mPublisher1.setGLSurfaceView(mGLView1);
        mPublisher1.resumeLive();
        mHandler.sendEmptyMessageDelayed(25, 1000);
        is1Living = true;
    }

    /**
     * Undoes startPublish1: it stops the push, then the camera, then removes the GL view and
     * clears the flag.
     */
    protected void stopPublish1() {
        pausePublish1();
        mPublisher1.stopCamera();
        surfaceAFL1.removeAllViews();
        mGLView1 = null;
        is1Living = false;
    }

    /**
     * Stops only the push and leaves the camera and surface in place.
     */
    protected void pausePublish1() {
        mPublisher1.stopPublish();
    }

    private View mLoadingView1;

    protected void setLoadingView1(View view) {
        mLoadingView1 = view;
    }

    /**
     * The stream of the other participant on mic. Code 16 sets it from the announced video URL.
     */
    private String mPullAddress1;

    public void setPullAddress1(String pullAddress) {
        mPullAddress1 = pullAddress;
    }

    /**
     * 开始拉取视频流
     */
    protected void startPlay1() {
        vv_live1.setVisibility(View.VISIBLE);
        vv_live1.setVideoPath(mPullAddress1);
        vv_live1.start();
        // is1Watching lets code 17, clearRoomInfo and onDestroy stop this playback.
        is1Watching = true;
    }

    protected void stopPlay1() {
        if (vv_live1 != null) {
            vv_live1.stopPlayback();
            vv_live1.setVisibility(View.INVISIBLE);
        }
        // The flag is cleared even when vv_live1 is null.
        is1Watching = false;
    }

    /**
     * Whether this activity is pushing its own co-stream (1Living) or playing someone else's
     * (1Watching). Both can be true at once.
     */
    protected boolean is1Living = false;
    protected boolean is1Watching = false;
    //******************************结束 对主播 的连麦直播

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);

        if (vv_live1 != null) {
            vv_live1.setRender(2);
        }
        EventBus.getDefault().register(this);
        initUserList();
        initMsgList();

        MOVE_OFF = CommonUtil.getDisplayMetrics(this).heightPixels / 3;
        MOVE_OFF_X = CommonUtil.getDisplayMetrics(this).widthPixels / 3.5f;
        stepX = CommonUtil.getDisplayMetrics(this).heightPixels / 20;
        stepY = CommonUtil.getDisplayMetrics(this).widthPixels / 20;
        getAllGiftList();
        mGiftList = App.getApp().getGiftListFromPreference();

        mAdminList = new ArrayList<String>();
        getAdminList();
        calculUnread();
        tv_time.setText(CommonUtil.getCurrentDate("yyyy-MM-dd"));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (is1Watching) {
            stopPlay1();
        }
        if (is1Living) {
            stopPublish1();
        }
        if (getMode() == 1) {
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                    } else
                        showViewerInfo(mRoomInfo.getUserid());
                }
                break;
            case R.id.tv_follow:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        // Sends the follow request, marks the local room record as followed and
                        // refreshes the header. In mode 1 that hides the follow button.
                        focusRoomer();
                        mRoomInfo.setIsfav("1");
                        notifyZhuboInfo();
                    }
                }
                break;
            case R.id.totalpointLL:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                    } else
                        showContributionListDialog();
                }
                break;
            case R.id.iv_openchat:
                if (isZhuboIn)
                    openEdit();
                break;
            case R.id.iv_contact:
                finishLianMai();
                break;
            case R.id.iv_gift:
                if (isZhuboIn) {
                    showGiftDialog(mRoomInfo.getUserid());
                }
                break;
            case R.id.iv_private:
                if (isZhuboIn) {
                    showConversationDialog();
                }
                break;
            case R.id.iv_share:
                if (isZhuboIn) {
                    showShareDialog();
                }
                break;
            case R.id.iv_function:
                showAnchorMorePop();
                break;
            case R.id.iv_close_living:
                onClickClose();
                break;
            case R.id.iv_flymsg:
                if (isZhuboIn)
                    iv_flymsg.setSelected(!iv_flymsg.isSelected());
                break;
            case R.id.tv_send:
                if (isZhuboIn)
                    sendText();
                break;
            case R.id.iv_laba:
                if (isZhuboIn)
                    sendLaba();
                break;
        }
    }

    /**
     * Empty. Subclasses decide what closing the room means.
     */
    protected void onClickClose() {
    }

    /**
     * Swaps the icon row for the input bar, focuses the text box and raises the keyboard.
     * isOpenEdit makes the next tap on other parts of the room close it.
     */
    private void openEdit() {
        editLL.setVisibility(View.VISIBLE);
        iconLL.setVisibility(View.GONE);
        et_msg.requestFocus();
        showSoftInput(et_msg);
        isOpenEdit = true;
    }

    /**
     * The reverse of openEdit. It is also triggered by the layout listener when the keyboard
     * closes.
     */
    private void closeEdit() {
        hideSoftInput();
        editLL.setVisibility(View.GONE);
        iconLL.setVisibility(View.VISIBLE);
        isOpenEdit = false;
    }

    //************************************************房间接口
    private RoomInfo mRoomInfo;

    /**
     * Loads the room record with the user's token and shows a progress dialog until it returns. A
     * network exception or unparsable body goes to onGetRoomInfoFailure, which finishes the
     * activity. A parsed record goes to onGetRoomInfo.
     */
    protected void connectToRoom() {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_room_info");
        params.add("roomnumber", getRoomNumber());
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?").params(params).executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable e) {
                onGetRoomInfoFailure();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<RoomInfo>() {
                    }.getType();
                    RoomInfo responseResult = gson.fromJson(string, type);
                    onGetRoomInfo(responseResult);
                } catch (Exception e) {
                    LogDebug.e(e);
                    onGetRoomInfoFailure();
                }
            }

        });
    }

    /**
     * True while the anchor is in the room. It is set from an empty endtime when the room loads,
     * and later by the anchor's own join and leave events. Most user actions check it.
     */
    private boolean isZhuboIn = false;

    /**
     * Dismisses the progress dialog, shows a failure toast and finishes the activity, so the room
     * cannot stay open without a record.
     */
    protected void onGetRoomInfoFailure() {
        dismissBbProgress();
        showToastShort("获取直播间信息失败");
        finish();
    }

    /**
     * A null record counts as a failure. An empty endtime means the show is running.
     */
    private void onGetRoomInfo(RoomInfo roomInfo) {
        dismissBbProgress();
        if (roomInfo == null) {
            onGetRoomInfoFailure();
            return;
        }
        mRoomInfo = roomInfo;
        if (CommonUtil.isEmpty(roomInfo.getEndtime())) {
            isZhuboIn = true;
        } else {
            isZhuboIn = false;
        }
        // blocklevel "1" shows the kicked-out tip and does not join. "2" and any unlisted value
        // show the muted toast and clear canSendMsg. Having no break, they fall through into the
        // "0" branch, so a muted user still joins and can read.
        switch (roomInfo.getBlocklevel()) {
            case "1":
                kickOut();
                break;
            case "2":
            default:
                showToastShort("您已被禁言");
                canSendMsg = false;
            case "0":
                // Joining means: code 0 runs onGetRoomInfoSuccess, the header is drawn, the room
                // server is set, the service is joined with the user's nickname, token, number and
                // id, and the swipe covers are loaded.
                mHandler.sendEmptyMessage(0);
                notifyZhuboInfo();
                setRoomAddress(NetConfig.ROOM_SERVER);
                connectToService(getRoomNumber(), App.getApp().getUserInfo().getNickName(), App.getApp().getUserInfo().getToken(), App.getApp().getUserInfo().getUserNumber(), App.getApp().getUserInfo().getUserid());
                getTopAndBottomCover();
                break;
        }
    }

    /**
     * A cover is set only for a direction whose room_top or room_bottom is non-empty. The image
     * URL comes from the separate upload-cover field. The gesture layer checks the same fields.
     */
    private void getTopAndBottomCover() {
        if (!CommonUtil.isEmpty(mRoomInfo.getRoom_top())) {
            setTopCover(NetConfig.getCover(mRoomInfo.getRoom_top_upload_cover()));
        }
        if (!CommonUtil.isEmpty(mRoomInfo.getRoom_bottom())) {
            setBottomCover(NetConfig.getCover(mRoomInfo.getRoom_bottom_upload_cover()));
        }
    }

    /**
     * Catalogue of all gifts, used to name incoming gifts. It is null until preferences or the
     * server provide it.
     */
    private ArrayList<GiftListResponse.Gift> mGiftList;

    /**
     * Requests up to 1000 gifts in one page. On api_code "200" with a non-empty list, it saves the
     * list to preferences and replaces mGiftList. Failures are only logged, and the earlier list
     * stays.
     */
    private void getAllGiftList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().interfaceapi("gift/list?").
                params(params).
                executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            GiftListResponse response = gson.fromJson(string, GiftListResponse.class);
                            if (response.getApi_code().equals("200")) {
                                ArrayList<GiftListResponse.Gift> gifts = response.getData();
                                if (!CommonUtil.isEmpty(gifts)) {
                                    App.getApp().saveGiftListToPreference(gifts);
                                    mGiftList = gifts;
                                }
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }

                });
    }

    /**
     * Called on the main thread through code 0 once the room record has been accepted and the user
     * is joining.
     */
    protected void onGetRoomInfoSuccess(RoomInfo roomInfo) {

    }

    /**
     * Stores the count, then posts code 2 so the text view changes on the main thread.
     */
    private void notifyViewerCount(String count) {
        mViewerCount = count;
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Posts code 9 to redraw the header from mRoomInfo. Callers use it after changing totalpoint
     * or isfav.
     */
    private void notifyZhuboInfo() {
        mHandler.sendEmptyMessage(9);
    }

    /**
     * Called from onSomeOneConnected when the welcome names the current user.
     */
    protected void onConnectedToRoom() {

    }


    //************************************************房间用户列表
    private ArrayList<UserItem> mUsers;
    private ViewerListAdapter mViewersAdapter;

    private void initUserList() {
        mUsers = new ArrayList<UserItem>();
        mViewersAdapter = new ViewerListAdapter(this, mUsers);
        rv_viewers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_viewers.setAdapter(mViewersAdapter);
    }

    /**
     * Paging state for the viewer list. pageNo starts at 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    /**
     * Fetches one page of viewers. rand is the current time in ms, so no two requests share the
     * same query. On code "200" the total viewer count is stored. If the page is non-empty, mUsers
     * is cut back to (pageNo - 1) * pageSize items and the page is appended without the anchor.
     * Example: page 2 with pageSize 10 and 17 loaded keeps the first 10 and appends. An empty page
     * leaves the list untouched. Exceptions are only logged.
     */
    private void getUserList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserlist");
        params.add("roomnumber", getRoomNumber());
        params.add("rand", String.valueOf(CommonUtil.getCurrentMS()));
        params.add("pagesize", String.valueOf(pageSize));
        params.add("page", String.valueOf(pageNo));
        HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?").params(params).executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable e) {
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserList>() {
                    }.getType();
                    UserList userList = gson.fromJson(string, type);
                    if (userList.getCode().equals("200")) {
                        ArrayList<UserList.User> users = userList.getUser();
                        mViewerCount = userList.getNum();
                        if (!CommonUtil.isEmpty(users)) {
                            while (mUsers.size() > (pageNo - 1) * pageSize) {
                                mUsers.remove(mUsers.size() - 1);
                            }
                            for (UserList.User user : users) {
                                if (!user.getUserid().equals(mRoomInfo.getUserid())) {
                                    UserItem item = new UserItem();
                                    item.setType(UserItem.GET);
                                    item.setUser(user);
                                    mUsers.add(item);
                                }
                            }
                            mViewersAdapter.notifyDataSetChangedHandler();
                        }
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }

        });
    }

    //************************************************房间管理员列表
    private ArrayList<String> mAdminList;

    /**
     * Fetches the room's guard list. On api_code "200" it clears mAdminList and refills it with
     * each entry's guard id, so a successful empty response leaves no admins. A failed request
     * keeps the old list.
     */
    private void getAdminList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("num", "0");
        params.add("page", "1000");
        HttpUtils.getInstance().interfaceapi("/live/" + getRoomNumber() + "/guard/list?").
                params(params).
                executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            AdminListResponse response = gson.fromJson(string, AdminListResponse.class);
                            if (response.getApi_code().equals("200")) {
                                ArrayList<AdminListResponse.Admin> admins = response.getData();
                                mAdminList.clear();
                                if (!CommonUtil.isEmpty(admins)) {
                                    for (AdminListResponse.Admin admin : admins) {
                                        mAdminList.add(admin.getGuard().getId());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }

                });
    }

    private UserInfoDialog mUserInfoDialog;

    /**
     * Chooses the dialog variant. The current user's own id gives (false, 0). The anchor gives
     * (true, 2), but only in mode 1, so in other modes tapping the anchor does nothing. Anyone
     * else gets 1 in mode 0, 3 when the current user is in mAdminList, and otherwise 2.
     */
    private void showViewerInfo(String userid) {
        if (userid.equals(App.getApp().getUserInfo().getUserid())) {//自己
            showUserInfo(userid, false, 0);
        } else if (userid.equals(mRoomInfo.getUserid())) {//是主播
            if (getMode() == 1) {
                showUserInfo(userid, true, 2);
            }
        } else if (getMode() == 0) {
            showUserInfo(userid, false, 1);
        } else if (mAdminList.contains(App.getApp().getUserInfo().getUserid())) {//管理员点击
            showUserInfo(userid, false, 3);
        } else {
            showUserInfo(userid, false, 2);
        }
    }

    /**
     * A single UserInfoDialog is reused. Each call resets its user and variant before showing it.
     */
    private void showUserInfo(String userid, boolean isanchor, int witch) {
        if (mUserInfoDialog == null) {
            mUserInfoDialog = new UserInfoDialog(this);
        }
        mUserInfoDialog.setUserId(userid, isanchor, witch);
        mUserInfoDialog.show();
    }


    private GiftDialog mGiftDialog;

    /**
     * The dialog and its listener are built once and then retargeted to the given user. The
     * listener sends only while the anchor is in the room. Its return value reports whether the
     * gift went out.
     */
    private void showGiftDialog(String userid) {
        if (mGiftDialog == null) {
            mGiftDialog = new GiftDialog(this);
            mGiftDialog.setListener(new GiftDialog.Listener() {
                @Override
                public boolean onSendGift(String giftid, String toid, int num) {
                    if (isZhuboIn) {
                        sendGift(giftid, num, toid, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(),
                                "", mRoomInfo.getShowid(), getRoomNumber());
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        mGiftDialog.setUserid(userid);
        mGiftDialog.show();
    }

    private WebViewDialog mGameDialog;

    private void showGameDialog(GameEvent event) {
        if (mGameDialog == null) {
            mGameDialog = new WebViewDialog(this);
        }
        mGameDialog.setData(event.getTitle(), event.getUrl());
        mGameDialog.show();
    }

    private GuanliDialog mGuanliDialog;

    /**
     * isadmin is read from mAdminList on every call. The listener created on first use acts on the
     * current room number each time it fires.
     */
    private void showGuanliDialog(String userid) {
        boolean isadmin = mAdminList.contains(userid);
        if (mGuanliDialog == null) {
            mGuanliDialog = new GuanliDialog(this);
            mGuanliDialog.setListener(new GuanliDialog.Listener() {
                @Override
                public void onSetAdmin(String userid, boolean isadmin) {
                    toggleAdmin(getRoomNumber(), userid);
                }

                @Override
                public void onOpenAdminList() {
                    showAdminListDialog();
                }

                @Override
                public void onOpenBlockList() {
                    showBlockListDialog();
                }

                @Override
                public void onSwitchChat(String userid) {
                    switchChat(getRoomNumber(), userid);
                }

                @Override
                public void onKickOut(String userid) {
                    kickOut(getRoomNumber(), userid);
                }
            });
        }
        mGuanliDialog.setUserId(userid, isadmin);
        mGuanliDialog.show();
    }

    private BanAndKickListDialog mBlockListDialog;

    private void showBlockListDialog() {
        if (mBlockListDialog == null) {
            mBlockListDialog = new BanAndKickListDialog(this);
        }
        mBlockListDialog.setRoomNumber(getRoomNumber());
        mBlockListDialog.show();
    }


    private AnchorMoreDialog mAnchorMoreDialog;

    /**
     * The status row for beauty, light and camera facing is refreshed on every open and after each
     * toggle, so it matches the stream's current state.
     */
    private void showAnchorMorePop() {
        if (mAnchorMoreDialog == null) {
            mAnchorMoreDialog = new AnchorMoreDialog(this);
            mAnchorMoreDialog.setListener(new AnchorMoreDialog.Listener() {
                @Override
                public void onClickCamera() {
                    toggleCamera();
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickAdmin() {
                    showAdminListDialog();
                }

                @Override
                public void onClickBeauty() {
                    toggleBeauty();
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickLight() {
                    toggleLight();
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }
            });
        }
        mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
        mAnchorMoreDialog.show();
    }

    private ConversationDialog mConversationDialog;

    /**
     * Created once. Tapping a conversation opens the private chat dialog for that user.
     */
    private void showConversationDialog() {
        if (mConversationDialog == null) {
            mConversationDialog = new ConversationDialog(this);
            mConversationDialog.setListener(new ConversationDialog.Listener() {
                @Override
                public void onClickItem(String userid, String username) {
                    BaseRoomActivity.this.showChatDialog(userid, username);
                }
            });
        }
        mConversationDialog.show();
    }

    /**
     * Lets other screens open a private chat inside this room. It runs on the main thread because
     * it shows a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPrivateChat(RoomChatEvent event) {
        showChatDialog(event.getUserid(), event.getUsername());
    }

    private ChatDialog mChatDialog;

    private void showChatDialog(String userid, String username) {
        if (mChatDialog == null) {
            mChatDialog = new ChatDialog(this);
        }
        mChatDialog.seteUser(userid, username);
        mChatDialog.show();
    }

    private ShareOptionDialog mShareDialog;

    /**
     * The share content is fixed on first open: the anchor's avatar, a text with the nickname, the
     * show title (or the nickname's room when the title is empty) and this room's page link. Later
     * opens reuse that content unchanged.
     */
    private void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            mShareDialog.setImage(image);
            mShareDialog.setText(mRoomInfo.getNickname() + "正在群星直播卖萌，还不进来围观");
            mShareDialog.setTitle(CommonUtil.isEmpty(mRoomInfo.getShowtitle()) ? (mRoomInfo.getNickname() + "的直播间") : mRoomInfo.getShowtitle());
            mShareDialog.setTarget(NetConfig.HOST + "iumobile/h5/room.php?roomnumber=" + getRoomNumber());
            mShareDialog.setListener(mShareListener);
        }
        mShareDialog.show();
    }

    /**
     * Only a successful share is reported to the server. Errors and cancellations do nothing.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    private void addShareCount() {
        HttpUtils.getInstance().interfaceapi("share/success?").
                executeGet(new HttpUtils.HttpListener());
    }

    protected String getViewerCount() {
        return mViewerCount;
    }

    private AdminListDialog mAdminListDialog;

    private void showAdminListDialog() {
        if (mAdminListDialog == null) {
            mAdminListDialog = new AdminListDialog(this);
        }
        mAdminListDialog.setRoomNumber(getRoomNumber());
        mAdminListDialog.show();
    }

    /**
     * The anchor's user id is passed under the extra key "userinfo".
     */
    private void showContributionListDialog() {
        Intent intent = new Intent(this, ContributionListActivity.class);
        intent.putExtra("userinfo", mRoomInfo.getUserid());
        startActivity(intent);
    }

    private FHBDialog mFHBDialog;

    /**
     * The dialog's callback gives count before total. sendPacket takes total first, and the
     * service flag becomes "1" or "0".
     */
    private void showFHBDialog() {
        if (mFHBDialog == null) {
            mFHBDialog = new FHBDialog(this);
            mFHBDialog.setListener(new FHBDialog.Listener() {
                @Override
                public void onConfirm(String count, String total, boolean service, String msg) {
                    sendPacket(getRoomNumber(), total, count, service ? "1" : "0", msg);
                }
            });
        }
        mFHBDialog.show();
    }

    //****************************************房间消息列表
    private MessageAdapter mMsgAdapter;
    private GiftAdapter mGiftAdapter;
    private ArrayList<MessageItem> mMsgs;
    private ArrayList<MessageItem> mGifts;

    /**
     * The three notify helpers only post handler codes 3, 6 and 19, so they can be called from any
     * thread.
     */
    private void notifyMsgAdapter() {
        mHandler.sendEmptyMessage(3);
    }

    private void notifyGiftAdapter() {
        mHandler.sendEmptyMessage(6);
    }

    private void notifyGiftAdapterAdd() {
        mHandler.sendEmptyMessage(19);
    }

    /**
     * Schedules code 7 for this row 200 ms after the merge window. The age check there passes for
     * the row's last hit. Every hit schedules its own message, and only the one after the last hit
     * removes the row.
     */
    private void deleteGiftDelay(MessageItem messageItem) {
        Message msg = new Message();
        msg.what = 7;
        msg.obj = messageItem;
        mHandler.sendMessageDelayed(msg, TIME_DEALY_GIFT_PLUS + 200);
    }

    /**
     * Gift rows slide in from the left, with 250 ms add and remove animations. Both lists use
     * vertical linear layouts.
     */
    private void initMsgList() {
        mGifts = new ArrayList<MessageItem>();
        mGiftAdapter = new GiftAdapter(this, mGifts);
        rv_gift.setLayoutManager(new LinearLayoutManager(this));
        rv_gift.setAdapter(mGiftAdapter);
        rv_gift.setItemAnimator(new SlideInLeftAnimator());
        rv_gift.getItemAnimator().setRemoveDuration(250);
        rv_gift.getItemAnimator().setAddDuration(250);

        mMsgs = new ArrayList<MessageItem>();
        mMsgAdapter = new MessageAdapter(this, mMsgs);
        rv_msg.setLayoutManager(new LinearLayoutManager(this));
        rv_msg.setAdapter(mMsgAdapter);
    }

    /**
     * vip_util is in seconds. Multiplying by the long 1000l gives milliseconds in long arithmetic,
     * which is compared with the current time. The user is VIP only if the expiry is positive and
     * still in the future.
     */
    private boolean chekVip() {
        boolean z = false;
        long time = App.getApp().getUserInfo().getVip_util() * 1000l;
        if (time > 0) {
            long current = CommonUtil.getCurrentMS();
            long off = time - current;
            if (off > 0) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Checks run in order: muted, blank after trimming, then length. With the fly toggle on, the
     * limit is 30 characters and the text goes out as a fly message to the anchor. Otherwise
     * non-VIP users are held to 15 characters and the text goes out as a normal room message.
     * Lengths count UTF-16 chars. The box is cleared only after a send.
     */
    private void sendText() {
        if (!canSendMsg) {
            showToastShort("您已被禁言");
            return;
        }
        String msg = et_msg.getText().toString();
        if (CommonUtil.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
            return;
        }

        if (iv_flymsg.isSelected()) {
            if (msg.length() > 30) {
                showToastShort("您最多可发送30个字");
                return;
            }
            sendFlyMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname(), App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(),
                    msg, mRoomInfo.getShowid(), getRoomNumber());
        } else {
            if (!chekVip() && msg.length() > 15) {
                showToastShort("您最多可发送15个字，成为VIP，发言更自由哦~");
                return;
            }
            sendMessage(msg);
        }
        et_msg.setText("");
    }

    /**
     * False when the room load reported a mute. switchChat flips it.
     */
    private boolean canSendMsg = true;

    /**
     * A loudspeaker message, sent through the service with the anchor's and user's identities. It
     * is limited to 30 characters and rejected when blank.
     */
    private void sendLaba() {
        String msg = et_msg.getText().toString();
        if (CommonUtil.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
            return;
        }
        if (msg.length() > 30) {
            showToastShort("您最多可发送30个字");
            return;
        }
        sendServiceMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname(), App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(),
                msg, mRoomInfo.getShowid(), getRoomNumber());
        et_msg.setText("");
    }

    public boolean isZhuboIn() {
        return isZhuboIn;
    }

    /**
     * Hooks that set the presence flag. Subclasses can override them to react as well.
     */
    protected void onZhuboConnected() {
        isZhuboIn = true;
    }

    protected void onZhuboDisConnected() {
        isZhuboIn = false;
    }


    /**
     * Tears down room state. A running push is ended through finishLianMai before the local
     * publish stops. Then all four lists are emptied, mRoomInfo is nulled and the adapters
     * refresh. MessageAdapter checks for a null room before binding, but handlers such as
     * onSomeOneConnected read mRoomInfo directly.
     */
    protected void clearRoomInfo() {
        if (is1Living) {
            finishLianMai();
            stopPublish1();
            iv_contact.setVisibility(View.GONE);
        }
        if (is1Watching) {
            stopPlay1();
            iv_contact.setVisibility(View.GONE);
        }
        mAdminList.clear();
        mUsers.clear();
        mGifts.clear();
        mMsgs.clear();
        mRoomInfo = null;
        mViewersAdapter.notifyDataSetChanged();
        mMsgAdapter.notifyDataSetChanged();
        mGiftAdapter.notifyDataSetChanged();
    }

    /**
     * 房间需要跳转
     *
     * @param roomnumber 要跳转的房间号
     */
    //空实现，如果需要某个房间跳转则重写onSkipToRoom（）
    protected void onSkipToRoom(String roomnumber) {

    }

    /**
     * Lazily built dialogs, each reused for every later occurrence.
     */
    private TipDialog mOnKickOutTip;
    private TipDialog mCutOffTip;
    private TipDialog mNetLostTip;
    private TipDialog mForceCloseDialog;
    private ConfirmDialog mLianMaiConfirm;

    /**
     * These wrappers only post handler codes, some with the info object in obj, so service
     * callbacks on any thread can trigger UI.
     */
    private void showOnKickOutTip() {
        mHandler.sendEmptyMessage(4);
    }

    private void showCutOffTip() {
        mHandler.sendEmptyMessage(5);
    }

    private void showNetLostTip() {
        mHandler.sendEmptyMessage(1);
    }

    private void showForceCloseDialog() {
        mHandler.sendEmptyMessage(13);
    }

    private void showLianMaiConfirm(LianMaiRequestInfo info) {
        Message msg = new Message();
        msg.what = 14;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    private void showRedPackDialog(HBFInfo hbfInfo) {
        Message msg = new Message();
        msg.what = 10;
        msg.obj = hbfInfo;
        mHandler.sendMessage(msg);
    }

    private void showServiceRedPackDialog(HBFInfo hbfInfo) {
        Message msg = new Message();
        msg.what = 12;
        msg.obj = hbfInfo;
        mHandler.sendMessage(msg);
    }


    /**
     * 用户被踢出了房间
     */
    @Override
    public void kickOut() {
        // Code 4 shows the kicked-out tip, and dismissing it finishes the activity.
        showOnKickOutTip();
    }

    /**
     * 房间禁言
     */
    @Override
    public void switchChat() {
        // Flips rather than sets the mute state, so each admin switch event toggles it. Two events
        // in a row leave the user able to speak again.
        canSendMsg = !canSendMsg;
        if (!canSendMsg) {
            showToastShort("您已被管理员禁言");
        } else {
            showToastShort("您已被管理员解除禁言");
        }
    }

    @Override
    protected void onAddAdmin(AddAdmin admin) {
        if (!mAdminList.contains(admin.getUserid())) {
            mAdminList.add(admin.getUserid());
        }
        if (admin.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            MessageItem messageItem = new MessageItem();
            messageItem.setType(MessageItem.SYSTEM);
            SYSInfo sysInfo = new SYSInfo();
            sysInfo.setMsg("您已被设为管理员");
            messageItem.setSysinfo(sysInfo);
            mMsgs.add(messageItem);
            notifyMsgAdapter();
        }
    }

    @Override
    protected void onDelAdmin(DelAdmin admin) {
        if (mAdminList.contains(admin.getUserid())) {
            mAdminList.remove(admin.getUserid());
        }
        if (admin.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            MessageItem messageItem = new MessageItem();
            messageItem.setType(MessageItem.SYSTEM);
            SYSInfo sysInfo = new SYSInfo();
            sysInfo.setMsg("您已被取消管理员权限");
            messageItem.setSysinfo(sysInfo);
            mMsgs.add(messageItem);
            notifyMsgAdapter();
        }
    }

    @Override
    protected void onCutOff(UAAInfo info) {
        if (info.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            showCutOffTip();
            if (getMode() == 0) {
                stopPublish();
            } else {
                stopPlay();
            }
            disconnectFromService();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToCancelAccount(CancelAccountEvent event) {
        UAAInfo info = new UAAInfo();
        info.setUserid(App.getApp().getUserInfo().getUserid());
        info.setNickname(App.getApp().getUserInfo().getNickName());
        onCutOff(info);
    }

    /**
     * 按vip与其他等级顺序排序
     *
     * @param user
     */
    private void addToSortUser(UserItem user) {
        // Inserts the new user before the first item it outranks: a higher VIP level, or the same
        // VIP level and a level not lower, so among equals the newest comes first. Example: list
        // [vip 2, vip 0 level 5]; a new vip 0 level 5 goes to index 1. Levels come from
        // LevelTableManager by rank id. If nothing is outranked, the last pass appends it. A parse
        // or lookup exception appends it at the end.
        try {
            int count = mUsers.size();
            if (count == 0) {
                mUsers.add(user);
            } else {
                for (int i = 0; i < count; i++) {
                    UserItem userItem = mUsers.get(i);
                    int vip = 0, level = 0;
                    switch (userItem.getType()) {
                        case UserItem.WELCOME:
                            vip = Integer.parseInt(userItem.getWelcominfo().getUserinfo().getViplevel());
                            level = Integer.parseInt(LevelTableManager.getInstance().findByRankId(String.valueOf(userItem.getWelcominfo().getUserinfo().getRichlevel())).getLevel());
                            break;
                        case UserItem.GET:
                            vip = Integer.parseInt(userItem.getUser().getViplevel());
                            level = Integer.parseInt(LevelTableManager.getInstance().findByRankId(userItem.getUser().getRichlevel()).getLevel());
                            break;
                    }

                    int mvip = 0, mlevel = 0;
                    switch (user.getType()) {
                        case UserItem.WELCOME:
                            mvip = Integer.parseInt(user.getWelcominfo().getUserinfo().getViplevel());
                            mlevel = Integer.parseInt(LevelTableManager.getInstance().findByRankId(String.valueOf(user.getWelcominfo().getUserinfo().getRichlevel())).getLevel());
                            break;
                        case UserItem.GET:
                            mvip = Integer.parseInt(user.getUser().getViplevel());
                            mlevel = Integer.parseInt(LevelTableManager.getInstance().findByRankId(user.getUser().getRichlevel()).getLevel());
                            break;
                    }

                    if (mvip > vip) {//比较VIP等级
                        mUsers.add(i, user);
                        return;
                    } else if (mvip == vip) {
                        if (mlevel >= level) {
                            mUsers.add(i, user);
                            return;
                        }
                    }
                    // Reached only when no earlier index took the user. Appending inside the loop
                    // is fine because i then becomes count and the loop ends.
                    if (i == count - 1) {//排在最后
                        mUsers.add(user);
                    }
                }
            }
        } catch (Exception e) {
            mUsers.add(user);
        }
    }

    @Override
    protected void onForceClose() {
        showForceCloseDialog();
    }

    /**
     * 在线人数变化
     */
    @Override
    protected void onViewerCountChanged(String count) {
        // Posts code 2 through notifyViewerCount so the count is drawn on the main thread.
        notifyViewerCount(count);
    }

    /**
     * 有人加入房间
     */
    @Override
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {
        // The current user's own welcome fires onConnectedToRoom. The anchor's welcome only sets
        // isZhuboIn. Anyone else is inserted into the sorted strip unless already there. Every
        // welcome, the anchor's included, adds a chat line.
        if (welcomInfo.getUserinfo().getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            onConnectedToRoom();
            // Read once in the room: a list read before would replace the strip without this user.
            getUserList();
        }
        if (mRoomInfo.getUserid().equals(welcomInfo.getUserinfo().getUserid())) {
            onZhuboConnected();
        } else {
            UserItem useritem = findUserItem(welcomInfo.getUserinfo().getUserid());
            if (useritem == null) {
                UserItem useritem1 = new UserItem();
                useritem1.setType(UserItem.WELCOME);
                useritem1.setWelcominfo(welcomInfo);
                addToSortUser(useritem1);
                mViewersAdapter.notifyDataSetChangedHandler();
            }
        }
        // A car in the welcome posts a type 0 LuxuryPic named "<car id>.plist". prepareLuxuryPic
        // downloads it with its png and mp3 siblings and then plays it.
        WelcomInfo.Car car = welcomInfo.getCar();
        if (car != null) {
            String carname = car.getGiftname();
            if (!CommonUtil.isEmpty(carname)) {
                String carid = car.getGiftid();
                LuxuryPic luxuryPic = new LuxuryPic();
                luxuryPic.setType(0);
                luxuryPic.setInfo("");
                luxuryPic.setUrl(NetConfig.getCar(carid + ".plist"));
                luxuryPic.setName(carid + ".plist");
                luxuryPic.setNum(1);
                EventBus.getDefault().post(luxuryPic);
            }
        }

        MessageItem msgitem = new MessageItem();
        msgitem.setType(MessageItem.WELCOME);
        msgitem.setWelcominfo(welcomInfo);
        mMsgs.add(msgitem);
        notifyMsgAdapter();
    }

    /**
     * 点亮失败
     */
    @Override
    protected void onDianZanFailure() {
        showToastShort("您已经不能点亮");
    }

    /**
     * 有人来点亮
     *
     * @param skkInfo
     */
    @Override
    protected void onSomeOneDianZan(SKKInfo skkInfo) {
        // The heart is added on the UI thread because this callback may arrive elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartPL.addHeart();
            }
        });
        // The chat keeps at most one heart line per user. A new like moves that user's existing
        // line to the end instead of adding another.
        MessageItem messageitem = findHeartItem(skkInfo);
        if (messageitem == null) {
            messageitem = new MessageItem();
            messageitem.setType(MessageItem.HEART);
            messageitem.setSkkInfo(skkInfo);
        } else {
            mMsgs.remove(messageitem);
        }
        mMsgs.add(messageitem);
        notifyMsgAdapter();
    }

    private MessageItem findHeartItem(SKKInfo skkInfo) {
        for (MessageItem temp : mMsgs) {
            if ((temp.getType() == MessageItem.HEART) && temp.getSkkInfo().getUserid().equals(skkInfo.getUserid())) {
                return temp;
            }
        }
        return null;
    }

    /**
     * 获得房间红包
     *
     * @param hbfInfo
     */
    @Override
    protected void onGetRedPack(HBFInfo hbfInfo) {
        // When the current user sent the packet, the balance reported in it replaces the local
        // balance, and the gift dialog object is posted on EventBus.
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
        }
        showRedPackDialog(hbfInfo);
    }

    /**
     * 获得全服红包
     *
     * @param hbfInfo
     */
    @Override
    protected void onGetServiceRedPack(HBFInfo hbfInfo) {
        // Server-wide packets fly across every room the user is in. Only the room the packet was
        // sent in also shows it for opening.
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
        }
        FlyItem flyItem = new FlyItem();
        flyItem.setType(FlyItem.REDPACK);
        flyItem.setHbfInfo(hbfInfo);
        // The avatar timestamp comes from the room record for the anchor, or from the viewer
        // strip. For an unknown sender it is the current time in ms. The same lookup recurs in the
        // other fly handlers and in newMessageItem.
        if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
            flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem userItem = findUserItem(hbfInfo.getFromid());
            if (userItem == null) {
                flyItem.setAvatartime(String.valueOf(CommonUtil.getCurrentMS()));
            } else {
                String avatartime = "";
                switch (userItem.getType()) {
                    case UserItem.GET:
                        avatartime = userItem.getUser().getUpdate_avatar_time();
                        break;
                    case UserItem.WELCOME:
                        avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                }
                flyItem.setAvatartime(avatartime);
            }
        }
        showFlyMessage(flyItem);
        if (getRoomNumber().equals(hbfInfo.getRoomnumber())) {
            showServiceRedPackDialog(hbfInfo);
        }
    }

    /**
     * 接收到喇叭消息
     *
     * @param sanInfo
     */
    @Override
    protected void onGetServiceMsg(SANInfo sanInfo) {
        // Loudspeaker message. The sender's balance updates locally. In its own room the anchor's
        // total in the header also updates, and in mode 0 so does the current user's own total.
        if (sanInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sanInfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
        }
        if (sanInfo.getRoomnumber().equals(getRoomNumber())) {
            if (getMode() == 0) {
                App.getApp().getUserInfo().setTotalpoint(sanInfo.getToyue());
            }
            mRoomInfo.setTotalpoint(sanInfo.getToyue());
            notifyZhuboInfo();
        }
        FlyItem flyItem = new FlyItem();
        flyItem.setType(FlyItem.LABA);
        flyItem.setSanInfo(sanInfo);
        if (mRoomInfo.getUserid().equals(sanInfo.getFromid())) {
            flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem userItem = findUserItem(sanInfo.getFromid());
            if (userItem == null) {
                flyItem.setAvatartime(String.valueOf(CommonUtil.getCurrentMS()));
            } else {
                String avatartime = "";
                switch (userItem.getType()) {
                    case UserItem.GET:
                        avatartime = userItem.getUser().getUpdate_avatar_time();
                        break;
                    case UserItem.WELCOME:
                        avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                }
                flyItem.setAvatartime(avatartime);
            }
        }
        showFlyMessage(flyItem);
    }

    /**
     * 接收飞屏消息
     *
     * @param sfmInfo
     */
    @Override
    protected void onGetFlyMsg(SFMInfo sfmInfo) {
        // Fly message. It updates the anchor's total in the header, and in mode 0 the current
        // user's own total, without the room check the loudspeaker handler uses.
        if (sfmInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sfmInfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
        }
        if (getMode() == 0) {
            App.getApp().getUserInfo().setTotalpoint(sfmInfo.getToyue());
        }
        mRoomInfo.setTotalpoint(sfmInfo.getToyue());
        notifyZhuboInfo();
        FlyItem flyItem = new FlyItem();
        flyItem.setType(FlyItem.MESSAGE);
        flyItem.setSfmInfo(sfmInfo);
        if (mRoomInfo.getUserid().equals(sfmInfo.getFromid())) {
            flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem userItem = findUserItem(sfmInfo.getFromid());
            if (userItem == null) {
                flyItem.setAvatartime(String.valueOf(CommonUtil.getCurrentMS()));
            } else {
                String avatartime = "";
                switch (userItem.getType()) {
                    case UserItem.GET:
                        avatartime = userItem.getUser().getUpdate_avatar_time();
                        break;
                    case UserItem.WELCOME:
                        avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                }
                flyItem.setAvatartime(avatartime);
            }
        }
        showFlyMessage(flyItem);
    }

    /**
     * Posting on EventBus brings the banner to onCallToShowFlyMessage, which runs on the main
     * thread.
     */
    private void showFlyMessage(FlyItem flyItem) {
        EventBus.getDefault().post(flyItem);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowFlyMessage(FlyItem flyItem) {
        final RelativeLayout flyRL = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_room_fly, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flymsgFL.addView(flyRL, lp);
        String name = "", content = "", userid = "";
        switch (flyItem.getType()) {
            case FlyItem.LABA:
                name = flyItem.getSanInfo().getFromname();
                content = flyItem.getSanInfo().getMsg();
                userid = flyItem.getSanInfo().getFromid();
                break;
            case FlyItem.MESSAGE:
                name = flyItem.getSfmInfo().getFromname();
                content = flyItem.getSfmInfo().getMsg();
                userid = flyItem.getSfmInfo().getFromid();
                break;
            case FlyItem.REDPACK:
                name = flyItem.getHbfInfo().getFromname();
                content = "我发了一个全服红包，快来抢啊";
                userid = flyItem.getHbfInfo().getFromid();

                final String roomber = flyItem.getHbfInfo().getRoomnumber();
                // In mode 1, a server-wide packet from another room makes the row clickable, and
                // the click goes to onSkipToRoom with that room number.
                if (getMode() == 1 && !getRoomNumber().equals(roomber)) {
                    flyRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onSkipToRoom(roomber);
                        }
                    });
                }
                break;
        }
        String avatartime = flyItem.getAvatartime();
        XfermodeImageView iv_avatar = (XfermodeImageView) flyRL.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) flyRL.findViewById(R.id.tv_name);
        TextView tv_msg = (TextView) flyRL.findViewById(R.id.tv_msg);
        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
        tv_name.setText(name);
        tv_msg.setText(content);
        final float startx = CommonUtil.getDisplayMetrics(this).widthPixels;
        flyRL.setTranslationX(startx);
        final int y0 = 0;
        final int y1 = flymsgFL.getHeight() / 5 * 3;
        final int random = (int) (y0 + Math.random() * (y1 - y0));
        flyRL.setTranslationY(random);
        flyRL.animate().translationXBy(-startx * 2).setDuration(10000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                flymsgFL.removeView(flyRL);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }


    /**
     * Gifts waiting for a banner row while MAX_GIFT_SIZE rows are showing. Repeats merge here as
     * they do in mGifts. reGetGift drains it.
     */
    private ArrayList<MessageItem> mGiftPool = new ArrayList<MessageItem>();

    /**
     * Runs on a background thread and waits 200 ms so the removal's adapter refresh lands first.
     * It moves pooled gifts into free banner slots and schedules their removal. mGifts is changed
     * on the main thread, where the adapter reads it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void reGetGift(GiftHandlerEvent event) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MessageItem> deletes = new ArrayList<>();
                // Moved items are removed from the pool only after the loop, so index i keeps
                // matching the pool order while iterating.
                for (int i = 0; i < MAX_GIFT_SIZE - mGifts.size(); i++) {
                    if (i < mGiftPool.size()) {
                        MessageItem item = mGiftPool.get(i);
                        mGifts.add(item);
                        deletes.add(item);
                        notifyGiftAdapterAdd();
                        // Each moved gift gets its own timed removal. When that fires, it posts
                        // another GiftHandlerEvent, which can pull the next pooled gift.
                        deleteGiftDelay(item);
                    } else {
                        break;
                    }
                }
                if (!CommonUtil.isEmpty(deletes)) {
                    mGiftPool.removeAll(deletes);
                }
            }
        });
    }

    /**
     * 收到送礼消息
     *
     * @param giftinfo
     */
    @Override
    protected void onGetGift(SGGInfo giftinfo) {
        // When the current user sent the gift, the balance updates and a bag-count event with the
        // gift id and count is posted. When the gift is for the current user, their point total
        // updates. When it is for the anchor, the header total updates.
        if (giftinfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(giftinfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
            EventBus.getDefault().post(new NotifyBagCountEvent(giftinfo.getGiftid(), Integer.parseInt(giftinfo.getGiftcount())));
        }
        if (giftinfo.getToid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setTotalpoint(giftinfo.getToyue());
        }
        if (giftinfo.getToid().equals(mRoomInfo.getUserid())) {
            mRoomInfo.setTotalpoint(giftinfo.getToyue());
            notifyZhuboInfo();
        }

        boolean isnew = false, showgift;
        // Stamps the arrival time. The merge lookups compare against it, and code 7 uses it to
        // decide whether a row has expired.
        giftinfo.setTime(CommonUtil.getCurrentMS());

        // There are three cases. A matching visible row within the merge window adds the count and
        // stays. If all rows are taken, the gift merges into a matching pooled item or joins the
        // pool, and is not added to mMsgs here. Otherwise a new row goes into both mGifts and
        // mMsgs. Example: the same gift x3 and then x2 from one sender within 3 s shows one row
        // counting 5.
        MessageItem messageitem = findGiftItem(giftinfo);
        if (messageitem == null) {
            if (mGifts.size() >= MAX_GIFT_SIZE) {
                showgift = false;
                messageitem = findGiftItemFromPool(giftinfo);
                if (messageitem == null) {
                    messageitem = newMessageItem(messageitem, giftinfo);
                    mGiftPool.add(messageitem);
                } else {
                    oldMessageItem(messageitem, giftinfo);
                }
            } else {
                showgift = true;
                messageitem = newMessageItem(messageitem, giftinfo);
                isnew = true;
            }
        } else {
            oldMessageItem(messageitem, giftinfo);
            isnew = false;
            showgift = true;
        }
        if (isnew && showgift) {
            mGifts.add(messageitem);
        }
        if (isnew) {
            mMsgs.add(messageitem);
        }
        if (showgift) {
            if (isnew) {
                notifyGiftAdapterAdd();
            } else {
                notifyGiftAdapter();
            }
            // A fresh removal is scheduled for every visible hit. Earlier ones then find the row
            // younger than the window and leave it.
            deleteGiftDelay(messageitem);
        }
        // The chat is refreshed on every gift, so merged counts on existing lines are redrawn.
        notifyMsgAdapter();
        // A gift whose flash field contains "swf" also plays a type 0 animation from "<gift
        // id>.plist", with the gift count as num.
        if (!CommonUtil.isEmpty(giftinfo.getGiftflash()) && giftinfo.getGiftflash().contains("swf")) {
            String giftid = giftinfo.getGiftid();
            LuxuryPic luxuryPic = new LuxuryPic();
            luxuryPic.setType(0);
            luxuryPic.setInfo("");
            luxuryPic.setUrl(NetConfig.getShowGift(giftid + ".plist"));
            luxuryPic.setName(giftid + ".plist");
            luxuryPic.setNum(Integer.valueOf(giftinfo.getGiftcount()));
            EventBus.getDefault().post(luxuryPic);

        }
    }

    /**
     * Adds the counts as integers and takes the newer time. Example: "3" plus "2" gives "5". A
     * non-numeric count throws NumberFormatException.
     */
    private MessageItem oldMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        SGGInfo oldgift = messageitem.getSggInfo();
        oldgift.setTime(giftinfo.getTime());
        oldgift.setGiftcount(String.valueOf(Integer.valueOf(messageitem.getSggInfo().getGiftcount()) + Integer.valueOf(giftinfo.getGiftcount())));
        return messageitem;
    }

    private MessageItem newMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        // Builds a new gift line. The name comes from the catalogue, or "神秘礼物" when the id is
        // unknown. The sender's avatar timestamp is resolved as in the fly handlers.
        MessageItem messageitem1 = new MessageItem();
        messageitem1.setType(MessageItem.GIFT);
        GiftListResponse.Gift gift = findGiftFromAllList(giftinfo.getGiftid());
        giftinfo.setGiftname(gift == null ? "神秘礼物" : gift.getName());
        if (giftinfo.getFromid().equals(mRoomInfo.getUserid())) {
            giftinfo.setUpdate_avatar_time(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem userItem = findUserItem(giftinfo.getFromid());
            if (userItem == null) {
                giftinfo.setUpdate_avatar_time(String.valueOf(CommonUtil.getCurrentMS()));
            } else {
                String updateavatar = "";
                switch (userItem.getType()) {
                    case UserItem.WELCOME:
                        updateavatar = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                    case UserItem.GET:
                        updateavatar = userItem.getUser().getUpdate_avatar_time();
                        break;
                }
                giftinfo.setUpdate_avatar_time(updateavatar);
            }
        }
        messageitem1.setSggInfo(giftinfo);
        return messageitem1;
    }

    /**
     * 收到公共消息
     *
     * @param publicMsg
     */
    @Override
    protected void onGetPublicMessage(PublicMsg publicMsg) {
        // Each public message becomes its own chat line. Nothing is merged or trimmed.
        MessageItem messageitem = new MessageItem();
        messageitem.setType(MessageItem.PUBLIC);
        messageitem.setPublicmsg(publicMsg);
        mMsgs.add(messageitem);
        notifyMsgAdapter();
    }

    /**
     * 抢红包的结果
     *
     * @param hbqInfo
     */
    @Override
    protected void onTakeRedPackResult(HBQInfo hbqInfo) {
        // For the current user, adds the amount to the balance as longs and posts the updated user
        // info. If the balance fails to parse, both values stay 0 and the balance becomes "0". If
        // only the amount fails, the balance keeps its old value.
        if (hbqInfo.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            long yue = 0, getlong = 0;
            try {
                yue = Long.parseLong(App.getApp().getUserInfo().getBalance());
                getlong = Long.parseLong(hbqInfo.getGet());
            } catch (Exception e) {
            }
            App.getApp().getUserInfo().setBalance(String.valueOf(yue + getlong));
            EventBus.getDefault().post(App.getApp().getUserInfo());
        }
        // Every take, by anyone, shows the banner through code 11.
        Message msg = new Message();
        msg.obj = hbqInfo;
        msg.what = 11;
        mHandler.sendMessage(msg);
    }

    /**
     * 收到系统消息
     *
     * @param SYSInfo
     */
    @Override
    protected void onGetSysMsg(SYSInfo SYSInfo) {
        // System messages are added as plain chat lines using the system layout.
        MessageItem messageitem = new MessageItem();
        messageitem.setType(MessageItem.SYSTEM);
        messageitem.setSysinfo(SYSInfo);
        mMsgs.add(messageitem);
        notifyMsgAdapter();
    }

    /**
     * 有人请求连麦
     *
     * @param info
     */
    @Override
    protected void onLianMaiRequest(LianMaiRequestInfo info) {
        showLianMaiConfirm(info);
    }

    /**
     * 某人上麦
     *
     * @param info
     */
    @Override
    protected void onSomeOneShangMai(ShangMaiInfo info) {
        // The current user's own go-on-mic announcement is skipped. Another user's stream URL goes
        // to code 16 for playback.
        if (!info.getUsernumber().equals(App.getApp().getUserInfo().getUserNumber())) {
            Message msg = new Message();
            msg.what = 16;
            msg.obj = info.getVideourl();
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 某人下麦
     *
     * @param info
     */
    @Override
    protected void onSomeOneXiaMai(XiaMaiInfo info) {
        // Any go-off-mic event stops both co-stream sides through code 17, whoever left.
        mHandler.sendEmptyMessage(17);
    }

    /**
     * 请求连麦被同意了
     */
    @Override
    protected void onAgreeLianMaiSuccess() {
        // Code 15 starts publishing our own co-stream.
        mHandler.sendEmptyMessage(15);
    }

    /**
     * 有人离开了房间
     *
     * @param byeInfo
     */
    @Override
    protected void onSomeOneDisConnected(ByeInfo byeInfo) {
        // The anchor leaving clears isZhuboIn and adds a goodbye line using the anchor's nickname
        // and level from mRoomInfo. Other leavers are only removed from the strip, with no chat
        // line.
        if (mRoomInfo.getUserid().equals(byeInfo.getUserid())) {
            onZhuboDisConnected();
            byeInfo.setNickname(mRoomInfo.getNickname());
            byeInfo.setLevel(Integer.parseInt(mRoomInfo.getRichlevel()));
            MessageItem msgitem = new MessageItem();
            msgitem.setType(MessageItem.BYE);
            msgitem.setByeinfo(byeInfo);
            mMsgs.add(msgitem);
            notifyMsgAdapter();
        } else {
            UserItem useritem = findUserItem(byeInfo.getUserid());
            if (useritem != null) {
                mUsers.remove(useritem);
                mViewersAdapter.notifyDataSetChangedHandler();
            }
        }
    }

    private UserItem findUserItem(String userid) {
        // Linear search by user id across both item kinds. An item of any other type compares
        // against "" and never matches a real id.
        for (UserItem item : mUsers) {
            String thisid = "";
            switch (item.getType()) {
                case UserItem.WELCOME:
                    thisid = item.getWelcominfo().getUserinfo().getUserid();
                    break;
                case UserItem.GET:
                    thisid = item.getUser().getUserid();
                    break;
            }
            if (userid.equals(thisid)) {
                return item;
            }
        }
        return null;
    }

    private MessageItem findGiftItem(SGGInfo gift) {
        // Matches sender and gift id, but only within TIME_DEALY_GIFT_PLUS of the row's stored
        // time. The first match wins. An older row outside the window leads to a new row.
        for (MessageItem item : mGifts) {
            if (item.getSggInfo().getFromid().equals(gift.getFromid()) && item.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (Math.abs(item.getSggInfo().getTime() - gift.getTime()) < TIME_DEALY_GIFT_PLUS) {
                    return item;
                }
            }
        }
        return null;
    }

    private MessageItem findGiftItemFromPool(SGGInfo gift) {
        // The same matching rule as findGiftItem, applied to the waiting pool.
        for (MessageItem item : mGiftPool) {
            if (item.getSggInfo().getFromid().equals(gift.getFromid()) && item.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (Math.abs(item.getSggInfo().getTime() - gift.getTime()) < TIME_DEALY_GIFT_PLUS) {
                    return item;
                }
            }
        }
        return null;
    }

    private GiftListResponse.Gift findGiftFromAllList(String giftid) {
        // Returns null both when the catalogue is not loaded and when the id is absent. The caller
        // treats both alike.
        if (mGiftList != null) {
            for (GiftListResponse.Gift gift : mGiftList) {
                if (gift.getId().equals(giftid)) {
                    return gift;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * rtmp连接成功了
     *
     * @param url
     */
    @Override
    public void onRtmpConnected(final String url) {
        super.onRtmpConnected(url);
        // In mode 1, a connected RTMP stream starts the co-stream for this room.
        if (getMode() == 1) {
            startLianMai(getRoomNumber());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetChatMessage(MessageTable message) {
        calculUnread();
    }

    /**
     * 来自其他地方的未读消息计算
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToCalculUnread(RoomCalculUnreadEvent event) {
        calculUnread();
    }

    private void calculUnread() {
        // Sums unread counts over all of the current user's conversations and posts the sum in
        // arg1 of code 18. An empty or null list gives 0 and hides the badge. afterOnCreate also
        // calls this on the main thread.
        ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance()
                .findBySelf(App.getApp().getUserInfo().getUserid());
        int chat = 0;
        if (!CommonUtil.isEmpty(list)) {
            for (ConversationTable conversation : list) {
                chat += conversation.getUnreadcount();
            }
        }
        Message msg = new Message();
        msg.arg1 = chat;
        msg.what = 18;
        mHandler.sendMessage(msg);
    }

    /**
     * 取消管理员
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToDeleteAdmin(AdminEvent event) {
        // Sends the same toggle request the admin dialog uses, for the user named in the event.
        toggleAdmin(getRoomNumber(), event.getUserid());
    }

    /**
     * 请求连麦
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToRequestContact(ContactEvent event) {
        // Sends the co-stream request for this room with the user's number and id from the event,
        // then confirms with a toast.
        applyLianMai(getRoomNumber(), event.getUsernumber(), event.getUserid());
        showToastShort("连麦请求已发出");
    }

    /**
     * 关注_取消关注主播
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToFocusRoomer(FocusRoomerEvent event) {
        // Event 0 follows and marks the room as followed. Event 1 only marks it as not followed
        // locally. Both redraw the header through code 9.
        switch (event.getEvent()) {
            case 0:
                focusRoomer();
                mRoomInfo.setIsfav("1");
                notifyZhuboInfo();
                break;
            case 1:
                mRoomInfo.setIsfav("0");
                notifyZhuboInfo();
                break;
        }
    }

    /**
     * 禁言/解除禁言
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSwitchChat(SwitchChatEvent event) {
        // Runs on the main thread and sends the mute toggle for the user named in the event.
        switchChat(getRoomNumber(), event.getUserid());
    }

    /**
     * 当前网络出现了改变
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetWorkChanged(NetWorkChangeEvent event) {
        // Only loss is handled. It shows the network tip, stops the main stream according to mode
        // and leaves the service. A regained network does nothing here.
        if (!event.isAvailable()) {
            showNetLostTip();
            if (getMode() == 0) {
                stopPublish();
            } else {
                stopPlay();
            }
            disconnectFromService();
        }
    }

    /**
     * 调用管理员弹窗
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowGuanliDialog(GuanLiDialogEvent event) {
        // Admin dialog on request from other screens, on the main thread.
        showGuanliDialog(event.getUserid());
    }

    /**
     * 调用弹出送礼物弹窗
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSendGift(SendGiftEvent event) {
        showGiftDialog(event.getUserid());
    }

    /**
     * 调用h5游戏页面
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPlayWebGame(GameEvent event) {
        showGameDialog(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowFHBDialog(FHBEvent event) {
        showFHBDialog();
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void prepareLuxuryPic(LuxuryPic luxuryPic) {
        // Runs on a background thread because it downloads and plays files. The main file is
        // cached under DIR.ROOM, and any download or write failure sets type -1. For plist
        // animations, the png sibling is required (a failure sets -1) and the mp3 is optional (a
        // failure is only logged). The mp3 plays at volume 0.2 if present. Valid types then get
        // JSON parameters and code 8.
        File file = new File(DIR.ROOM + "/" + luxuryPic.getName());
        luxuryPic.setLocalpath(file.getAbsolutePath());
        if (!file.exists()) {
            HttpUtils.ExecuteResponse response = HttpUtils.getInstance().loadFile(luxuryPic.getUrl(), new ProgressListener());
            if (response != null) {
                try {
                    CommonUtil.byte2File(response.getBytes(), file.getParent(), file.getName());
                } catch (IOException e) {
                    LogDebug.e(e);
                    luxuryPic.setType(-1);
                }
            } else {
                luxuryPic.setType(-1);
            }
        }
        if ((luxuryPic.getType() != -1) && luxuryPic.getName().contains("plist")) {
            // Swaps the extension in the name. Example: "12.plist" becomes "12.png" and "12.mp3",
            // with the URL changed the same way.
            File png = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "png"));
            File mp3 = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "mp3"));
            if (!png.exists()) {
                HttpUtils.ExecuteResponse response = HttpUtils.getInstance().loadFile(luxuryPic.getUrl().replace("plist", "png"), new ProgressListener());
                if (response != null) {
                    try {
                        CommonUtil.byte2File(response.getBytes(), png.getParent(), png.getName());
                    } catch (IOException e) {
                        LogDebug.e(e);
                        luxuryPic.setType(-1);
                    }
                } else {
                    luxuryPic.setType(-1);
                }
            }
            if (!mp3.exists()) {
                HttpUtils.ExecuteResponse response = HttpUtils.getInstance().loadFile(luxuryPic.getUrl().replace("plist", "mp3"), new ProgressListener());
                if (response != null) {
                    try {
                        CommonUtil.byte2File(response.getBytes(), mp3.getParent(), mp3.getName());
                    } catch (IOException e) {
                        LogDebug.e(e);
                    }
                }
            }
            if (mp3.exists()) {
                try {
                    MediaPlayerUtil.getInstance().play(mp3.getAbsolutePath(), 0.2f);
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        }
        if (luxuryPic.getType() != -1) {
            // Type 0 is given the plist path, the first frame name and the frame count. Types 2
            // and 3 use image paths and fixed layout values. Any other type sends an empty "{}".
            JSONObject jsonObject = new JSONObject();
            switch (luxuryPic.getType()) {
                case 0:
                    try {
                        jsonObject.put("plistName", luxuryPic.getLocalpath());
                        jsonObject.put("imageName", luxuryPic.getPrefix() + "00");
                        jsonObject.put("imageNum", getImgNum(luxuryPic.getPrefix() + ".plist"));
                        jsonObject.put("posX", 360);
                        jsonObject.put("posY", 800);
                        jsonObject.put("delay", 0.1);
                        jsonObject.put("delaydismiss", 0.2);
                        jsonObject.put("ratio", 1.44);
                    } catch (JSONException e) {
                        LogDebug.e(e);
                    }
                    break;
                // Type 2 fills jsonObject, which the code below sends.
                case 2:
                    try {
                        jsonObject.put("image", luxuryPic.getLocalpath());
                        jsonObject.put("shape", getFromAssets("shape/" + luxuryPic.getNum() + ".txt"));
                    } catch (JSONException e) {
                        LogDebug.e(e);
                    }
                    break;
                case 3:
                    try {
                        jsonObject.put("image", luxuryPic.getLocalpath());
                        jsonObject.put("imageNum", luxuryPic.getNum());
                        jsonObject.put("minX", 10);
                        jsonObject.put("minY", 500);
                        jsonObject.put("maxX", 700);
                        jsonObject.put("maxY", 1100);
                        jsonObject.put("delaydismiss", 1);
                        jsonObject.put("ratio", 1);
                    } catch (JSONException e) {
                        LogDebug.e(e);
                    }
                    break;
            }

            String params = jsonObject.toString();
            Message message = new Message();
            message.arg1 = luxuryPic.getType();
            message.what = 8;
            message.obj = params;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Reads the cached plist as text and counts occurrences of "<key>frame</key>" as frames. A
     * missing or unreadable file leaves the text empty and gives 0.
     */
    private int getImgNum(String fileName) {
        String res = "";
        try {
            File cache = new File(DIR.ROOM);

            File file = new File(cache, fileName);
            FileInputStream in = new FileInputStream(file);
            byte[] b = new byte[(int) file.length()];
            in.read(b);
            in.close();
            res = new String(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Pattern p = Pattern.compile("<key>frame</key>");
        Matcher m = p.matcher(res);
        int i = 0;
        while (m.find()) {
            i++;
        }
        return i;
    }

    /**
     * Joins the asset's lines with nothing between them. Any read failure returns an empty string.
     */
    private String getFromAssets(String fileName) {
        String s = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                s += line;
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * 超过5位的数值以“万”为单位显示
     */
    private String fixTotalPoint(String totalpoint) {
        // Empty becomes "0". A value longer than five digits is divided by 10000 and formatted
        // with "0.00" plus "万". Example: "1234567" gives 123.4567 before formatting. A non-numeric
        // long value is returned unchanged.
        if (CommonUtil.isEmpty(totalpoint)) {
            totalpoint = "0";
        } else if (totalpoint.length() > 5) {
            try {
                long pointl = Long.parseLong(totalpoint);
                double fix = pointl / 10000.0;
                totalpoint = CommonUtil.formatDecimal(fix, "0.00") + "万";
            } catch (Exception e) {
            }
        }
        return totalpoint;
    }

    /**
     * Empty, so the Back key does not leave the room. Leaving goes through iv_close_living and
     * onClickClose.
     */
    @Override
    public void onBackPressed() {
    }

    //******************************************内部类
    private class UserItem implements Serializable {
        /**
         * type says which field is set: WELCOME means welcominfo from a join event, GET means user
         * from the list request. Readers switch on it to reach id, avatar time and levels.
         */
        public static final int WELCOME = 0;
        public static final int GET = 1;

        private int type;
        private WelcomInfo welcominfo;
        private UserList.User user;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public WelcomInfo getWelcominfo() {
            return welcominfo;
        }

        public void setWelcominfo(WelcomInfo welcominfo) {
            this.welcominfo = welcominfo;
        }

        public UserList.User getUser() {
            return user;
        }

        public void setUser(UserList.User user) {
            this.user = user;
        }
    }

    /**
     * One floating banner. type picks which of sfmInfo, hbfInfo or sanInfo supplies the sender and
     * text. avatartime goes into the avatar URL.
     */
    private class FlyItem implements Serializable {
        public static final int MESSAGE = 0;
        public static final int REDPACK = 1;
        public static final int LABA = 2;

        private int type;
        private SFMInfo sfmInfo;
        private HBFInfo hbfInfo;
        private SANInfo sanInfo;
        private String avatartime;

        public SANInfo getSanInfo() {
            return sanInfo;
        }

        public void setSanInfo(SANInfo sanInfo) {
            this.sanInfo = sanInfo;
        }

        public String getAvatartime() {
            return avatartime;
        }

        public void setAvatartime(String avatartime) {
            this.avatartime = avatartime;
        }

        public HBFInfo getHbfInfo() {
            return hbfInfo;
        }

        public void setHbfInfo(HBFInfo hbfInfo) {
            this.hbfInfo = hbfInfo;
        }

        public SFMInfo getSfmInfo() {
            return sfmInfo;
        }

        public void setSfmInfo(SFMInfo sfmInfo) {
            this.sfmInfo = sfmInfo;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * One chat line or gift row. type picks the payload field and, through getItemViewType, the
     * layout.
     */
    private class MessageItem implements Serializable {
        public static final int PUBLIC = 0;
        public static final int REDPACK = 1;
        public static final int SYSTEM = 3;
        public static final int WELCOME = 4;
        public static final int BYE = 5;
        public static final int GIFT = 6;
        public static final int HEART = 7;

        private int type;
        private WelcomInfo welcominfo;
        private ByeInfo byeinfo;
        private PublicMsg publicmsg;
        private SYSInfo sysinfo;
        private SGGInfo sggInfo;
        private SKKInfo skkInfo;

        public SKKInfo getSkkInfo() {
            return skkInfo;
        }

        public void setSkkInfo(SKKInfo skkInfo) {
            this.skkInfo = skkInfo;
        }

        public SGGInfo getSggInfo() {
            return sggInfo;
        }

        public void setSggInfo(SGGInfo sggInfo) {
            this.sggInfo = sggInfo;
        }

        public SYSInfo getSysinfo() {
            return sysinfo;
        }

        public void setSysinfo(SYSInfo sysinfo) {
            this.sysinfo = sysinfo;
        }

        public PublicMsg getPublicmsg() {
            return publicmsg;
        }

        public void setPublicmsg(PublicMsg publicmsg) {
            this.publicmsg = publicmsg;
        }

        public ByeInfo getByeinfo() {
            return byeinfo;
        }

        public void setByeinfo(ByeInfo byeinfo) {
            this.byeinfo = byeinfo;
        }

        public WelcomInfo getWelcominfo() {
            return welcominfo;
        }

        public void setWelcominfo(WelcomInfo welcominfo) {
            this.welcominfo = welcominfo;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Shows each viewer's avatar and VIP badge. A tap opens that user's dialog under the same
     * rules as tapping the anchor avatar.
     */
    private class ViewerListAdapter extends BaseAdapter<ViewerHolder, UserItem> {

        public ViewerListAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_viewer, parent, false);
            return view;
        }

        @Override
        protected ViewerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ViewerHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ViewerHolder holder, int position) {
            final UserItem item = getItem(position);
            String userid = "", avatartime = "", vip = "";
            switch (item.getType()) {
                case UserItem.WELCOME:
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    avatartime = item.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                    vip = item.getWelcominfo().getUserinfo().getViplevel();
                    break;
                case UserItem.GET:
                    userid = item.getUser().getUserid();
                    avatartime = item.getUser().getUpdate_avatar_time();
                    vip = item.getUser().getViplevel();
                    break;
            }
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
            if (CommonUtil.isEmpty(vip) || vip.equals("0")) {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.VISIBLE);
            }

            final String finalUserid = userid;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isZhuboIn) {
                        if (isOpenEdit) {
                            closeEdit();
                        } else
                            showViewerInfo(finalUserid);
                    }
                }
            });
        }

    }

    private class ViewerHolder extends RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;


        public ViewerHolder(View itemView) {
            super(itemView);
        }
    }

    private class MessageAdapter extends BaseAdapter<MessageHolder, MessageItem> {

        public MessageAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            // WELCOME, BYE, GIFT and PUBLIC share the public line layout. SYSTEM and HEART have
            // their own.
            switch (viewType) {
                case MessageItem.WELCOME:
                case MessageItem.BYE:
                case MessageItem.GIFT:
                case MessageItem.PUBLIC:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public, parent, false);
                    break;
                case MessageItem.SYSTEM:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_system, parent, false);
                    break;
                case MessageItem.HEART:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_heart, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected MessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new MessageHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(MessageHolder holder, int position) {
            // Binding waits for room info, because the anchor check below reads mRoomInfo.
            if (mRoomInfo == null) {
                return;
            }
            MessageItem item = getItem(position);
            String userid = null;
            String level = "";
            boolean needlevel;

            // Each case builds the line, colours the name spans and decides whether a level badge
            // shows.
            switch (item.getType()) {
                case MessageItem.WELCOME:
                    String name = item.getWelcominfo().getUserinfo().getNickname();
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    level = String.valueOf(item.getWelcominfo().getUserinfo().getRichlevel());
                    needlevel = false;
                    String carname = "";
                    WelcomInfo.Car car = item.getWelcominfo().getCar();
                    if (car != null) {
                        carname = car.getGiftname();
                    }
                    if (CommonUtil.isEmpty(carname)) {
                        String s1 = "欢迎 ";
                        String s2 = " 进入房间";
                        String s = s1 + name + s2;
                        SpannableString spanString = new SpannableString(s);
                        int color = getContext().getResources().getColor(R.color.room_message_1);
                        // "欢迎 " is three chars, so a four-char name is coloured from index 3 to 7.
                        spanString.setSpan(new ForegroundColorSpan(color), s1.length(), s1.length() + name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanString);
                    } else {
                        String s1 = "欢迎 ";
                        String s2 = " 乘坐 ";
                        String s3 = " 进入房间";
                        String s = s1 + name + s2 + carname + s3;
                        SpannableString spanString = new SpannableString(s);
                        int color = getContext().getResources().getColor(R.color.room_message_1);
                        spanString.setSpan(new ForegroundColorSpan(color), s1.length(), s1.length() + name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int color1 = getContext().getResources().getColor(R.color.room_message_2);
                        // The car name span starts after the name and " 乘坐 " and covers exactly
                        // the car name.
                        spanString.setSpan(new ForegroundColorSpan(color1), s1.length() + name.length() + s2.length(),
                                s1.length() + name.length() + s2.length() + carname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanString);
                    }
                    break;
                case MessageItem.BYE:
                    name = item.getByeinfo().getNickname();
                    userid = item.getByeinfo().getUserid();
                    level = String.valueOf(item.getByeinfo().getLevel());
                    needlevel = true;
                    String ss1 = " 离开了房间";
                    String s = name + ss1;
                    SpannableString spanString = new SpannableString(s);
                    int color = getContext().getResources().getColor(R.color.room_message_1);
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString);
                    break;
                case MessageItem.PUBLIC:
                    name = item.getPublicmsg().getFromname();
                    userid = item.getPublicmsg().getFromid();
                    level = item.getPublicmsg().getFromlevel();
                    needlevel = true;
                    s = name + "：" + item.getPublicmsg().getContent();
                    spanString = new SpannableString(s);
                    int color1 = getContext().getResources().getColor(R.color.room_message_3);
                    // The span covers the name plus the full-width colon that follows it.
                    spanString.setSpan(new ForegroundColorSpan(color1), 0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString);
                    break;
                case MessageItem.GIFT:
                    SGGInfo gift = item.getSggInfo();
                    name = gift.getFromname();
                    userid = gift.getFromid();
                    level = gift.getFromlevel();
                    needlevel = true;
                    String sss1 = "送了";
                    String sss2 = "个";
                    // The text is name, 送了, recipient, count, 个, gift name. Example with name
                    // "Ann", recipient "Bo" and count "5": the recipient is coloured from 5 to 7
                    // and the gift name from 9 to the end.
                    s = name + sss1 + gift.getToname() + gift.getGiftcount() + sss2 + gift.getGiftname();
                    spanString = new SpannableString(s);
                    int color2 = getContext().getResources().getColor(R.color.room_message_1);
                    spanString.setSpan(new ForegroundColorSpan(color2), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int color3 = getContext().getResources().getColor(R.color.room_message_1);
                    spanString.setSpan(new ForegroundColorSpan(color3), name.length() + sss1.length(),
                            name.length() + sss1.length() + gift.getToname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int color4 = getContext().getResources().getColor(R.color.room_message_2);
                    spanString.setSpan(new ForegroundColorSpan(color4),
                            name.length() + sss1.length() + gift.getToname().length() + gift.getGiftcount().length() + sss2.length(),
                            spanString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString);
                    break;
                case MessageItem.HEART:
                    name = item.getSkkInfo().getName();
                    userid = item.getSkkInfo().getUserid();
                    level = item.getSkkInfo().getLevel();
                    needlevel = true;
                    Random random = new Random();
                    String ssss1 = "点亮了";
                    String ssss2 = "heart";
                    s = name + ssss1 + ssss2;
                    spanString = new SpannableString(s);
                    // 用随机的心形图片替换占位文字 "heart"
                    int[] hearts = new int[]{R.drawable.heart0, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3,
                            R.drawable.heart4, R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8};
                    // A new random heart from the nine images is picked on every bind, so a line
                    // that is bound again can change its image.
                    VerticalImageSpan span = new VerticalImageSpan(getContext(), hearts[random.nextInt(9)]);
                    spanString.setSpan(span, name.length() + ssss1.length(),
                            name.length() + ssss1.length() + ssss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int color5 = getContext().getResources().getColor(R.color.room_message_3);
                    spanString.setSpan(new ForegroundColorSpan(color5), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString);
                    break;
                case MessageItem.SYSTEM:
                    needlevel = false;
                    holder.tv_content.setText(item.getSysinfo().getMsg());
                    break;
                default:
                    needlevel = false;
                    break;
            }
            // The anchor gets the anchor badge instead of a level. Others get the level image and
            // number from LevelTable by rank id. Exceptions here are swallowed.
            if (needlevel) {
                try {
                    if (mRoomInfo.getUserid().equals(userid)) {
                        holder.iv_anchor.setVisibility(View.VISIBLE);
                        holder.levelRL.setVisibility(View.GONE);
                    } else {
                        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(level);
                        if (levelTable == null) {
                            holder.levelRL.setVisibility(View.INVISIBLE);
                        } else {
                            Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                            holder.tv_level.setText(levelTable.getLevel());
                        }
                        holder.iv_anchor.setVisibility(View.GONE);
                        holder.levelRL.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }

            } else {
                try {
                    holder.iv_anchor.setVisibility(View.GONE);
                    holder.levelRL.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
            // Lines with a user id open that user's dialog on tap. System lines carry none.
            if (!CommonUtil.isEmpty(userid)) {
                if (holder.tv_content != null) {
                    final String finalUserid = userid;
                    holder.tv_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isZhuboIn) {
                                if (isOpenEdit) {
                                    closeEdit();
                                } else
                                    showViewerInfo(finalUserid);
                            }
                        }
                    });
                }
            }
        }

    }

    private class MessageHolder extends RecyclerView.ViewHolder {
        @Inject(R.id.tv_content)
        public TextView tv_content;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.iv_anchor)
        public ImageView iv_anchor;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.iv_level)
        public ImageView iv_level;

        public MessageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each bind restarts a 250 ms pulse on the count, so every merge refresh through code 6
     * animates the count again.
     */
    private class GiftAdapter extends BaseAdapter<GiftHolder, MessageItem> {

        public GiftAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_gift, parent, false);
            return view;
        }

        @Override
        protected GiftHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GiftHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(GiftHolder holder, int position) {
            final MessageItem giftitem = getItem(position);
            Utils.showImage(getContext(), holder.iv_gift, 150, 150, NetConfig.getGift(giftitem.getSggInfo().getGiftimg()));
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(giftitem.getSggInfo().getFromid(), giftitem.getSggInfo().getUpdate_avatar_time()));
            holder.tv_count.setText(giftitem.getSggInfo().getGiftcount());
            SpannableString spanString = new SpannableString("送了" + giftitem.getSggInfo().getToname() + " " + giftitem.getSggInfo().getGiftname());
            int color = getContext().getResources().getColor(R.color.room_message_1);
            // Index 2 skips "送了". The span then covers the recipient's name.
            spanString.setSpan(new ForegroundColorSpan(color), 2, giftitem.getSggInfo().getToname().length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tv_content.setText(spanString);
            holder.tv_name.setText(giftitem.getSggInfo().getFromname());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(holder.tv_count, "scaleX", 1.0f, 0.5f, 1.4f, 1.0f).setDuration(250),
                    ObjectAnimator.ofFloat(holder.tv_count, "scaleY", 1.0f, 0.5f, 1.4f, 1.0f).setDuration(250)
            );
            set.start();

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isZhuboIn) {
                        if (isOpenEdit) {
                            closeEdit();
                        } else
                            showViewerInfo(giftitem.getSggInfo().getFromid());
                    }
                }
            });
        }

    }

    private class GiftHolder extends RecyclerView.ViewHolder {
        @Inject(R.id.tv_content)
        public TextView tv_content;
        @Inject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @Inject(R.id.tv_name)
        public TextView tv_name;
        @Inject(R.id.iv_gift)
        public ImageView iv_gift;
        @Inject(R.id.tv_count)
        public MagicTextView tv_count;

        public GiftHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Bound in beforeSetContentView from the shared room layout.
     */
    private LinearLayout roombaseLL;
    private LinearLayout linear1;
    private RelativeLayout privateRL;
    private LinearLayout roommemberLL;
    private XfermodeImageView iv_avatar;
    private TextView tv_nick;
    private TextView tv_follow;
    private TextView tv_roomnumber;
    private TextView tv_count;
    private RecyclerView rv_viewers;
    private IjkVideoView vv_live1;//播放连麦者的视频流
    protected InspectFrameLayout surfaceAFL1;//连麦推流预览
    private PeriscopeLayout heartPL;
    private LinearLayout totalpointLL;
    private TextView tv_pointname;
    private TextView tv_totalpoint;
    private RedPackFramLayout redpackFL;
    private ServiceRedPackFramLayout serviceredpackFL;
    private RecyclerView rv_gift;
    private RecyclerView rv_msg;
    private ImageView iv_close_living;
    private LinearLayout editLL;
    private LinearLayout iconLL;
    private ImageView iv_flymsg;
    private ImageView iv_vip;
    private EditText et_msg;
    private TextView tv_send;
    private ImageView iv_laba;
    private FrameLayout flymsgFL;
    private ImageView iv_contact;
    private TextView tv_time;
    private TextView tv_unread;
    private ImageView iv_openchat;
    private ImageView iv_gift;
    private ImageView iv_private;
    private ImageView iv_share;
    private ImageView iv_function;
    private ImageView iv_cover;

    /**
     * True while the input bar is open. Many tap handlers then only close it.
     */
    private boolean isOpenEdit = false;
    /**
     * Viewer count as text. It starts at "0" and is replaced by service and list results.
     */
    private String mViewerCount = "0";

}
