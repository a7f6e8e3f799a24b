/*
 * Runs the broadcaster's side of a live room: a pre-live panel with a title, an optional city from
 * a one-shot location fix, and a choice of at most one share platform. Starting the live show
 * either shares first or goes straight to beginLive, which hides the panel and connects to the
 * room. Publishing waits for two things, room info having arrived and the activity having resumed
 * after any share, and whichever comes last starts it. After an RTMP connect the server is told
 * the show started, once only. GL errors pause publishing, and the following disconnect restarts
 * it after a short delay. Closing confirms through a dialog, then opens the finish screen with the
 * stats saved at start.
 */
package com.brivania.app.module.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bratetix.exception.GlErrorException;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.config.NetConfig;
import com.brivania.app.pojo.room.RoomInfo;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.widget.dialog.FinishLiveDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayLiveActivity extends BaseRoomActivity {

    @Inject(value = R.id.beforeliveRL)
    private RelativeLayout beforeliveRL;
    @Inject(value = R.id.iv_close_beforelive)
    private ImageView iv_close_beforelive;
    @Inject(value = R.id.iv_disablelocation)
    private ImageView iv_disablelocation;
    @Inject(value = R.id.tv_place)
    private TextView tv_place;
    @Inject(value = R.id.iv_sina)
    private ImageView iv_sina;
    @Inject(value = R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(value = R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(value = R.id.iv_weixin)
    private ImageView iv_weixin;
    @Inject(value = R.id.iv_weixincircle)
    private ImageView iv_weixincircle;
    @Inject(value = R.id.tv_beginlive)
    private TextView tv_beginlive;
    @Inject(value = R.id.et_title)
    private EditText et_title;

    /**
     * Read from the "roomnumber" intent extra and returned by getRoomNumber.
     */
    private String mRoomNumber;

    private AMapLocationClient mLocationClient;

    private String locationCity;//定位城市

    private FinishLiveDialog mExitConfirm;

    private RoomInfo mRoomInfo;

    /**
     * Fan and point totals captured at creation and passed to the finish screen as "fans" and
     * "point"; each falls back to 0 when its read throws NumberFormatException.
     */
    private int oldFans;
    private int oldPoint;

    /**
     * isGetRoomInfo and isOnShareResum are the two conditions for startPublish. The second starts
     * false but becomes true on the first onResume, so without a share publishing starts as soon
     * as room info arrives.
     */
    private boolean isGetRoomInfo = false;
    private boolean isOnShareResum = false;//分享回调完成

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_playlive);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Sharing from the base room screen is turned off here; this screen runs its own share
        // flow before going live.
        enableShare(false);
    }

    @Override
    protected void onSetListener() {
        super.onSetListener();
        tv_beginlive.setOnClickListener(this);
        iv_close_beforelive.setOnClickListener(this);
        iv_disablelocation.setOnClickListener(this);
        tv_place.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        beforeliveRL.setVisibility(View.VISIBLE);
        // When permission is already granted location starts now; otherwise onLocationPermission
        // starts it once the request result arrives.
        if (checkLocationPermission(0)) {
            initLocation();
        }

        try {
            oldFans = (int) App.getApp().getUserInfo().getFannum();
        } catch (NumberFormatException ne) {
            LogDebug.e(ne);
            oldFans = 0;
        }
        try {
            // getTotalpoint is parsed as a decimal integer, so a non-numeric value throws and
            // leaves the total at 0.
            oldPoint = Integer.valueOf(App.getApp().getUserInfo().getTotalpoint());
        } catch (NumberFormatException ne) {
            LogDebug.e(ne);
            oldPoint = 0;
        }
        // Toggling from the all-false start leaves this platform preselected and updates every
        // share icon.
        weixincircleShareSelected();

    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if (result) {
            initLocation();
        } else {
            showToastShort("请开启定位权限");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_close_beforelive:
                finish();
                break;
            case R.id.tv_place:
                // Turns the city back on and shows the last located city, which is still null if
                // no fix has arrived.
                enableLocation = true;
                iv_disablelocation.setVisibility(View.VISIBLE);
                tv_place.setText(locationCity);
                break;
            case R.id.iv_disablelocation:
                // With this flag false startShow leaves out the city, even when one was located.
                enableLocation = false;
                iv_disablelocation.setVisibility(View.INVISIBLE);
                tv_place.setText("开启定位");
                break;
            case R.id.iv_sina:
                sinaShareSelected();
                break;
            case R.id.iv_qqzone:
                qqzoneShareSelected();
                break;
            case R.id.iv_qq:
                qqShareSelected();
                break;
            case R.id.iv_weixin:
                weixinShareSelected();
                break;
            case R.id.iv_weixincircle:
                weixincircleShareSelected();
                break;
            case R.id.tv_beginlive:
                checkShare();
                break;
        }
    }

    /**
     * 检测是否有分享选项
     */
    private void checkShare() {
        // The select methods keep at most one flag true, so this chain picks that platform; with
        // none chosen the show starts without sharing.
        if (isQQShare) {
            share(SHARE_MEDIA.QQ);
        } else if (isQQZone) {
            share(SHARE_MEDIA.QZONE);
        } else if (isWeiXinShare) {
            share(SHARE_MEDIA.WEIXIN);
        } else if (isWeiXinCircleShare) {
            share(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (isSinaShare) {
            share(SHARE_MEDIA.SINA);
        } else {
            beginLive();
        }
    }

    private void beginLive() {
        beforeliveRL.setVisibility(View.GONE);
        // Cleared so that only room info from this connection can start publishing.
        isGetRoomInfo = false;
        connectToRoom();
    }

    @Override
    protected void onGetRoomInfoSuccess(RoomInfo roomInfo) {
        super.onGetRoomInfoSuccess(roomInfo);
        mRoomInfo = roomInfo;
        setPushAddress(App.getApp().getUserInfo().getPush_video_add());
        isGetRoomInfo = true;
        // If the activity has already resumed, or no share is pending, publishing starts now;
        // otherwise onResume starts it.
        if (isOnShareResum) {
            startPublish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles the first resume after creation or after share() cleared the flag, and runs once
        // per such clear.
        if (!isOnShareResum) {
            isOnShareResum = true;
            if (isGetRoomInfo) {
                startPublish();
            }
        }
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    protected String getRoomNumber() {
        return mRoomNumber;
    }

    @Override
    public void onRtmpConnected(String s) {
        super.onRtmpConnected(s);
        // startShow is guarded by hasStart, so reconnects after a GL error do not report a second
        // show start.
        startShow();
    }

    @Override
    public void onRtmpDisconnected(String s) {
        super.onRtmpDisconnected(s);
        // Only disconnects caused by a GL error are retried: 200 ms later the handler clears the
        // flag and publishes again.
        if (isGlErrorHandled) {
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void kickOut() {
        super.kickOut();
        disconnectFromService();
        stopPublish();
    }

    @Override
    protected void onForceClose() {
        super.onForceClose();
        disconnectFromService();
        endShow();
        stopPublish();
    }

    /**
     * Set on the first startShow and never reset, so the start request goes out at most once per
     * activity.
     */
    private boolean hasStart = false;

    private void startShow() {
        if (!hasStart) {
            hasStart = true;
            HttpUtils.RequestParam param = new HttpUtils.RequestParam();
            param.action("startshow");
            param.add("token", App.getApp().getUserInfo().getToken());
            // This local holds the show title, taken from the title field or replaced by a default
            // text when empty.
            String city = et_title.getText().toString();
            if (CommonUtil.isEmpty(city)) {
                city = "开播啦";
            }
            param.add("showtitle", city);
            // The city is sent only when a fix supplied one and the user has not turned location
            // off.
            if (!CommonUtil.isEmpty(locationCity) && enableLocation) {
                param.add("city", locationCity);
            }
            HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?")
                    .params(param).executeGet(new HttpUtils.HttpListener() {
                @Override
                public void onException(Throwable ex) {
                    super.onException(ex);
                }

                @Override
                public void onHttpSuccess(String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        String showid = String.valueOf(object.optInt("showid"));
                    } catch (JSONException e) {
                        LogDebug.e(e);
                    }
                }
            });
        }
    }

    private void endShow() {
        // Without user info there is no token, so no request is sent.
        if (App.getApp().getUserInfo() == null) {
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.action("endshow");
        param.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?")
                .params(param).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable ex) {
                super.onException(ex);
            }

            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
            }
        });
    }

    @Override
    public void onDestroy() {
        // endShow runs first, while user info is still read for the token; the location client is
        // then stopped, released and nulled.
        endShow();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onClickClose() {
        super.onClickClose();
        // The dialog is built once and reused on later close taps.
        showExitConfirm();
    }

    private void showExitConfirm() {
        if (mExitConfirm == null) {
            mExitConfirm = new FinishLiveDialog(this);
            mExitConfirm.setListener(new FinishLiveDialog.Listener() {
                @Override
                public void onClose() {
                    Intent intent = new Intent(PlayLiveActivity.this, PlayLiveFinishActivity.class);
                    intent.putExtra("fans", oldFans);
                    intent.putExtra("point", oldPoint);
                    // Viewer count is read before disconnecting, so it reflects the room at close.
                    intent.putExtra("count", getViewerCount());
                    startActivity(intent);
                    disconnectFromService();
                    endShow();
                    // stopPublish runs off the main thread, then a 500 ms pause comes before the
                    // activity finishes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stopPublish();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                LogDebug.e(e);
                            }
                            finish();
                        }
                    }).start();

                }
            });
        }
        mExitConfirm.show();
    }


    protected void initLocation() {
        // A fix with error code 0 stores the city and shows it on the place label; failed or null
        // fixes leave both as they were.
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        locationCity = aMapLocation.getCity();
                        tv_place.setText(locationCity);
                    }
                }
            }
        });
        AMapLocationClientOption option = getLocateOption();
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Address info is requested because the listener reads the city; setOnceLocation means one
        // fix and then stop.
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(true);
        mOption.setWifiActiveScan(true);
        mOption.setMockEnable(false);
        mOption.setInterval(10 * 60 * 1000);
        return mOption;
    }

    private boolean enableLocation = true;
    private boolean isQQShare = false;
    private boolean isQQZone = false;
    private boolean isWeiXinShare = false;
    private boolean isWeiXinCircleShare = false;
    private boolean isSinaShare = false;

    /**
     * Each of the five select methods clears the other four flags and toggles its own, so a second
     * tap on the same icon deselects it and leaves none chosen.
     */
    private void qqShareSelected() {
        isQQShare = !isQQShare;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void qqzoneShareSelected() {
        isQQShare = false;
        isQQZone = !isQQZone;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void sinaShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = !isSinaShare;
        checkShareSelected();
    }

    private void weixinShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = !isWeiXinShare;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void weixincircleShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = !isWeiXinCircleShare;
        isSinaShare = false;
        checkShareSelected();
    }

    /**
     * Redraws all five icons from the flags, selected or unselected image for each.
     */
    private void checkShareSelected() {
        if (isQQShare) {
            iv_qq.setImageResource(R.drawable.ic_qq);
        } else {
            iv_qq.setImageResource(R.drawable.ic_un_qq);
        }
        if (isQQZone) {
            iv_qqzone.setImageResource(R.drawable.ic_qqkj);
        } else {
            iv_qqzone.setImageResource(R.drawable.ic_un_qqkj);
        }
        if (isWeiXinCircleShare) {
            iv_weixincircle.setImageResource(R.drawable.ic_pyq);
        } else {
            iv_weixincircle.setImageResource(R.drawable.ic_un_pyq);
        }
        if (isWeiXinShare) {
            iv_weixin.setImageResource(R.drawable.ic_weixin);
        } else {
            iv_weixin.setImageResource(R.drawable.ic_un_weixin);
        }
        if (isSinaShare) {
            iv_sina.setImageResource(R.drawable.ic_weibo);
        } else {
            iv_sina.setImageResource(R.drawable.ic_un_weibo);
        }
    }

    /**
     * With the platform's app installed, isOnShareResum is cleared so publishing waits for the
     * return to onResume, and the share callback starts the live show. Without it a toast is shown
     * and the show starts at once with no share.
     */
    private void share(SHARE_MEDIA platform) {
        final String title = et_title.getText().toString();
        UMShareAPI umShareAPI = UMShareAPI.get(PlayLiveActivity.this);
        boolean isInstall = umShareAPI.isInstall(this, platform);
        if (isInstall) {
            isOnShareResum = false;
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(PlayLiveActivity.this, NetConfig.getAvatar(App.getApp().getUserInfo()));

            ShareAction shareAction = new ShareAction(this);
            shareAction.setPlatform(platform)
                    .withMedia(image)
                    .withTitle(CommonUtil.isEmpty(title) ? App.getApp().getUserInfo().getNickName() + "的直播间" : title)
                    .withText(App.getApp().getUserInfo().getNickName() + "正在群星直播卖萌，还不进来围观")
                    .withTargetUrl(NetConfig.HOST + "iumobile/h5/room.php?roomnumber=" + App.getApp().getUserInfo().getUserNumber())
                    .setCallback(mUMShareListener);
            shareAction.share();
        } else {
            switch (platform) {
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
                case SINA:
                    showToastShort("请先安装新浪微博客户端");
                    break;
            }
            beginLive();
        }
    }

    /**
     * Success, error and cancel all go on to beginLive, so a share never blocks going live; only
     * success also reports the share to the server.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            beginLive();
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            beginLive();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            beginLive();
        }
    };

    private void addShareCount() {
        HttpUtils.getInstance().interfaceapi("share/success?").executeGet(new HttpUtils.HttpListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 with RESULT_OK appends the returned "title" extra to whatever text the title
        // field already holds.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String addTopic = data.getStringExtra("title");
            StringBuffer sbb = new StringBuffer();
            sbb.append(et_title.getText().toString());
            sbb.append(addTopic);
            et_title.setText(sbb);

        }
    }

    //GL错误断开后重新推流
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isGlErrorHandled = false;
                    startPublish();
                    break;
            }
        }
    };

    /**
     * Set when a GL error pauses publishing and cleared when the retry starts, so repeated errors
     * before the retry pause only once.
     */
    private boolean isGlErrorHandled = false;

    /**
     * Runs on the main thread, so pausing and the flag change happen there even when the error
     * came from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGlError(GlErrorException glError) {
        if (!isGlErrorHandled) {
            isGlErrorHandled = true;
            pausePublish();
        }
    }

    @Override
    public void onRtmpException(Throwable e) {
        super.onRtmpException(e);
        if (e instanceof GlErrorException) {
            // The GL error is reposted through the default EventBus to be handled in onGlError on
            // the main thread.
            EventBus.getDefault().post((GlErrorException) e);
        }
    }

}
