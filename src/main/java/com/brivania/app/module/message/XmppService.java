/*
 * Keeps an XMPP chat session open for the logged-in user inside a background Android service, and
 * turns what arrives into notifications or stored chat records. connectXmpp builds a connection
 * that requires TLS from the app's user info, connects and logs in on a worker thread, and starts
 * a failed first attempt again after ten seconds through the handler. It also attaches a listener
 * to every chat the remote side opens. Messages from "admin" carry JSON and messages from "pubsub"
 * carry XML that is read by regex; both become notifications. Every other sender's message is
 * saved to the message and conversation tables and announced on EventBus.
 */
package com.brivania.app.module.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.config.DIR;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.chat.ConversationTable;
import com.brivania.app.db.chat.ConversationTableManager;
import com.brivania.app.db.chat.MessageTable;
import com.brivania.app.db.chat.MessageTableManager;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.entity.chat.FileXML;
import com.brivania.app.entity.chat.UserInfoXML;
import com.brivania.app.entity.event.CalculationUnreadEvent;
import com.brivania.app.entity.event.FileReceiveEvent;
import com.brivania.app.module.room.WatchLiveActivity;
import com.brivania.app.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppService extends Service {
    private static final String TAG = "XMPPConnection";

    private ChatManager mChatManager;
    private ReconnectionManager mReconnectionManager;
    private XMPPTCPConnection conn;
    /**
     * Created while the service is being built on the main thread, so the delayed retries posted
     * here run on the main looper. onDestroy clears every pending retry from it.
     */
    private final Handler mHandler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null lets the service be started but never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Connecting begins as soon as the service exists, so the app's user info must already
        // hold the id, token and nickname read below.
        connectXmpp();
    }

    private void connectXmpp() {
        // The user id and token are the login credentials, and the nickname becomes the XMPP
        // resource. Port 5222 is the standard XMPP client port. With SecurityMode.required the
        // connection fails if TLS cannot be negotiated.
        UserInfo userInfo = App.getApp().getUserInfo();
        XMPPTCPConnectionConfiguration config =
                XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(userInfo.getUserid(), userInfo.getToken())
                .setHost(NetConfig.CHAT_SERVER)
                .setServiceName(NetConfig.CHAT_SERVER)
                .setResource(userInfo.getNickName())
                .setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCompressionEnabled(false)
                .build();
        conn = new XMPPTCPConnection(config);
        // Each callback only writes a log line; state changes such as reconnects are handled by
        // Smack's ReconnectionManager, not here.
        conn.addConnectionListener(new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
                LogDebug.d(TAG, "connected");
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                LogDebug.d(TAG, "authenticated");
            }

            @Override
            public void connectionClosed() {
                LogDebug.d(TAG, "connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                LogDebug.d(TAG, "connectionClosedOnError");
            }

            @Override
            public void reconnectionSuccessful() {
                LogDebug.d(TAG, "reconnectionSuccessful");
            }

            @Override
            public void reconnectingIn(int seconds) {
                LogDebug.d(TAG, "reconnectingIn");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                LogDebug.d(TAG, "reconnectionFailed");
            }
        });
        // Connect and login run on a new thread because they do blocking network work, and a
        // service's onCreate runs on the main thread. A failure on the network is tried again
        // later; a login that the server refuses is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    conn.connect();
                    conn.login();
                    // The connection is handed to the App only after login succeeds, so App never
                    // gets one that has not logged in through this path.
                    App.getApp().initXmpp(conn);
                } catch (SmackException e) {
                    LogDebug.e(e);
                    // Passing this same Runnable means the delayed retry repeats both connect and
                    // login, and a retry that fails schedules the next one.
                    retry(this);
                } catch (IOException e) {
                    LogDebug.e(e);
                    retry(this);
                } catch (XMPPException e) {
                    LogDebug.e(e);
                }
            }
        }).start();

        // This runs at once and does not wait for the worker thread. The chat listener is
        // registered on the connection object and takes effect for chats that arrive once login
        // completes.
        mChatManager = ChatManager.getInstanceFor(conn);
        mChatManager.addChatListener(mChatManagerListener);

        mReconnectionManager = ReconnectionManager.getInstanceFor(conn);
        // After a session has been established, Smack handles dropped connections from here on.
        mReconnectionManager.enableAutomaticReconnection();
    }

    /**
     * Automatic reconnection only restores a session that has logged in once, so a first connect
     * or login that failed is started again after a while, until the service is destroyed.
     */
    private void retry(final Runnable connect) {
        // The failed connection is reset before it is used again.
        conn.disconnect();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy sets mReconnectionManager to null, so a retry that still fires after
                // the service ends starts no thread. The delay is 10000 ms, that is ten seconds
                // between attempts.
                if (mReconnectionManager != null) {
                    new Thread(connect).start();
                }
            }
        }, 10000);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every callback and message, which covers all retries scheduled by
        // retry().
        mHandler.removeCallbacksAndMessages(null);
        // Disconnects only when a connection is open; a connection still waiting on its first
        // retry was already disconnected there.
        if (conn != null && conn.isConnected()) {
            conn.disconnect();
        }

        if (mChatManager != null) {
            // Both managers are set to null, which is also the signal that retry() checks.
            mChatManager.removeChatListener(mChatManagerListener);
            mChatManager = null;
        }

        if (mReconnectionManager != null) {
            mReconnectionManager.disableAutomaticReconnection();
            mReconnectionManager = null;
        }

        super.onDestroy();
    }

    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            // Only chats opened by the other side get the message listener; chats this client
            // opens itself are not read here.
            if (!createdLocally) {
                chat.addMessageListener(mChatMessageListener);
            }
        }
    };

    private ChatMessageListener mChatMessageListener = new ChatMessageListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            // The sender id is the part of the JID before "@", e.g. "1024@host/phone" gives
            // "1024". A JID with no "@" is kept whole.
            String userid = message.getFrom().split("@")[0];
            LogDebug.d(TAG, userid);
            // "admin" and "pubsub" are reserved senders whose messages become notifications, and
            // only while push is on; otherwise they are dropped. Messages from any other sender
            // are always stored, whatever the push setting.
            if (userid.equals("admin")) {
                if (App.getApp().getUserInfo().isPushOn())
                    onGetAdminMessage(message);
            } else if (userid.equals("pubsub")) {
                if (App.getApp().getUserInfo().isPushOn())
                    onGetPubsubMessage(message);
            } else {
                onGetChatMessage(userid, message);
            }
        }
    };

    /**
     * optString gives "" for a missing key, so every field falls back to an empty string. If
     * parsing fails, the notification is still shown with the fields read so far. roomnumber is
     * read only for type "1", the type that opens a live room.
     */
    private void onGetAdminMessage(Message message) {
        String title = "";
        String content = "";
        String type = "";
        String roomnumber = "";
        try {
            String body = message.getBody();
            JSONObject jsonObject = new JSONObject(body);
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            type = jsonObject.optString("type");
            if (type.equals("1")) {
                roomnumber = jsonObject.optString("roomnumber");
            }
        } catch (JSONException e) {
            LogDebug.e(e);
        }

        showNotify(title, content, type, roomnumber);
    }

    private void onGetPubsubMessage(Message message) {
        String title = "";
        String content = "";
        String type = "";
        String roomnumber = "";

        // The fields are taken from the full stanza XML, not from the body. Each while loop keeps
        // its last match. Each pattern's ".+" after the tag name needs at least one character,
        // such as an attribute, before the ">". Type is captured as a single digit and room number
        // as digits only.
        XmlStringBuilder xml = message.toXML();
        String regroommumber = "<roomnumber.+>([0-9]+)</roomnumber>";
        String regtype = "<type.+>([0-9])</type>";
        String regcontent = "<content.+>(.+)</content>";
        String regtitle = "<title.+>(.+)</title>";

        Pattern ptitle = Pattern.compile(regtitle);
        Matcher mtitle = ptitle.matcher(xml);
        while (mtitle.find()) {
            title = mtitle.group(1);
        }
        Pattern ptype = Pattern.compile(regtype);
        Matcher mtype = ptype.matcher(xml);
        while (mtype.find()) {
            type = mtype.group(1);
        }
        Pattern pcontent = Pattern.compile(regcontent);
        Matcher mcontent = pcontent.matcher(xml);
        while (mcontent.find()) {
            content = mcontent.group(1);
        }
        Pattern proomnumber = Pattern.compile(regroommumber);
        Matcher mroomnumber = proomnumber.matcher(xml);
        while (mroomnumber.find()) {
            roomnumber = mroomnumber.group(1);
        }

        showNotify(title, content, type, roomnumber);
    }

    /**
     * Shows one notification. For type "1" a tap opens the live room for roomnumber; for any other
     * type it opens the notice list.
     */
    private void showNotify(String title, String content, String type, String roomnumber) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setAutoCancel(true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(bitmap);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker("您有新的消息");
        builder.setContentTitle(title);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentText(content);
        Intent intent = new Intent();
        // The default id comes from the current time through CommonUtil and serves as both the
        // notification id and the PendingIntent request code.
        int notifyid = (int) CommonUtil.formatDate(
                CommonUtil.formatDate(CommonUtil.getCurrentMS(), "HH:mm:ss"), "HH:mm:ss");
        if (type.equals("1")) {
            intent.setClass(getApplicationContext(), WatchLiveActivity.class);
            intent.putExtra("roomnumber", roomnumber);

            try {
                // For a room notice, the id becomes the room number, e.g. "8801" gives 8801, so a
                // later notice for the same room replaces the earlier one. A number that does not
                // parse, such as "", keeps the time-based id.
                notifyid = Integer.parseInt(roomnumber);
            } catch (Exception e1) {
            }
        } else {
            intent.setClass(getApplicationContext(), NoticeListActivity.class);
        }
        // Because of FLAG_UPDATE_CURRENT, a PendingIntent that already exists with the same
        // request code gets this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.
                NOTIFICATION_SERVICE);
        manager.notify(notifyid, builder.build());
    }

    /**
     * Reads the "userinfo" and "fileinfo" extensions, stores the message, and updates the
     * conversation for this sender. Every extension is cast to DefaultExtensionElement. A failed
     * cast or a non-numeric "type" goes to the outer catch, which skips the remaining extensions,
     * but the message is still saved with what was read.
     */
    private void onGetChatMessage(String userid, final Message message) {
        List<ExtensionElement> elementList = message.getExtensions();
        UserInfoXML userextension = null;
        FileXML fileextension = null;
        try {
            for (ExtensionElement element : elementList) {
                DefaultExtensionElement defaultele = (DefaultExtensionElement) element;
                if (defaultele.getElementName().equals("userinfo")) {
                    userextension = new UserInfoXML();
                    userextension.setAvatar(defaultele.getValue("avatar"));
                    userextension.setName(defaultele.getValue("name"));
                } else if (defaultele.getElementName().equals("fileinfo")) {
                    fileextension = new FileXML();
                    fileextension.setFilename(defaultele.getValue("filename"));
                    fileextension.setType(Integer.valueOf(defaultele.getValue("type")));
                    try {
                        // A missing or non-numeric time is stored as 0.
                        fileextension.setTime(Long.valueOf(defaultele.getValue("time")));
                    } catch (Exception e1) {
                        fileextension.setTime(0L);
                    }
                    // 从网络获取声音或者图片文件
                    String url = fileextension.getFilename();
                    // The local name is the current time in milliseconds under DIR.CHAT. The row
                    // below is saved with this path without waiting for the download callback.
                    // FileReceiveEvent is posted only once the bytes have been written.
                    final File file = new File(getCacheFilePath("" + CommonUtil.getCurrentMS()));
                    fileextension.setFilename(file.getPath());
                    HttpUtils.getInstance().loadFile(url, new HttpUtils.HttpListener() {
                        @Override
                        public void onHttpSuccess(byte[] bytes) {
                            try {
                                CommonUtil.byte2File(bytes, file.getParent(), file.getName());
                                EventBus.getDefault().post(new FileReceiveEvent());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogDebug.e(e);
        }
        MessageTable messageTable = new MessageTable();
        if (userextension != null)
            messageTable.setRemotename(userextension.getName());
        else
            messageTable.setRemotename("");
        // The remote avatar is built from the sender id and the avatar value in the extension, or
        // from "" when no userinfo extension came.
        messageTable.setRemoteavatar(NetConfig.getAvatar(userid,
                userextension != null ? userextension.getAvatar() : ""));
        messageTable.setRemoteid(userid);
        messageTable.setTime(CommonUtil.getCurrentMS());
        messageTable.setSelfid(App.getApp().getUserInfo().getUserid());
        messageTable.setSelfname(App.getApp().getUserInfo().getNickName());
        messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
        // 设置为未读未发状态
        messageTable.setIssend(false);
        messageTable.setIsread(false);
        // File messages take their type and duration from the extension. Plain text is stored as
        // type 0 with the message body.
        if (fileextension != null) {
            messageTable.setType(fileextension.getType());
            messageTable.setFile(fileextension.getFilename());
            messageTable.setInterval(fileextension.getTime());
        } else {
            messageTable.setText(message.getBody());
            messageTable.setType(0);
        }
        MessageTableManager.getInstance().insertWithId(messageTable);

        // There is one conversation row per remote and self pair.
        ConversationTable conversationTable = ConversationTableManager.getInstance()
                .findByRemoteAndSelf(userid, messageTable.getSelfid());
        if (conversationTable == null) {
            conversationTable = new ConversationTable();
            conversationTable.setUnreadcount(1);
            // A new row is inserted first, with only its unread count of 1. The fields set below
            // are written by the update call, so both the new and existing cases end there. An
            // existing count of 3 becomes 4.
            ConversationTableManager.getInstance().insertWithId(conversationTable);
        }else {
            conversationTable.setUnreadcount(conversationTable.getUnreadcount()+1);
        }

        /**
         * 以最新消息为准
         */
        conversationTable.setRemoteavatar(messageTable.getRemoteavatar());
        conversationTable.setRemoteid(messageTable.getRemoteid());
        conversationTable.setRemotename(messageTable.getRemotename());
        conversationTable.setSelfid(messageTable.getSelfid());
        conversationTable.setTime(messageTable.getTime());
        // 此处设置的为最新的一条消息
        if (fileextension != null) {
            conversationTable.setType(fileextension.getType());
            // The filename already holds the full cache path set above, the same as
            // messageTable.getFile().
            conversationTable.setFile(fileextension.getFilename());
        } else {
            conversationTable.setText(messageTable.getText());
            conversationTable.setType(0);
        }
        ConversationTableManager.getInstance().update(conversationTable);

        // 更新界面
        EventBus.getDefault().post(new CalculationUnreadEvent());
        EventBus.getDefault().post(messageTable);
        EventBus.getDefault().post(conversationTable);
    }

    private String getCacheFilePath(String file) {
        // DIR.CHAT is joined directly to the name, with no separator added.
        return DIR.CHAT + file;
    }
}
