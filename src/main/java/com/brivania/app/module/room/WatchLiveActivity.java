/*
 * Viewer side of a live room built on BaseRoomActivity: it joins the room named by the
 * "roomnumber" extra, plays the anchor's pull stream when the anchor is present, and otherwise
 * shows a closed overlay with the viewer count. Switching rooms (a new Intent, or a swipe up or
 * down) stops playback, disconnects, and reconnects with the new number. A main-thread handler
 * carries three actions: 0 hides the overlay and starts play, 1 stops play and shows the overlay,
 * and 2 shows a follow reminder toast. The reminder is scheduled 10 s after connecting to a room
 * the viewer hasn't followed, and is cancelled on room switch, pause and destroy. It also shares
 * the room to five social platforms through UMeng and reports each successful share to the server.
 */
package com.brivania.app.module.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.config.NetConfig;
import com.brivania.app.pojo.room.RoomInfo;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.widget.dialog.ConfirmDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;

/**
 * 观看直播界面
 */
public class WatchLiveActivity extends BaseRoomActivity {

    @Inject(R.id.tv_backhome)
    private TextView tv_backhome;

    @Inject(R.id.tv_count1)
    private TextView tv_count1;

    @Inject(R.id.closeRL)
    private RelativeLayout closeRL;

    @Inject(R.id.iv_sina)
    private ImageView iv_sina;

    @Inject(R.id.iv_qq)
    private ImageView iv_qq;

    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;

    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;

    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;

    private String mRoomNumber;

    private RoomInfo mRoomInfo;

    private ConfirmDialog mExitConfirm;

    @Override
    protected int getMode() {
        return 1;
    }

