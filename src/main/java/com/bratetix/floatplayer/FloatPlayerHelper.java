/*
 * Shows a draggable floating video player inside a host FrameLayout, and also serves as the object
 * handed to a room connection through client(...). Its public methods such as welcome, bye,
 * userInfoUpdate, sendGiftResult, announce, kickbackResult and getMessage take incoming room
 * commands, split the delimited strings or parse the JSON, and pass entity objects to the on...
 * hook methods. Most of those hooks have empty bodies for a subclass to override. Outgoing actions
 * (chat, red packets, gifts, mic-link, likes, admin) go through mUltraNetConnection.call and do
 * nothing until connectToService has created the connection. init must run before setPosition,
 * startPlay, pausePlay or stopPlay, because they all use the video view that init creates.
 */
package com.bratetix.floatplayer;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.Ultranet.UltraNetConnection;
import com.bratetix.live.entity.AddAdmin;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.DelAdmin;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.PrivateMsg;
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
import com.smaxe.uv.client.INetConnection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * Implements OnTouchListener only so init can register this helper on the video view for dragging.
 */
public class FloatPlayerHelper implements View.OnTouchListener {
    private static final String TAG = "FloatPlayerHelper";
    private UltraNetConnection mUltraNetConnection;
    private String mRoomAddress;
    private Context mContext;
    /**
     * SGG, SFM, END, SYS, SAN and SKK are matched as prefixes of the incoming string with
     * indexOf(...) == 0. UAA, HBF, HBQ and the lianmai and video values are matched as whole cmd
     * values in userInfoUpdate's switch.
     */
    private static final String SFM = "SFM";
    private static final String END = "END";
    private static final String SYS = "SYS";
    private static final String HBF = "HBF";
    private static final String HBQ = "HBQ";
    private static final String UAA = "UAA";
    private static final String UPU = "UPU";
    private static final String SGG = "SGG";
    private static final String SAN = "SAN";
    private static final String SKK = "SKK";
    private static final String lianmai_message = "lianmai_message";
    private static final String lianmai_success = "lianmai_success";
    private static final String lianmai_user = "lianmai_user";
    private static final String VIDEO_START = "video_start";
    private static final String VIDEO_STOP = "video_stop";

    /**
     * Whole cmd values matched in userInfoUpdate; for both, info carries just the user id.
     */
    private static final String setadminadd = "setadminadd";
    private static final String setadmindel = "setadmindel";
    private FrameLayout mFrameLayout;
    private IjkVideoView mVideoView;
    private String mPullAddress;
    /**
     * downX and downY hold the touch point at ACTION_DOWN in view-local coordinates. transX and
     * transY hold the current translation, shared by setPosition and onTouch so a drag continues
     * from wherever the view was last placed.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    private int transX = 0;
    private int transY = 0;
    private int maxTransX = 0;
    private int maxTransY = 0;

    /**
     * Video size given to init; onTouch subtracts it from the frame size to get the drag bounds.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructed this helper. onGetFlyMsg posts through it so the bubble view is created on
     * that thread, not on whichever thread delivered the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SFMInfo sfmInfo = (SFMInfo) msg.obj;
                    // Builds a plain white-text bubble with a rounded, semi-transparent dark
                    // background, then hands it to addFlyView to scroll across the frame.
                    TextView textView = new TextView(mContext);
                    textView.setText(sfmInfo.getMsg());
                    GradientDrawable gd = new GradientDrawable();//创建drawable
                    gd.setColor(Color.parseColor("#4F000000"));
                    gd.setCornerRadius(20);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackground(gd);
                    addFlyView(textView);
                    break;
            }
        }
    };

    /**
     * Only stores the context and container; no view exists until init.
     */
    public FloatPlayerHelper(Context context, FrameLayout frameLayout) {
        mContext = context;
        mFrameLayout = frameLayout;
    }

    /**
     * Creates the video view once and adds it to the frame hidden, so nothing shows until
     * startPlay. Later calls update videoWidth and videoHeight for the drag bounds but do not
     * resize the existing view.
     */
    public void init(int viewwidth, int viewheight) {
        videoWidth = viewwidth;
        videoHeight = viewheight;
        if (mVideoView == null) {
            mVideoView = new IjkVideoView(mContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewwidth, viewheight);
            mFrameLayout.addView(mVideoView, lp);
            mVideoView.setVisibility(View.INVISIBLE);
            mVideoView.setRender(1);
            mVideoView.setOnTouchListener(this);
        }
    }

