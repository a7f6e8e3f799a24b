/*
 * Keeps one WebSocket connection to a live room's chat server for an activity built on
 * Cocos2dxActivity, turning server frames into typed callbacks and user actions into outgoing
 * frames. setRoomAddress must run before connectToService. Once the socket opens, a join frame
 * goes out. Each incoming JSON frame is then routed by its action2 value to a handler that splits
 * the delimited payload into an entity object and calls a protected hook, which is empty here for
 * subclasses to override. Every outgoing action checks that the shared client exists and is open,
 * builds a JSON object keyed by action2 and sends it; otherwise it does nothing. onDestroy closes
 * the connection through disconnectFromService.
 */
package com.bratetix.live;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只连接webservice<br>
 * 不做视频播放相关操作
 */
public abstract class BaseConnectActivity extends Cocos2dxActivity {
    /**
     * Log tag passed to every LogDebug call in this class.
     */
    private static final String TAG = "BaseConnectActivity";
    //强制结束直播
    private static final String END = "END";
    //    幸运红包信息
    private static final String HBF = "HBF";
    //    领取幸运红包结果
    private static final String HBQ = "HBQ";
    /**
     * Prefix that announce looks for at the start of its payload; the same letters are stripped
     * from the first field to leave the room number.
     */
    private static final String SAN = "SAN";
    //     广播飞天消息
    private static final String SFM = "SFM";
    /**
     * Prefix that sendGiftResult tests first; a payload starting with it is parsed as a gift
     * record.
     */
    private static final String SGG = "SGG";
    /**
     * Prefix checked by kickbackResult; its length of three is what substring(3) removes from the
     * first field.
     */
    private static final String SKK = "SKK";
    /**
     * Prefix tested last in sendGiftResult, after SGG, SFM and END.
     */
    private static final String SYS = "SYS";
    //     踢下线
    private static final String UAA = "UAA";
    private static final String UPU = "UPU";
    //     开始播放
    private static final String VIDEO_START = "video_start";
    //     暂停播放
    private static final String VIDEO_STOP = "video_stop";
    /**
     * These five names are case labels in userInfoUpdate, and a String switch accepts them because
     * static final string literals are compile-time constants.
     */
    private static final String lianmai_message = "lianmai_message";
    private static final String lianmai_success = "lianmai_success";
    private static final String lianmai_user = "lianmai_user";
    private static final String setadminadd = "setadminadd";
    private static final String setadmindel = "setadmindel";

    /**
     * Replaced by each connectToService call whose URI parses, and never set back to null. After a
     * close it still points at the closed client, so the isOpen call on it is what every sender
     * and isConnectedToRoom rely on. Null until the first successful parse.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * Must hold a valid URI before connectToService runs; a malformed one is logged there, and no
     * new client is made.
     */
    private String mRoomAddress;

    /**
     * 聊天内容中的emoji表情
     *
     * @param codePoint
     * @return
     */
    private boolean isEmojiCharacter(int codePoint) {
        // True for the listed BMP ranges, for either UTF-16 surrogate half (0xD800 to 0xDFFF), so
        // a lone char taken from a pair matches, and for any code point at or above 0x10000.
        // Example: 0x2764 lies in 0x2600 to 0x27BF and returns true; 0x41 matches no range and
        // returns false.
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
                || (codePoint >= 0xD800 && codePoint <= 0xDBFF)
                || (codePoint >= 0xDC00 && codePoint <= 0xDFFF)
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint >= 0x10000;
    }

    /**
     * Identity mapping applied to outgoing chat text, red packet words and gift words before they
     * go into JSON; overriding it changes every one of those sends at once.
     */
    public String escape(String src) {
        return src;
    }