    @Override
    protected String getRoomNumber() {
        return mRoomNumber;
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // Only the room number is read here; the base handles the rest of the Intent first.
        mRoomNumber = intent.getStringExtra("roomnumber");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running activity receives a new Intent, it switches room in place; onSkipToRoom
        // ignores an empty or identical number.
        onSkipToRoom(intent.getStringExtra("roomnumber"));
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_watchlive);
    }

    @Override
    protected void initViews() {
        super.initViews();
        enableAnchorMore(false);
    }

    @Override
    protected void onSetListener() {
        super.onSetListener();
        tv_backhome.setOnClickListener(this);

        iv_sina.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handles its own view ids first; the ids below are this screen's share and back
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_sina:
                share(SHARE_MEDIA.SINA);
                break;

            case R.id.iv_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;

            case R.id.iv_qq:
                share(SHARE_MEDIA.QQ);
                break;

            case R.id.iv_weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;

            case R.id.iv_weixincircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;

            case R.id.tv_backhome:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        // Connects using getRoomNumber, i.e. the mRoomNumber taken from the launch Intent.
        connectToRoom();
    }

    @Override
    protected void onGetRoomInfoSuccess(RoomInfo roominfo) {
        super.onGetRoomInfoSuccess(roominfo);
        // Kept for later use: onPlayStart, share, onConnectedToRoom and onMoveUp/onMoveDown all
        // dereference mRoomInfo.
        mRoomInfo = roominfo;
        // With the anchor present, the pull address is set before startPlay so playback uses this
        // room's stream; otherwise only the closed overlay is shown.
        if (isZhuboIn()) {
            closeRL.setVisibility(View.INVISIBLE);
            setPullAddress(mRoomInfo.getDownload_video_add());
            startPlay();
        } else {
            closeRL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onVideoRestart() {
        super.onVideoRestart();
        // Routed through handler message 0 so restarting play and hiding the overlay happen
        // together on the main thread.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onClickClose() {
        super.onClickClose();
        showExitConfirm();
    }

    @Override
    public void kickOut() {
        super.kickOut();
        // Both a kick-out and a forced close stop playback and drop the room connection after the
        // base has handled them.
        stopPlay();
        disconnectFromService();
    }

    @Override
    protected void onForceClose() {
        super.onForceClose();
        stopPlay();
        disconnectFromService();
    }

    @Override
    protected void onMoveDown() {
        // Swiping down goes to room_top and swiping up to room_bottom; the overlay is hidden at
        // once, and the new room's info shows it again if that anchor is absent.
        onSkipToRoom(mRoomInfo.getRoom_top());
        closeRL.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onZhuboDisConnected() {
        super.onZhuboDisConnected();
        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onZhuboConnected() {
        super.onZhuboConnected();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onMoveUp() {
        onSkipToRoom(mRoomInfo.getRoom_bottom());
        closeRL.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSkipToRoom(String roomnumber) {
        // Skips empty numbers and the current room, so repeated swipes to the same room don't
        // reconnect. Teardown comes before mRoomNumber changes because connectToRoom reads
        // getRoomNumber.
        if (!CommonUtil.isEmpty(roomnumber) && !roomnumber.equals(getRoomNumber())) {
            clearRoomInfo();
            stopPlay();
            disconnectFromService();

            mRoomNumber = roomnumber;
            connectToRoom();

            // Drops a follow reminder still pending from the previous room; the new connection may
            // schedule its own.
            mHandler.removeMessages(2);
        }
    }

    @Override
    protected void onPause() {
        // Cancels the follow reminder once the activity leaves the foreground, so it can't appear
        // over another screen.
        mHandler.removeMessages(2);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mHandler.removeMessages(2);
        super.onDestroy();
    }

    @Override
    protected void onConnectedToRoom() {
        super.onConnectedToRoom();

        // Called on the room socket's thread, while mRoomInfo is set on the main thread by
        // onGetRoomInfoSuccess, which was posted there before the socket connected: run after it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 未关注且在前台时，延时提示关注
                if ("0".equals(mRoomInfo.getIsfav()) && CommonUtil.isForeground(WatchLiveActivity.this, WatchLiveActivity.this.getClass().getName())) {
                    // Delay of 10,000 ms, i.e. the reminder shows 10 s after connecting.
                    mHandler.sendEmptyMessageDelayed(2, 10000);
                }
            }
        });
    }

    @Override
    protected void onPlayPrepared() {
        // The cover set in onPlayStart stays up until the player reports it is prepared.
        hideCover();
    }

    @Override
    protected void onPlayStart() {
        // Uses the uploaded cover when there is one, otherwise the anchor's avatar keyed by user
        // id and avatar update time.
        if (CommonUtil.isEmpty(mRoomInfo.getUpload_cover())) {
            showCover(NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
        } else {
            showCover(NetConfig.getCover(mRoomInfo.getUpload_cover()));
        }
    }

    /**
     * Created on the main thread, so messages posted from room callbacks change views and the
     * player on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    closeRL.setVisibility(View.INVISIBLE);
                    startPlay();
                    break;
                case 1:
                    stopPlay();
                    // Stopping play also refreshes the viewer count on the overlay shown while the
                    // anchor is away.
                    tv_count1.setText(getViewerCount());
                    closeRL.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showToastShort("喜欢主播可以点左上方关注哦");
                    break;

                default:
                    break;
            }
        }
    };

    private void showExitConfirm() {
        // Built lazily on first use and reused for later exit requests.
        if (mExitConfirm == null) {
            mExitConfirm = new ConfirmDialog(this);
            mExitConfirm.setTitle("温馨提示");
            mExitConfirm.setTip("您确定要离开房间吗?");
            mExitConfirm.setConfirm("确定");
            mExitConfirm.setListener(new ConfirmDialog.Listener() {

                @Override
                public void onConfirm() {
                    stopPlay();
                    // Besides the main stream, any secondary publishing or watching session
                    // flagged by the base is stopped before finishing.
                    if (is1Living) {
                        stopPublish1();
                    }
                    if (is1Watching) {
                        stopPlay1();
                    }
                    finish();
                }
            });
        }
        mExitConfirm.show();
    }

    private void share(SHARE_MEDIA platform) {
        UMShareAPI mUMShareAPI = UMShareAPI.get(this);
        // If the platform's client is missing, no share starts; a toast names the client to
        // install, with the two WeChat targets and the two QQ targets sharing a message.
        boolean isInstall = mUMShareAPI.isInstall(this, platform);
        if (isInstall) {
            // UMeng shows these static progress dialogs while a share is processed.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            ShareAction shareAction = new ShareAction(this);
            shareAction
                    .setPlatform(platform)
                    .withMedia(image)
                    .withTitle(
                            CommonUtil.isEmpty(mRoomInfo.getShowtitle()) ? "" + mRoomInfo.getNickname() + "的直播间" : mRoomInfo
                                    .getShowtitle())
                    .withText("" + mRoomInfo.getNickname() + "正在群星直播卖萌，还不进来围观")
                    .withTargetUrl(NetConfig.HOST + "iumobile/h5/room.php?roomnumber=" + getRoomNumber())
                    .setCallback(mUMShareListener);
            shareAction.share();
        } else {
            switch (platform) {
                case SINA:
                    showToastShort("请先安装新浪微博客户端");
                    break;
                case WEIXIN:
                    showToastShort("请先安装微信客户端");
                    break;
                case WEIXIN_CIRCLE:
                    showToastShort("请先安装微信客户端");
                    break;
                case QQ:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case QZONE:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                default:
                    break;
            }
        }
    }

    private UMShareListener mUMShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a completed share is reported; errors and cancellations send nothing.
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
        // A GET request whose result is not acted on, since it uses the default listener.
        HttpUtils.getInstance().interfaceapi("share/success?").executeGet(new HttpUtils.HttpListener());
    }

}