    /**
     * Sets the translation directly with no clamping to the frame; onTouch clamps it only on the
     * next move.
     */
    public void setPosition(int x, int y) {
        transX = x;
        transY = y;
        mVideoView.setTranslationX(x);
        mVideoView.setTranslationY(y);
    }

    public void setPullAddress(String pullAddress) {
        mPullAddress = pullAddress;
    }

    /**
     * Does nothing while no pull address is set; only then does the view become visible and start
     * playing.
     */
    public void startPlay() {
        if (mPullAddress != null) {
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoPath(mPullAddress);
            mVideoView.start();
        }
    }

    public void pausePlay() {
        mVideoView.pause();
    }

    /**
     * Hides the view again, so it stays invisible until the next startPlay.
     */
    public void stopPlay() {
        mVideoView.stopPlayback();
        mVideoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Bounds are recomputed on every event, so a resized frame is picked up. For example, a
        // 1080-wide frame with a 360-wide video gives maxTransX 720.
        maxTransX = mFrameLayout.getWidth() - videoWidth;
        maxTransY = mFrameLayout.getHeight() - videoHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX is relative to the view, and the view itself moves with its translation.
                // Each move delta is therefore measured from the down point without updating it: a
                // down at x=50 followed by a move to 80 shifts the view by 30, and at rest the
                // finger reads 50 again, giving a delta of 0.
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float movex = event.getX() - downX;
                float movey = event.getY() - downY;

                transY = (int) (transY + movey);
                transX = (int) (transX + movex);

                // Keeps the view inside the frame vertically: transY stays between 0 and
                // maxTransY.
                if (transY > maxTransY) {
                    transY = maxTransY;
                } else if (transY < 0) {
                    transY = 0;
                }
                mVideoView.setTranslationY(transY);

                // The same clamp on the horizontal axis, applied separately so dragging along one
                // edge still moves along the other axis.
                if (transX > maxTransX) {
                    transX = maxTransX;
                } else if (transX < 0) {
                    transX = 0;
                }
                mVideoView.setTranslationX(transX);
                break;
        }
        // Returns true for every action, so the view takes the whole gesture; up and cancel need
        // no handling because the state is already applied.
        return true;
    }

    /**
     * Adds the view at the frame's right edge and slides it left by twice the frame width over 10
     * s, so it passes fully off the left side before onAnimationEnd removes it. For example, with
     * a 1000×1500 frame it starts at x=1000 and ends at x=-1000. Its y is drawn from [0, 600),
     * because 1500/5*2 uses integer division and comes to 600.
     */
    public void addFlyView(View view) {
        mFrameLayout.addView(view);
        float startx = mFrameLayout.getWidth();
        view.setTranslationX(startx);

        int y0 = 0;
        int y1 = mFrameLayout.getHeight() / 5 * 2;
        int random = (int) (y0 + (Math.random() * (y1 - y0)));
        view.setTranslationY(random);

        view.animate().translationXBy(-startx * 2).setDuration(10000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFrameLayout.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Returns true when the code point falls in any listed range. This includes the UTF-16
     * surrogate range 0xD800–0xDFFF, so a lone char from a split pair also matches, and every code
     * point from 0x10000 up.
     */
    private boolean isEmojiCharacter(int codePoint) {
        return (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0x303D
                || codePoint == 0x2049
                || codePoint == 0x203C
                || (codePoint >= 0x2000 && codePoint <= 0x200F)
                || (codePoint >= 0x2028 && codePoint <= 0x202F)
                || codePoint == 0x205F
                || (codePoint >= 0x2065 && codePoint <= 0x206F)
                || (codePoint >= 0x2100 && codePoint <= 0x214F)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0x2900 && codePoint <= 0x297F)
                || (codePoint >= 0x3200 && codePoint <= 0x32FF)
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint >= 0x10000;

    }

    /**
     * Returns its input unchanged. Every outgoing text (chat, private message, red-packet word,
     * gift word) passes through here before call.
     */
    public String escape(String src) {
        return src;
    }

    /**
     * Collects capture group 1 of each successive match, or an empty list when nothing matches.
     * The regex must have at least one group, or group(1) throws IndexOutOfBoundsException. For
     * example, "a1b2" with "[a-z](\\d)" gives ["1", "2"]. The pattern is compiled again on each
     * call.
     */
    public List<String> matchString(String string, String regx) {
        List<String> ls = new ArrayList<>();
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            ls.add(matcher.group(1));
        }
        return ls;
    }

    /**
     * Returns its input unchanged; incoming fly-message and chat text pass through here.
     */
    public String decode(String src) {
        return src;
    }

    /**
     * Must be set before connectToService, because the connect thread reads mRoomAddress when it
     * runs.
     */
    public void setRoomAddress(String address) {
        mRoomAddress = address;
    }

    /**
     * Creates a new connection on every call and forwards each net status event to
     * onConnectStatusChanged. client(...) and connect run on a new thread, so this method returns
     * before the connection is made.
     */
    public void connectToService(final String nick, final String token, final String usernumber, final String userid) {
        mUltraNetConnection = new UltraNetConnection();
        mUltraNetConnection.addEventListener(new INetConnection.ListenerAdapter() {
            @Override
            public void onNetStatus(INetConnection netConnection, Map<String, Object> map) {
                super.onNetStatus(netConnection, map);
                onConnectStatusChanged(netConnection, map);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUltraNetConnection.client(FloatPlayerHelper.this);
                mUltraNetConnection.connect(mRoomAddress, nick, token, usernumber, userid);
            }
        }).start();
    }

    /**
     * Close failures are only logged. The field keeps its reference, so isConnectedToRoom then
     * depends on connected().
     */
    public void disconnectFromService() {
        if (mUltraNetConnection != null) {
            try {
                mUltraNetConnection.close();
            } catch (Exception e) {
                LogDebug.e(e);
            }
        }
    }

    /**
     * False when connectToService has never been called.
     */
    public boolean isConnectedToRoom() {
        return mUltraNetConnection != null ? mUltraNetConnection.connected() : false;
    }

    /**
     * Handles the event like the two-argument form, then reports the online count as the raw
     * string received.
     */
    public void welcome(String name, String result, String online) {
        LogDebug.d(TAG, "welcome:3-->name-->" + name);
        LogDebug.d(TAG, "welcome:3-->result-->" + result);
        LogDebug.d(TAG, "welcome:3-->online-->" + online);

        welcome(name, result);

        onViewerCountChanged(online);
    }

    @Deprecated
    public void welcome(String name, String result) {
        LogDebug.d(TAG, "welcome:2-->name-->" + name);
        LogDebug.d(TAG, "welcome:2-->result-->" + result);
        // Gson maps the JSON in result onto WelcomInfo. Any parse or hook exception is logged, and
        // onSomeOneConnected is then skipped or cut short.
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WelcomInfo>() {
            }.getType();
            WelcomInfo info = gson.fromJson(result, type);
            onSomeOneConnected(info);
        } catch (Exception e) {
            LogDebug.e(e);
        }
    }

    /**
     * Same pattern as welcome: the leave event goes through the two-argument form, then the count
     * is reported.
     */
    public void bye(String userid, String usernumber, String online) {
        LogDebug.d(TAG, "bye:3-->userid-->" + userid);
        LogDebug.d(TAG, "bye:3-->usernumber-->" + usernumber);
        LogDebug.d(TAG, "bye:3-->online-->" + online);
        bye(userid, usernumber);
        onViewerCountChanged(online);
    }

    @Deprecated
    public void bye(String userid, String usernumber) {
        LogDebug.d(TAG, "bye:2-->userid-->" + userid);
        LogDebug.d(TAG, "bye:2-->usernumber-->" + usernumber);
        ByeInfo byeInfo = new ByeInfo();
        byeInfo.setUserid(userid);
        byeInfo.setUsernumber(usernumber);
        onSomeOneDisConnected(byeInfo);
    }

    public void sendGiftFail(String r) {
        LogDebug.d(TAG, "sendGiftFail:1-->r-->" + r);
    }

    /**
     * A String switch throws NullPointerException on a null cmd. Unknown cmd values are ignored.
     */
    public void userInfoUpdate(String cmd, String info) {
        LogDebug.d(TAG, "userInfoUpdate:2-->cmd-->" + cmd);
        LogDebug.d(TAG, "userInfoUpdate:2-->info-->" + info);

        switch (cmd) {
            case UAA:
                // info is "userid-nickname" and must split into exactly two parts. "1001-Tom"
                // gives userid 1001 and nickname Tom, but a nickname containing '-' drops the
                // event.
                String[] uaas = info.split("-");
                if (!CommonUtil.isEmpty(uaas)) {
                    if (uaas.length == 2) {
                        UAAInfo cutoff = new UAAInfo();
                        cutoff.setUserid(uaas[0]);
                        cutoff.setNickname(uaas[1]);
                        onCutOff(cutoff);
                    }
                }
                break;
            case VIDEO_START:
                onVideoRestart();
                break;
            case VIDEO_STOP:
                onVideoPause();
                break;
            case HBF:
                try {
                    // info is "time,|json". For "12,|{...}" the index is 2, time is "12" and the
                    // JSON starts at 4. A missing separator, or a code other than 200, ends
                    // handling silently.
                    int index = info.indexOf(",|");
                    if (index < 0) {
                        break;
                    }
                    String time = info.substring(0, index);
                    String jsoninfo = info.substring(index + 2, info.length());
                    JSONObject hbfs = new JSONObject(jsoninfo);
                    int code = hbfs.optInt("code");
                    if (code == 200) {
                        String ann = hbfs.optString("ann");
                        String fromyue = hbfs.optString("balance");
                        String uuid = hbfs.optString("uuid");
                        String isbroadcast = hbfs.optString("isbroadcast");
                        String roomnumber = hbfs.optString("roomnumber");

                        // The pipe is escaped because a bare | in a regex means alternation. ann
                        // needs at least 4 fields: 0 is the sender name, 2 the sender id and 3 the
                        // word, while field 1 is not read.
                        String[] anns = ann.split(",\\|");
                        if (anns.length < 4) {
                            break;
                        }
                        HBFInfo hbfInfo = new HBFInfo();
                        hbfInfo.setTime(time);
                        hbfInfo.setFromname(anns[0]);
                        hbfInfo.setFromid(anns[2]);
                        hbfInfo.setWord(anns[3]);
                        hbfInfo.setUuid(uuid);
                        hbfInfo.setFromyue(fromyue);
                        hbfInfo.setRoomnumber(roomnumber);
                        // optString returns "" for a missing key, so only an explicit "0" goes to
                        // onGetRedPack; anything else goes to onGetServiceRedPack.
                        if (isbroadcast.equals("0")) {
                            onGetRedPack(hbfInfo);
                        } else {
                            onGetServiceRedPack(hbfInfo);
                        }
                    }
                } catch (JSONException e) {
                    LogDebug.e(e);
                }
                break;
            case HBQ:
                // Field order is username, get value, userid; a shorter string is dropped.
                String[] hbqs = info.split(",\\|");
                if (hbqs.length < 3) {
                    break;
                }
                HBQInfo hbqInfo = new HBQInfo();
                hbqInfo.setUsername(hbqs[0]);
                hbqInfo.setUserid(hbqs[2]);
                hbqInfo.setGet(hbqs[1]);
                onTakeRedPackResult(hbqInfo);
                break;
            case lianmai_message://申请连麦
                // Field order is userid, usernumber, nickname.
                String[] lianmai = info.split(",\\|");
                if (lianmai.length < 3) {
                    break;
                }
                LianMaiRequestInfo lianmairequest = new LianMaiRequestInfo();
                lianmairequest.setUserid(lianmai[0]);
                lianmairequest.setUsernumber(lianmai[1]);
                lianmairequest.setNickname(lianmai[2]);
                onLianMaiRequest(lianmairequest);
                break;
            case lianmai_success://连麦同意
                onAgreeLianMaiSuccess();
                break;
            case lianmai_user://连麦上麦 || 下麦
                if (CommonUtil.isEmpty(info)) {//下麦
                    XiaMaiInfo xiaMaiInfo = new XiaMaiInfo();
                    onSomeOneXiaMai(xiaMaiInfo);
                } else {//上麦
                    // Two fields, usernumber then video URL; with fewer, nothing is reported.
                    String[] lianmaiuser = info.split(",\\|");
                    if (lianmaiuser.length < 2) {
                        break;
                    }
                    ShangMaiInfo shangMaiInfo = new ShangMaiInfo();
                    shangMaiInfo.setUsernumber(lianmaiuser[0]);
                    shangMaiInfo.setVideourl(lianmaiuser[1]);
                    onSomeOneShangMai(shangMaiInfo);
                }
                break;
            case setadminadd://设置管理员
                AddAdmin addAdmin = new AddAdmin();
                addAdmin.setUserid(info);
                onAddAdmin(addAdmin);
                break;
            case setadmindel://取消管理员
                DelAdmin delAdmin = new DelAdmin();
                delAdmin.setUserid(info);
                onDelAdmin(delAdmin);
                break;
        }
    }

    public void sendAnn() {
        LogDebug.d(TAG, "sendAnn:0-->");
    }

    public void giftAnnounce(String r) {
        LogDebug.d(TAG, "giftAnnounce:1-->r-->" + r);
    }

    /**
     * Prefixes are tested in order SGG, SFM, END, SYS, and a string matching none is ignored.
     * String.split drops trailing empty strings, so empty trailing fields shorten the array and
     * can fail the length checks.
     */
    public void sendGiftResult(String r) {
        LogDebug.d(TAG, "sendGiftResult:1-->r-->" + r);
        if (r.indexOf(SGG) == 0) {
            String[] s = r.split(",\\|");
            if (s.length < 15) {
                return;
            }
            // Field 3 is "toid-…" and field 5 is "fromid-level". For example, "88-3" in field 5
            // gives fromid 88 and level 3. Fields 0, 7 and 10–12 are not read.
            String[] toida = s[3].split("-");
            String[] fromida = s[5].split("-");
            if (toida.length < 1 || fromida.length < 2) {
                return;
            }
            SGGInfo getGift = new SGGInfo();
            getGift.setGiftimg(s[1]);
            getGift.setGiftcount(s[2]);
            getGift.setToid(toida[0]);
            getGift.setToname(s[4]);
            getGift.setFromid(fromida[0]);
            getGift.setFromlevel(fromida[1]);
            getGift.setFromname(s[6]);
            getGift.setGiftid(s[8]);
            getGift.setGiftflash(s[9]);
            getGift.setFromyue(s[13]);
            getGift.setToyue(s[14]);
            onGetGift(getGift);
        } else if (r.indexOf(SFM) == 0) {
            String[] s = r.split(",\\|");
            if (s.length < 7) {
                return;
            }
            SFMInfo sfmInfo = new SFMInfo();
            // replace removes every "SFM" in the field, not only the prefix: "SFM1234" gives
            // "1234". Field 2 is not read, and only the message text goes through decode.
            sfmInfo.setRoomnumber(s[0].replace(SFM, ""));
            sfmInfo.setMsg(decode(s[1]));
            sfmInfo.setFromid(s[3]);
            sfmInfo.setFromname(s[4]);
            sfmInfo.setFromyue(s[5]);
            sfmInfo.setToyue(s[6]);
            onGetFlyMsg(sfmInfo);
        } else if (r.indexOf(END) == 0) {
            // Any string starting with END forces close, with no further parsing.
            onForceClose();
        } else if (r.indexOf(SYS) == 0) {
            String[] s = r.split(",\\|");
            if (s.length < 2) {
                return;
            }
            SYSInfo sysInfo = new SYSInfo();
            sysInfo.setMsg(s[1]);
            onGetSysMsg(sysInfo);
        }
    }

    /**
     * Same field layout as SFM, except the message is not passed through decode and fields 2/3 are
     * name then id. Field 4 is not read.
     */
    public void announce(String r) {
        LogDebug.d(TAG, "announce:1-->r-->" + r);
        if (r.indexOf(SAN) == 0) {
            String[] s = r.split(",\\|");
            if (s.length < 7) {
                return;
            }
            SANInfo sanInfo = new SANInfo();
            sanInfo.setRoomnumber(s[0].replace(SAN, ""));
            sanInfo.setMsg(s[1]);
            sanInfo.setFromname(s[2]);
            sanInfo.setFromid(s[3]);
            sanInfo.setFromyue(s[5]);
            sanInfo.setToyue(s[6]);
            onGetServiceMsg(sanInfo);
        }
    }

    public void infoAlert(String alertContent) {
        LogDebug.d(TAG, "infoAlert:1-->alertContent-->" + alertContent);
    }

    public void kickbackResult(String cmd) {
        LogDebug.d(TAG, "kickbackResult:1-->cmd-->" + cmd);
        if (cmd.indexOf(SKK) == 0) {
            String[] arr = cmd.split(",\\|");
            if (arr.length < 4) {
                return;
            }
            SKKInfo skkInfo = new SKKInfo();
            // substring(3) strips only the three-character tag, so "SKK77,|5,|u,|2" gives room 77,
            // user 5, name u and level 2.
            skkInfo.setRoomnumber(arr[0].substring(3));
            skkInfo.setUserid(arr[1]);
            skkInfo.setName(arr[2]);
            skkInfo.setLevel(arr[3]);
            onSomeOneDianZan(skkInfo);
        }
    }

    /**
     * Reports the failure through onDianZanFailure; the cmd text is only logged.
     */
    public void sendKickbackFail(String cmd) {
        LogDebug.d(TAG, "sendKickbackFail:1-->cmd-->" + cmd);
        onDianZanFailure();
    }

    public void getMessage(String from, String to, String content, Object fontObj) {
        LogDebug.d(TAG, "getMessage:4-->from-->" + from);
        LogDebug.d(TAG, "getMessage:4-->to-->" + to);
        LogDebug.d(TAG, "getMessage:4-->content-->" + content);
        LogDebug.d(TAG, "getMessage:4-->fontObj-->" + fontObj);

        // from is "id-name-level". A name containing '-' shifts the fields: "7-Al-Bo-3" gives name
        // "Al" and level "Bo". Fewer than three parts drops the message.
        String[] fromArr = from.split("-");
        String[] toArr = to.split("-");
        if (fromArr.length < 3) {
            return;
        }
        PublicMsg publicMsg = new PublicMsg();
        publicMsg.setContent(decode(content));
        publicMsg.setFromid(fromArr[0]);
        publicMsg.setFromname(fromArr[1]);
        publicMsg.setFromlevel(fromArr[2]);
        onGetPublicMessage(publicMsg);
    }

    public void getPrivateMessage(String from, String content, Object fontObj) {
        LogDebug.d(TAG, "getPrivateMessage:3->from-->" + from);
        LogDebug.d(TAG, "getPrivateMessage:3->content-->" + content);
        LogDebug.d(TAG, "getPrivateMessage:3->fontObj-->" + fontObj);

        // from is used whole as the sender id, without splitting.
        PrivateMsg privateMsg = new PrivateMsg();
        privateMsg.setFromid(from);
        privateMsg.setContent(decode(content));
        onGetPrivateMessage(privateMsg);
    }

    public void kickOut() {
        LogDebug.d(TAG, "kickOut:0->");
    }

    public void blockIP() {
        LogDebug.d(TAG, "blockIP:0->");
    }

    public void switchChat() {
        LogDebug.d(TAG, "switchChat:0->");
    }

    /**
     * Called from the connection listener for every net status event. This version only reads the
     * code entry, so a subclass overrides it to react to connection changes.
     */
    public void onConnectStatusChanged(INetConnection netConnection, Map<String, Object> map) {
        Object code = map.get("code");

    }

    /**
     * The hooks from here on have empty bodies; the parsing methods above call them, and a
     * subclass overrides the ones it needs.
     */
    public void onSomeOneDianZan(SKKInfo skkInfo) {
    }

    public void onDianZanFailure() {
    }

    public void onSomeOneConnected(WelcomInfo welcomInfo) {
    }

    public void onSomeOneDisConnected(ByeInfo byeInfo) {
    }

    public void onViewerCountChanged(String count) {
    }

    public void onCutOff(UAAInfo info) {
    }

    public void onVideoRestart() {
    }

    public void onVideoPause() {
    }

    public void onGetRedPack(HBFInfo hbfInfo) {
    }

    public void onGetServiceRedPack(HBFInfo hbfInfo) {
    }

    public void onTakeRedPackResult(HBQInfo hbqInfo) {
    }

    public void onGetGift(SGGInfo giftinfo) {
    }

    public void onGetSysMsg(SYSInfo sysInfo) {
    }

    public void onForceClose() {
    }

    /**
     * Unlike the other hooks, this one shows the fly message on screen through mHandler. An
     * override that does not call super loses the bubble.
     */
    public void onGetFlyMsg(SFMInfo sfmInfo) {
        Message message = new Message();
        message.what = 0;
        message.obj = sfmInfo;
        mHandler.sendMessage(message);
    }

    public void onGetServiceMsg(SANInfo sanInfo) {
    }

    public void onGetPublicMessage(PublicMsg publicMsg) {
    }

    public void onGetPrivateMessage(PrivateMsg privateMsg) {
    }

    public void onLianMaiRequest(LianMaiRequestInfo info) {
    }

    public void onSomeOneShangMai(ShangMaiInfo info) {
    }

    public void onSomeOneXiaMai(XiaMaiInfo info) {
    }

    public void onAgreeLianMaiSuccess() {
    }

    public void onAddAdmin(AddAdmin admin) {
    }

    public void onDelAdmin(DelAdmin delAdmin) {
    }

    /**
     * Sends to the "ALL" target; nothing is sent before connectToService.
     */
    public void sendMessage(String content) {//发公聊
        if (mUltraNetConnection != null) {
            String s = escape(content);
            mUltraNetConnection.call("sendMessage", null, "ALL", s);
        }
    }

    public void sendPrivateMessage(String userid, String content) {//发私信
        if (mUltraNetConnection != null) {
            String s = escape(content);
            mUltraNetConnection.call("sendPrivateMessage", null, userid, s);
        }
    }

    public void switchChat(String roomnumber, String userid) {//切换聊天
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("switchChat", null, roomnumber, userid);
        }
    }

    public void kickOut(String roomnumber, String userid) {//踢人
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("kickOut", null, roomnumber, userid);
        }
    }

    /**
     * Both red-packet actions use the remote "hongbao" with a sub-op first ("fa" to send, "qiang"
     * to take). takePacket pads with three empty strings so both send the same five arguments
     * after the sub-op.
     */
    public void sendPacket(String roomnumber, String total, String num, String type, String word) {//发红包
        if (mUltraNetConnection != null) {
            String s = escape(word);
            mUltraNetConnection.call("hongbao", null, "fa", roomnumber, total, num, type, s);
        }
    }

    public void takePacket(String roomnumber, String id) {//抢红包
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("hongbao", null, "qiang", roomnumber, id, "", "", "");
        }
    }

    public void sendGift(String giftId, int count, String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {//礼物
        if (mUltraNetConnection != null) {
            String s = escape(giftWord);
            // The remote argument order differs from the parameter order: giftId, count, word,
            // toId, roomnumber, showid, toName, fromId, fromname, then a fixed 0.
            mUltraNetConnection.call("sendGift", null, giftId, count, s, toId, roomnumber, showid, toName, fromId, fromname, 0);
        }
    }

    public void sendFlyMsg(String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {//飞屏
        // Reuses sendGift with a fixed gift id and a count of 1; sendServiceMsg below does the
        // same with its own id.
        sendGift("3", 1, toId, toName, fromId, fromname, giftWord, showid, roomnumber);
    }

    public void sendServiceMsg(String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {//发服务消息
        sendGift("65", 1, toId, toName, fromId, fromname, giftWord, showid, roomnumber);
    }

    public void applyLianMai(String roomnumber, String usernumber, String userid) {//申请连麦
        if (mUltraNetConnection != null) {
            // All mic-link actions call "micOpt" with the sub-op first. Agree and dissent share
            // "lianmai_info" and differ only in the last argument.
            mUltraNetConnection.call("micOpt", null, "lianmai_apply", roomnumber, usernumber, userid);
        }
    }

    public void agreeLianMai(String roomnumber, String usernumber) {//同意连麦
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_info", roomnumber, usernumber, "agree");
        }
    }

    public void dissentLianMai(String roomnumber, String usernumber) {//拒绝连麦
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_info", roomnumber, usernumber, "dissent");
        }
    }

    public void startLianMai(String roomnumber) {//开始连麦
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_ann", roomnumber, "", "");
        }
    }

    public void finishLianMai() {//结束连麦
        if (mUltraNetConnection != null) {
            // Ends the link with no room, user or number, only empty strings.
            mUltraNetConnection.call("micOpt", null, "lianmai_end", "", "", "");
        }
    }

    public void focusRoomer() {//关注主播
        if (mUltraNetConnection != null) {
            // Sends the "add_fav" action with four empty arguments.
            mUltraNetConnection.call("clientAction", null, "add_fav", "", "", "", "");
        }
    }

    public void dianZan(String toid, String roomnumber) {//点赞
        if (mUltraNetConnection != null) {
            // Sends the like; the outcome comes back through kickbackResult or sendKickbackFail.
            mUltraNetConnection.call("sendKickback", null, toid, roomnumber);
        }
    }

    public void toggleAdmin(String roomnumber, String userid) {//切换管理员
        if (mUltraNetConnection != null) {
            // The same word "setadmin" is both the remote method and its first argument.
            mUltraNetConnection.call("setadmin", null, "setadmin", roomnumber, userid);
        }
    }
}