    // 获取指定字符串中的字符串
    public List<String> matchString(String string, String regx) {
        // Collects capture group 1 of each successive match, in order, so regx must contain at
        // least one capturing group or group(1) throws IndexOutOfBoundsException. Example: string
        // "a[1]b[22]" with regx "\\[(\\d+)\\]" gives ["1", "22"]; no match gives an empty list.
        // The pattern is compiled again on every call.
        List<String> ls = new ArrayList<>();
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            ls.add(matcher.group(1));
        }
        return ls;
    }

    /**
     * Identity mapping applied to incoming text on the SFM, public and private message paths, but
     * not to SYS or SAN text.
     */
    public String decode(String src) {
        return src;
    }

    public void setRoomAddress(String roomaddress) {
        this.mRoomAddress = roomaddress;
    }

    /**
     * Builds a fresh client on each call and starts it. connect returns at once, and the handshake
     * and all socket callbacks run on the library's own thread, so onOpen, onMessage and every
     * hook reached from them run there rather than on the Android main thread. The five arguments
     * are captured for the join frame sent in onOpen.
     */
    public void connectToService(final String roomnumber, final String nick, final String token, final String usernumber, final String userid) {

        try {
            LogDebug.d(TAG, mRoomAddress);
            URI uri = new URI(mRoomAddress);
            // Draft_17 selects the hybi-17 handshake, the one RFC 6455 standardised, in
            // Java-WebSocket.
            mWebSocketClient = new WebSocketClient(uri, new Draft_17()) {

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    LogDebug.d(TAG, "onOpen");
                    // Join frame: action2 "into" with room number, nickname, token, user number
                    // and user id, plus botinfo and chatuserinfo as empty strings.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action2", "into");
                        jsonObject.put("roomnumber", roomnumber);
                        jsonObject.put("nickname", nick);
                        jsonObject.put("token", token);
                        jsonObject.put("usernumber", usernumber);
                        jsonObject.put("userid", userid);
                        jsonObject.put("botinfo", "");
                        jsonObject.put("chatuserinfo", "");
                        // Sends through the field, which refers to this client unless
                        // connectToService has been called again since.
                        mWebSocketClient.send(jsonObject.toString());
                    } catch (JSONException e) {
                        LogDebug.e(e);
                    }
                }

                // Routes each text frame by its action2 field. optString returns an empty string
                // for a missing key, so a frame without action2 matches no branch and is dropped,
                // and any missing payload field reaches its handler as "" rather than null.
                @Override
                public void onMessage(String message) {
                    LogDebug.d(TAG, "onMessage--->" + message);
                    try {
                        // Text that is not a JSON object makes this constructor throw
                        // JSONException, which the catch below logs before dropping the frame.
                        JSONObject jsonObject = new JSONObject(message);
                        String action2 = jsonObject.optString("action2");
                        // Branches are exclusive and compared by exact, case-sensitive equality;
                        // an action2 value not listed falls through with no effect.
                        if ("infoAlert".equals(action2)) {//弹框显示
                            infoAlert(jsonObject.optString("msg"));
                        } else if ("userInfoUpdate".equals(action2)) {
                            userInfoUpdate(jsonObject.optString("action"), jsonObject.optString("data"));
                        } else if ("alluserInfoUpdate".equals(action2)) {
                            // Same handler as userInfoUpdate, but this frame carries its payload
                            // under msg instead of data.
                            userInfoUpdate(jsonObject.optString("action"), jsonObject.optString("msg"));
                        } else if ("sendGiftResult".equals(action2)) {//发送礼物返回结果
                            sendGiftResult(jsonObject.optString("r"));
                        } else if ("welcome".equals(action2)) {
                            welcome(jsonObject.optString("nickname"), jsonObject.optString("data"), jsonObject.optString("totalpeople"));
                        } else if ("sendGiftFail".equals(action2)) {
                            sendGiftFail(jsonObject.optString("msg"));
                        } else if ("kickOut".equals(action2)) {
                            kickOut();
                        } else if ("getPrivateMessage".equals(action2)) {
                            getPrivateMessage(jsonObject.optString("chatuserinfo"), jsonObject.optString("msg"), jsonObject.optString("font"));
                        } else if ("sendKickbackFail".equals(action2)) {
                            sendKickbackFail(jsonObject.optString("r"));
                        } else if ("blockIP".equals(action2)) {
                            blockIP();
                        } else if ("switchChat".equals(action2)) {
                            switchChat();
                        } else if ("bye".equals(action2)) {
                            bye(jsonObject.optString("userid"), jsonObject.optString("usernumber"), jsonObject.optString("totalpeople"));
                        } else if ("someoneSitdown".equals(action2)) {
                            // 不处理
                        } else if ("getMessage".equals(action2)) {
                            // The sender descriptor arrives in chatuserinfo and is parsed as
                            // "id-name-level" by getMessage.
                            getMessage(jsonObject.optString("chatuserinfo"), jsonObject.optString("to"), jsonObject.optString("msg"), jsonObject.optString("font"));
                        } else if ("kickbackResult".equals(action2)) {
                            kickbackResult(jsonObject.optString("r"));
                        } else if ("giftAnnounce".equals(action2)) {
                            giftAnnounce(jsonObject.optString("msg"));
                        } else if ("announce".equals(action2)) {
                            announce(jsonObject.optString("msg"));

                        }
                    } catch (JSONException e) {
                        LogDebug.e(e);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Only logs; no reconnect happens and the field keeps the closed client, so
                    // every sender's isOpen check now fails.
                    LogDebug.d(TAG, "onClose--->" + reason + "|" + reason);
                }

                @Override
                public void onError(Exception ex) {
                    // Only logs; the exception goes no further.
                    LogDebug.d(TAG, "onError");
                }
            };
            // Non-blocking; a failed connection is reported through onError and onClose rather
            // than thrown here.
            mWebSocketClient.connect();
        } catch (URISyntaxException e) {
            LogDebug.e(e);
        }
    }

    /**
     * The field is not cleared, so a later isConnectedToRoom or sender call sees a closed client
     * instead of null; any exception from close is logged and swallowed.
     */
    public void disconnectFromService() {

        // The latest client is closed whether it is open or still connecting, so a pending
        // handshake cannot open later.
        if (mWebSocketClient != null) {
            try {
                mWebSocketClient.close();
            } catch (Exception e) {
                LogDebug.e(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes the socket before the superclass tears the activity down.
        disconnectFromService();
        super.onDestroy();
    }

    protected boolean isConnectedToRoom() {
        // False before any connect and while the client is connecting, closing or closed.
        return mWebSocketClient != null ? mWebSocketClient.isOpen() : false;
    }

    /**
     * * 有人进来<br>
     * 处理信息
     *
     * @param name   昵称
     * @param result 进入者信息json
     * @param online 在线人数
     */
    public void welcome(String name, String result, String online) {
        // Handles a welcome frame: the newcomer's JSON goes through the two-argument overload
        // first, then the online count is passed on as the unparsed string, "" if the frame lacked
        // it.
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
        try {
            // Parses the data JSON into WelcomInfo. Any exception, including malformed JSON, is
            // logged and the hook is skipped. An empty string makes Gson return null, which is
            // passed to onSomeOneConnected as is.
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
     * * 有人退出<br>
     * 处理信息
     *
     * @param userid     用户id
     * @param usernumber 用户编号
     * @param online     在线人数
     */
    public void bye(String userid, String usernumber, String online) {
        // Reports the departure before the new count, in that order.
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
        // No parsing: userid and usernumber go into ByeInfo exactly as received.
        ByeInfo byeInfo = new ByeInfo();
        byeInfo.setUserid(userid);
        byeInfo.setUsernumber(usernumber);
        onSomeOneDisConnected(byeInfo);
    }

    /**
     * Called with the frame's msg field. Only the exact value "1" shows a toast; any other value
     * is only logged.
     */
    public void sendGiftFail(String r) {
        LogDebug.d(TAG, "sendGiftFail:1-->r-->" + r);
        //余额不足
        if (r.equals("1")) {
            this.showToastShort("余额不足");
        }
    }

    public void userInfoUpdate(String cmd, String info) {
        LogDebug.d(TAG, "userInfoUpdate:2-->cmd-->" + cmd);
        LogDebug.d(TAG, "userInfoUpdate:2-->info-->" + info);
        // Dispatches on the command string; a command matching no case does nothing. Each case
        // expects the payload shape described at it.
        switch (cmd) {
            case UAA://被踢下线
                // Payload is "userid-nickname" split on "-". Exactly two parts are required:
                // "123-Tom" gives userid 123 and nickname Tom, while a nickname containing "-"
                // yields more parts and the update is ignored.
                String[] uaas = info.split("-");
                if (!CommonUtil.isEmpty(uaas) && uaas.length == 2) {
                    UAAInfo cutoff = new UAAInfo();
                    cutoff.setUserid(uaas[0]);
                    cutoff.setNickname(uaas[1]);
                    onCutOff(cutoff);
                }
                break;
            case VIDEO_START:
                onVideoRestart();
                break;
            case VIDEO_STOP:
                onVideoPause();
                break;
            case HBF://得到红包
                try {
                    // Payload is a time, the separator ",|", then JSON. Example: "12:30,|{...}"
                    // gives index 5, time "12:30" and JSON starting at offset 7. Without the
                    // separator indexOf returns -1 and substring throws
                    // StringIndexOutOfBoundsException, which the JSONException catch below does
                    // not cover.
                    int index = info.indexOf(",|");
                    String time = info.substring(0, index);
                    String jsoninfo = info.substring(index + 2, info.length());
                    JSONObject hbfs = new JSONObject(jsoninfo);
                    int code = hbfs.optInt("code");
                    // Only code 200 produces a callback; any other code, or a missing one read by
                    // optInt as 0, drops the update.
                    if (code == 200) {
                        String ann = hbfs.optString("ann");
                        String fromyue = hbfs.optString("balance");
                        String uuid = hbfs.optString("uuid");
                        String isbroadcast = hbfs.optString("isbroadcast");
                        String roomnumber = hbfs.optString("roomnumber");
                        // The ann field is itself ",|"-separated, and split takes a regex, hence
                        // the escaped pipe. Parts 0, 2 and 3 become sender name, sender id and
                        // word, and part 1 is not read. Fewer than four parts throws
                        // ArrayIndexOutOfBoundsException.
                        String[] anns = ann.split(",\\|");
                        HBFInfo hbfInfo = new HBFInfo();
                        hbfInfo.setTime(time);
                        hbfInfo.setFromname(anns[0]);
                        hbfInfo.setFromid(anns[2]);
                        hbfInfo.setWord(anns[3]);
                        hbfInfo.setUuid(uuid);
                        hbfInfo.setFromyue(fromyue);
                        hbfInfo.setRoomnumber(roomnumber);
                        // Exactly "0" routes to onGetRedPack; any other value, including a missing
                        // field read as "", routes to onGetServiceRedPack.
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
            case HBQ://领取红包结果
                // Three ",|" fields, where index 1 feeds setGet and index 2 feeds setUserid, not
                // in setter order. Fewer than three fields throws ArrayIndexOutOfBoundsException.
                String[] hbqs = info.split(",\\|");
                HBQInfo hbqInfo = new HBQInfo();
                hbqInfo.setUsername(hbqs[0]);
                hbqInfo.setUserid(hbqs[2]);
                hbqInfo.setGet(hbqs[1]);
                onTakeRedPackResult(hbqInfo);
                break;
            case lianmai_message:
                // Three ",|" fields in order: userid, usernumber, nickname.
                String[] lianmai = info.split(",\\|");
                LianMaiRequestInfo lianmairequest = new LianMaiRequestInfo();
                lianmairequest.setUserid(lianmai[0]);
                lianmairequest.setUsernumber(lianmai[1]);
                lianmairequest.setNickname(lianmai[2]);
                onLianMaiRequest(lianmairequest);
                break;
            case lianmai_user:
                // An empty payload calls onSomeOneXiaMai with an empty XiaMaiInfo; otherwise the
                // first two ",|" fields, usernumber and video URL, go to onSomeOneShangMai.
                if (CommonUtil.isEmpty(info)) {
                    XiaMaiInfo xiaMaiInfo = new XiaMaiInfo();
                    onSomeOneXiaMai(xiaMaiInfo);
                } else {
                    String[] lianmaiuser = info.split(",\\|");
                    ShangMaiInfo shangMaiInfo = new ShangMaiInfo();
                    shangMaiInfo.setUsernumber(lianmaiuser[0]);
                    shangMaiInfo.setVideourl(lianmaiuser[1]);
                    onSomeOneShangMai(shangMaiInfo);
                }
                break;
            case lianmai_success:
                onAgreeLianMaiSuccess();
                break;
            case setadminadd:
                AddAdmin addAdmin = new AddAdmin();
                // The whole payload is taken as the user id; setadmindel below does the same.
                addAdmin.setUserid(info);
                onAddAdmin(addAdmin);
                break;
            case setadmindel:
                DelAdmin delAdmin = new DelAdmin();
                delAdmin.setUserid(info);
                onDelAdmin(delAdmin);
                break;

        }
    }

    /**
     * Only logs; nothing is sent.
     */
    public void sendAnn() {
        LogDebug.d(TAG, "sendAnn:0-->");
    }

    /**
     * Only logs; a giftAnnounce frame leads to no hook.
     */
    public void giftAnnounce(String r) {
        LogDebug.d(TAG, "giftAnnounce:1-->r-->" + r);
    }

    public void sendGiftResult(String r) {
        LogDebug.d(TAG, "sendGiftResult:1-->r-->" + r);
        // indexOf(...) == 0 is a prefix test. Prefixes are tried in the order SGG, SFM, END, SYS,
        // and the first match wins; a payload starting with none of them is only logged.
        if (r.indexOf(SGG) == 0) {
            //发送礼物结果
            String[] s = r.split(",\\|");
            // Needs at least 15 ",|" fields. Fields 3 and 5 are "-"-joined pairs: only the id is
            // kept from 3, while 5 gives both id and level. Example: s[5] "88-5" gives fromid 88
            // and fromlevel 5. Fields 0, 7, 10, 11 and 12 are not read.
            SGGInfo getGift = new SGGInfo();
            getGift.setGiftimg(s[1]);
            getGift.setGiftcount(s[2]);
            getGift.setToid(s[3].split("-")[0]);
            getGift.setToname(s[4]);
            String[] fromida = s[5].split("-");
            getGift.setFromid(fromida[0]);
            getGift.setFromlevel(fromida[1]);
            getGift.setFromname(s[6]);
            getGift.setGiftid(s[8]);
            getGift.setGiftflash(s[9]);
            getGift.setFromyue(s[13]);
            getGift.setToyue(s[14]);
            onGetGift(getGift);
        } else if (r.indexOf(SFM) == 0) {
            //收到信息
            String[] s = r.split(",\\|");
            SFMInfo sfmInfo = new SFMInfo();
            // s[0] is "SFM" followed by the room number, and replace removes every "SFM"
            // occurrence, so "SFM1001" gives "1001". Field 2 is not read.
            sfmInfo.setRoomnumber(s[0].replace("SFM", ""));
            sfmInfo.setMsg(decode(s[1]));
            sfmInfo.setFromid(s[3]);
            sfmInfo.setFromname(s[4]);
            sfmInfo.setFromyue(s[5]);
            sfmInfo.setToyue(s[6]);
            onGetFlyMsg(sfmInfo);
        } else if (r.indexOf(END) == 0) {
            // No payload is parsed; the prefix alone triggers the hook.
            onForceClose();
        } else if (r.indexOf(SYS) == 0) {
            String[] s = r.split(",\\|");
            SYSInfo SYSInfo = new SYSInfo();
            // Takes the second field as is, without decode.
            SYSInfo.setMsg(s[1]);
            onGetSysMsg(SYSInfo);
        }
    }

    public void announce(String r) {
        LogDebug.d(TAG, "announce:1-->r-->" + r);
        if (r.indexOf(SAN) == 0) {
            //收到信息
            String[] s = r.split(",\\|");
            // Same prefix test as sendGiftResult. Sender name and id sit at fields 2 and 3, the
            // reverse of the SFM order; field 4 is not read and the message is not passed through
            // decode.
            SANInfo sanInfo = new SANInfo();
            sanInfo.setRoomnumber(s[0].replace("SAN", ""));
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
        // Shows the server's text as a short toast.
        showToastShort(alertContent);
    }

    public void kickbackResult(String cmd) {
        LogDebug.d(TAG, "kickbackResult:1-->cmd-->" + cmd);
        if (cmd.indexOf(SKK) == 0) {
            // Example: "SKK1001,|42,|Tom,|7" gives room 1001 from substring(3), userid 42, name
            // Tom and level 7. Fewer than four fields throws ArrayIndexOutOfBoundsException; a
            // payload not starting with SKK is only logged.
            String[] arr = cmd.split(",\\|");
            SKKInfo skkInfo = new SKKInfo();
            skkInfo.setRoomnumber(arr[0].substring(3));
            skkInfo.setUserid(arr[1]);
            skkInfo.setName(arr[2]);
            skkInfo.setLevel(arr[3]);
            onSomeOneDianZan(skkInfo);
        }
    }

    public void sendKickbackFail(String cmd) {
        LogDebug.d(TAG, "sendKickbackFail:1-->cmd-->" + cmd);
        // The payload is logged but not passed to the hook.
        onDianZanFailure();
    }


    public void getMessage(String from, String to, String content, Object fontObj) {
        LogDebug.d(TAG, "getMessage:4-->from-->" + from);
        LogDebug.d(TAG, "getMessage:4-->to-->" + to);
        LogDebug.d(TAG, "getMessage:4-->content-->" + content);
        LogDebug.d(TAG, "getMessage:4-->fontObj-->" + fontObj);
        // The sender is "id-name-level": "42-Tom-7" gives fromid 42, fromname Tom and fromlevel 7,
        // and a name containing "-" shifts the level. The recipient and font are not placed in
        // PublicMsg.
        String[] fromArr = from.split("-");
        String[] toArr = to.split("-");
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
        PrivateMsg privateMsg = new PrivateMsg();
        // The whole sender string becomes fromid, with no splitting, unlike getMessage.
        privateMsg.setFromid(from);
        privateMsg.setContent(decode(content));
        onGetPrivateMessage(privateMsg);
    }

    /**
     * Incoming kickOut frame: only logs. The overloads taking ids send a kickOut frame instead.
     */
    public void kickOut() {
        LogDebug.d(TAG, "kickOut:0->");
    }

    public void blockIP() {
        LogDebug.d(TAG, "blockIP:0->");
    }

    /**
     * Incoming switchChat frame: only logs. The overloads taking ids send one.
     */
    public void switchChat() {
        LogDebug.d(TAG, "switchChat:0->");

    }

    protected void onConnectStatusChanged(INetConnection ncon, Map<String, Object> matadata) {
        matadata.get("code");
    }

    /**
     * Called by kickbackResult for each SKK payload.
     */
    protected void onSomeOneDianZan(SKKInfo skkInfo) {
    }

    /**
     * Called by sendKickbackFail for every such frame, whatever its payload.
     */
    protected void onDianZanFailure() {
    }

    /**
     * * 有人进来
     *
     * @param welcomInfo
     */
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {
    }

    /**
     * 有人退出
     */
    protected void onSomeOneDisConnected(ByeInfo byeInfo) {
    }

    /**
     * 观众人数变化
     *
     * @param count
     */
    protected void onViewerCountChanged(String count) {
    }

    /**
     * 被强行下线
     */
    protected void onCutOff(UAAInfo uaaInfo) {
    }

    //    开始播放
    protected void onVideoRestart() {
    }

    //    暂停播放
    protected void onVideoPause() {
    }

    /**
     * Called for an HBF update whose isbroadcast is exactly "0".
     */
    protected void onGetRedPack(HBFInfo hbfInfo) {
    }

    /**
     * Called for an HBF update whose isbroadcast is anything other than "0".
     */
    protected void onGetServiceRedPack(HBFInfo hbfInfo) {
    }

    /**
     * 抢红包结果返回
     */
    protected void onTakeRedPackResult(HBQInfo hbqInfo) {
    }

    /**
     * 收到应用程序的礼物信息
     */
    protected void onGetGift(SGGInfo info) {
    }


    /**
     * 收到广播系统信息
     */
    protected void onGetSysMsg(SYSInfo systemInfo) {
    }

    /**
     * 强制结束直播
     */
    protected void onForceClose() {
    }


    /**
     * 收到飞天消息
     */
    protected void onGetFlyMsg(SFMInfo info) {
    }

    /**
     * 收到客服消息
     */
    protected void onGetServiceMsg(SANInfo info) {
    }

    /**
     * 公聊消息
     */
    protected void onGetPublicMessage(PublicMsg publicMsg) {
    }

    /**
     * 私聊消息
     */
    protected void onGetPrivateMessage(PrivateMsg privateMsg) {
    }

    /**
     * 收到连麦请求
     *
     * @param info
     */
    protected void onLianMaiRequest(LianMaiRequestInfo info) {
    }

    /**
     * 收到上麦信息
     *
     * @param info
     */
    protected void onSomeOneShangMai(ShangMaiInfo info) {
    }

    /**
     * 收到下麦信息
     *
     * @param info
     */
    protected void onSomeOneXiaMai(XiaMaiInfo info) {
    }

    /**
     * 同意连麦成功
     */
    protected void onAgreeLianMaiSuccess() {
    }

    /**
     * 添加房管
     *
     * @param info
     */
    protected void onAddAdmin(AddAdmin info) {
    }

    /**
     * 删除房管
     *
     * @param info
     */
    protected void onDelAdmin(DelAdmin info) {
    }

    /**---------------------------web动作-----------------------------*/

    /**
     * 发送公聊消息
     */
    protected void sendMessage(String text) {
        // Every sender follows this gate: if the client is null or not open, the call returns with
        // nothing sent, queued or reported.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            String s = escape(text);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendMessage");
                // Public chat uses the fixed recipient ALL; sendPrivateMessage puts a user id in
                // the same key.
                jsonObject.put("to", "ALL");
                jsonObject.put("msg", s);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 发送私聊消息
     */
    protected void sendPrivateMessage(String userid, String text) {
        // Same frame shape as sendMessage, with action2 sendPrivateMessage and the target user id
        // in to.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            String s = escape(text);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendPrivateMessage");
                jsonObject.put("to", userid);
                jsonObject.put("msg", s);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 切换聊天
     */
    protected void switchChat(String roomnumber, String userid) {
        // The frame carries only action2 and userid, exactly what switchChat(String) sends.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "switchChat");
                jsonObject.put("userid", userid);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 切换聊天
     */
    protected void switchChat(String userid) {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "switchChat");
                jsonObject.put("userid", userid);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 从房间中将某个人踢出去
     *
     * @param roomnumber 房间号
     * @param userid     目标用户ID
     */
    protected void kickOut(String roomnumber, String userid) {
        // The frame carries only action2 and userid, exactly what kickOut(String) sends.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "kickOut");
                jsonObject.put("userid", userid);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 从房间中将某个人踢出去
     *
     * @param singleID  目标用户ID
     */
    protected void kickOut(String singleID) {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "kickOut");
                jsonObject.put("userid", singleID);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * Sends clientAction with the same video_stop value that userInfoUpdate maps to onVideoPause
     * when it arrives.
     */
    protected void pausePlay() {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "clientAction");
                jsonObject.put("action", "video_stop");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * Counterpart of pausePlay with video_start, the value userInfoUpdate maps to onVideoRestart.
     */
    protected void restartPlay() {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "clientAction");
                jsonObject.put("action", "video_start");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * hongbao with action fa; par1 to par4 carry point, count, type and the escaped word, in that
     * order.
     */
    protected void sendPacket(String point, String count, String type, String word) {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            String s = escape(word);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "hongbao");
                jsonObject.put("action", "fa");
                jsonObject.put("par1", point);
                jsonObject.put("par2", count);
                jsonObject.put("par3", type);
                jsonObject.put("par4", s);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * Builds the same frame as the four-argument overload, with total in par1 and num in par2; no
     * room field is added.
     */
    protected void sendPacket(String roomnumber, String total, String num, String type, String word) {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            String s = escape(word);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "hongbao");
                jsonObject.put("action", "fa");
                jsonObject.put("par1", total);
                jsonObject.put("par2", num);
                jsonObject.put("par3", type);
                jsonObject.put("par4", s);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 抢红包
     *
     * @param roomnumber
     * @param id
     */
    protected void takePacket(String roomnumber, String id) {
        // hongbao with action qiang: par1 is the packet id, and par2 to par4 are empty strings,
        // matching the four keys of the fa frame.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "hongbao");
                jsonObject.put("action", "qiang");
                jsonObject.put("par1", id);
                jsonObject.put("par2", "");
                jsonObject.put("par3", "");
                jsonObject.put("par4", "");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 抢红包
     *
     * @param id 红包的id
     */
    protected void takePacket(String id) {
        // Sends exactly the frame of the two-argument takePacket.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "hongbao");
                jsonObject.put("action", "qiang");
                jsonObject.put("par1", id);
                jsonObject.put("par2", "");
                jsonObject.put("par3", "");
                jsonObject.put("par4", "");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 赠送礼物给指定用户
     *
     * @param giftId     礼物id
     * @param count      礼物个数
     * @param toId       要赠与的用户ID
     * @param toName     要赠与的用户昵称
     * @param fromId     赠送者ID
     * @param fromname   赠送者昵称
     * @param giftWord   留言
     * @param showid     直播场次id
     * @param roomnumber 房间号
     */
    protected void sendGift(String giftId, int count, String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {
        // Only the escaped gift word passes through escape. Room number is not among the keys, so
        // this sends the same frame as the eight-argument overload.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            String s = escape(giftWord);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendGift");
                jsonObject.put("giftid", giftId);
                // count is stored as a JSON number while the ids and names stay strings; sofaid is
                // always the number 0.
                jsonObject.put("giftnum", count);
                jsonObject.put("giftwords", s);
                jsonObject.put("touserid", toId);
                jsonObject.put("showid", showid);
                jsonObject.put("tousername", toName);
                jsonObject.put("fromuserid", fromId);
                jsonObject.put("fromusername", fromname);
                jsonObject.put("sofaid", 0);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }

    }

    /**
     * 赠送礼物给指定用户
     *
     * @param giftId   礼物id
     * @param count    礼物个数
     * @param toId     要赠与的用户ID
     * @param toName   要赠与的用户昵称
     * @param fromId   赠送者ID
     * @param fromname 赠送者昵称
     * @param giftWord 留言
     * @param showid   直播场次id
     */
    protected void sendGift(String giftId, int count, String toId, String toName, String fromId, String fromname, String giftWord, String showid) {
        // Same keys and values as the nine-argument sendGift.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            String s = escape(giftWord);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendGift");
                jsonObject.put("giftid", giftId);
                jsonObject.put("giftnum", count);
                jsonObject.put("giftwords", s);
                jsonObject.put("touserid", toId);
                jsonObject.put("showid", showid);
                jsonObject.put("tousername", toName);
                jsonObject.put("fromuserid", fromId);
                jsonObject.put("fromusername", fromname);
                jsonObject.put("sofaid", 0);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 发送飞天消息
     *
     * @param toId       要赠与的用户ID
     * @param toName     要赠与的用户名称
     * @param fromId     发送者ID
     * @param fromname   发送者名称
     * @param giftWord   留言
     * @param showid     直播场次id
     * @param roomnumber 房间号
     */
    protected void sendFlyMsg(String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {
        // Routes through the nine-argument sendGift with gift id "3" and count 1, so the text
        // travels in giftwords of an ordinary sendGift frame.
        sendGift("3", 1, toId, toName, fromId, fromname, giftWord, showid, roomnumber);
    }


    /**
     * 发送客服消息
     *
     * @param toId       要赠与的用户ID
     * @param toName     要赠与的用户名称
     * @param fromId     发送者ID
     * @param fromname   发送者名称
     * @param giftWord   留言
     * @param showid     直播场次id
     * @param roomnumber 房间号
     */
    protected void sendServiceMsg(String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {
        // Same path as sendFlyMsg, with gift id "65" and count 1.
        sendGift("65", 1, toId, toName, fromId, fromname, giftWord, showid, roomnumber);
    }

    /**
     * 申请连麦
     */
    protected void applyLianMai(String roomnumber, String usernumber, String userid) {
        // micOpt with action lianmai_apply and only usernumber as payload, the same frame as
        // applyLianMai(String).
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_apply");
                jsonObject.put("usernumber", usernumber);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 申请连麦
     *
     * @param usernumber 此用户的Seq_Tag编号
     */
    protected void applyLianMai(String usernumber) {
        // Sends exactly the frame of the three-argument applyLianMai.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_apply");
                jsonObject.put("usernumber", usernumber);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 同意连麦
     *
     * @param roomnumber
     * @param usernumber
     */
    protected void agreeLianMai(String roomnumber, String usernumber) {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_info");
                jsonObject.put("usernumber", usernumber);
                // position "agree" here versus "dissent" in dissentLianMai is the only difference
                // between the two lianmai_info frames.
                jsonObject.put("position", "agree");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 同意连麦
     *
     * @param usernumber
     */
    protected void agreeLianMai(String usernumber) {
        // Sends exactly the frame of the two-argument agreeLianMai.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_info");
                jsonObject.put("usernumber", usernumber);
                jsonObject.put("position", "agree");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 不同意连麦
     *
     * @param roomnumber
     * @param usernumber
     */
    protected void dissentLianMai(String roomnumber, String usernumber) {
        // Same lianmai_info frame as agreeLianMai, with position "dissent".
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_info");
                jsonObject.put("usernumber", usernumber);
                jsonObject.put("position", "dissent");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 不同意连麦
     *
     * @param usernumber
     */
    protected void dissentLianMai(String usernumber) {
        // Sends exactly the frame of the two-argument dissentLianMai.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_info");
                jsonObject.put("usernumber", usernumber);
                jsonObject.put("position", "dissent");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 连麦开始.连麦成功
     */
    protected void startLianMai(String roomnumber) {
        // micOpt with action lianmai_ann and no other key, identical to startLianMai().
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_ann");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 连麦开始.连麦成功
     */
    protected void startLianMai() {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_ann");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * micOpt with action lianmai_end; carries no user or room key.
     */
    protected void finishLianMai() {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_end");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 关注主播
     */
    protected void focusRoomer() {
        // Uses the same clientAction frame as pausePlay and restartPlay, with action add_fav.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "clientAction");
                jsonObject.put("action", "add_fav");
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }


    /**
     * 点赞
     */
    protected void dianZan(String toid, String roomnumber) {
        // sendKickback with touserid as its only payload, the same frame as dianZan(String).
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendKickback");
                jsonObject.put("touserid", toid);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 点赞
     */
    protected void dianZan(String toid) {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendKickback");
                jsonObject.put("touserid", toid);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 设置房管
     */
    protected void toggleAdmin(String roomnumber, String currentOptUid) {
        // action2 and action are both "setadmin", and the frame names only the target uid, not
        // whether to add or remove.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "setadmin");
                jsonObject.put("action", "setadmin");
                jsonObject.put("currentOptUid", currentOptUid);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 设置房管
     */
    protected void toggleAdmin(String currentOptUid) {
        // Sends exactly the frame of the two-argument toggleAdmin.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "setadmin");
                jsonObject.put("action", "setadmin");
                jsonObject.put("currentOptUid", currentOptUid);
            } catch (JSONException e) {
                LogDebug.e(e);
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

}
