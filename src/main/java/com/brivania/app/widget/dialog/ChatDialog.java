/*
 * Shows a one-to-one chat with a single remote user in a bottom dialog, backed by local message
 * and conversation tables and an XMPP chat session. When the dialog is shown it opens a Smack
 * chat, fetches the peer's profile over HTTP and loads the newest page of stored messages.
 * Outgoing text, voice and picture messages follow the same path: a row is saved and shown with
 * success set, the message is sent on a worker thread, and the row and conversation summary are
 * updated with the result. Incoming rows arrive as EventBus posts and are added only when they
 * belong to the current peer. Older history is paged in by id in batches of pageNum.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.DIR;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.chat.ConversationTable;
import com.brivania.app.db.chat.ConversationTableManager;
import com.brivania.app.db.chat.MessageTable;
import com.brivania.app.db.chat.MessageTableManager;
import com.brivania.app.entity.chat.FileXML;
import com.brivania.app.entity.chat.UserInfoXML;
import com.brivania.app.entity.event.ConversationDialogNotifyEvent;
import com.brivania.app.entity.event.FileReceiveEvent;
import com.brivania.app.entity.event.RoomCalculUnreadEvent;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.pojo.upload.UpLoadFileResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.activity.LargePhotoActivity;
import com.brivania.app.widget.view.VoiceRecordView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.MediaPlayerUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.okhttp.ProgressListener;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;

/**
 * Callers set the peer through seteUser before showing the dialog; onShow then builds the chat and
 * loads data using mUserId, so a null id at that point reaches the queries and the chat address
 * unchecked.
 */
public class ChatDialog extends BaseDialog {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_detail)
    private ImageView iv_detail;
    @Inject(R.id.iv_voice)
    private ImageView iv_voice;
    @Inject(R.id.iv_input)
    private ImageView iv_input;
    @Inject(R.id.et_input)
    private EditText et_input;
    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_voice)
    private TextView tv_voice;
    @Inject(R.id.iv_take)
    private ImageView iv_take;
    @Inject(R.id.iv_choose)
    private ImageView iv_choose;
    @Inject(R.id.rv_list)
    private RecyclerView rv_list;
    /**
     * Built once in initList over the same list instance as mMessages, so the list and the adapter
     * always share rows.
     */
    private MessageAdapter mAdapter;
    /**
     * Rows in ascending display order: paged history is inserted at index 0 and new messages are
     * appended by the adapter. Worker threads and the main thread both reach it through the
     * adapter.
     */
    private ArrayList<MessageTable> mMessages;
    private String mUserId;
    private String mUserName;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    private ChatManager mChatManager;
    /**
     * Avatar update time from the profile response; it is sent in every outgoing message's user
     * info extension, not the avatar URL itself.
     */
    private String mAvatarUpdate = "";
    private Chat mChat;
    /**
     * Keeps the Chat that createChat opens. It is registered before createChat is called, so the
     * locally created chat is captured; chats started by the peer (createdLocally false) are
     * ignored.
     */
    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            if (createdLocally) {
                mChat = chat;
            }
        }
    };
    @Inject(R.id.recordview)
    private VoiceRecordView recordview;
    /**
     * Conversation summary row for this peer. It is reloaded by the query task and by incoming
     * messages, and created lazily by updateConversation when none exists yet.
     */
    private ConversationTable mConversation;
    /**
     * Page size passed to the history query: each pull loads at most this many rows.
     */
    private int pageNum = 15;
    /**
     * Id of the oldest loaded row, used as the paging anchor; -1 marks a fresh load that replaces
     * the list instead of prepending to it.
     */
    private long startId = -1;
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    private static final int TAKE_PHOTO = 0;
    private static final int CHOOSE_PHOTO = 1;
    @Inject(R.id.moreLL)
    private LinearLayout moreLL;
    private String mTakePhoto;
    @Inject(R.id.iv_more)
    private ImageView iv_more;
    /**
     * Remote avatar URL built from the profile response; empty until queryUser succeeds, in which
     * case binding falls back to a URL built from the remote id alone.
     */
    private String mRemoteAvatar = "";
    /**
     * Created with no Looper, so it runs on the looper of the thread that builds the dialog.
     * Message 0 scrolls to the last row; worker threads use it through scrollToLastDelay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
                    break;
            }
        }
    };

    public ChatDialog(Context context) {
        super(context);
    }

    public ChatDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChatDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected void initViews() {
        // Docks the window at the bottom of the screen; touches outside do not cancel the dialog,
        // so it closes only through the back button or dismiss.
        initWindow(1, 0, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
        iv_detail.setVisibility(View.INVISIBLE);
        iv_more.setVisibility(View.GONE);

        // Every (re)initialisation starts in text input mode, including the call from seteUser
        // when the peer changes.
        inputMode();
    }

    /**
     * The two modes swap the same four views: text mode shows the edit box and the voice-mode
     * switch; voice mode shows the hold-to-record label and the switch back to text.
     */
    private void inputMode() {
        iv_voice.setVisibility(View.VISIBLE);
        iv_input.setVisibility(View.INVISIBLE);
        et_input.setVisibility(View.VISIBLE);
        tv_voice.setVisibility(View.INVISIBLE);
    }

    private void voiceMode() {
        iv_voice.setVisibility(View.INVISIBLE);
        iv_input.setVisibility(View.VISIBLE);
        et_input.setVisibility(View.INVISIBLE);
        tv_voice.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_detail.setOnClickListener(this);
        iv_voice.setOnClickListener(this);
        iv_input.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_take.setOnClickListener(this);
        iv_choose.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        //加载历史记录
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Pages from the oldest visible row: its id becomes startId, so the task loads
                // rows older than it. With no rows loaded nothing is queried.
                if (!CommonUtil.isEmpty(mMessages)) {
                    MessageTable messageTable = mMessages.get(0);
                    startId = messageTable.getId();
                    new QueryMessageTask().execute();
                }
                // The header is released at once; the query finishes later and updates the list by
                // itself.
                pullView.headFinish();
            }
        });
        //语音录制
        recordview.setListener(new VoiceRecordView.Listener() {
            @Override
            public void onStart() {
                tv_voice.setText("松开发送");
            }

            @Override
            public void onException() {
                tv_voice.setText("按住录音");
            }

            @Override
            public void onFinish(String filepath, long interval) {
                tv_voice.setText("按住录音");

                // The interval is later shown as interval / 1000 seconds, so 500 means half a
                // second; shorter clips only show a toast and are not sent.
                if (interval < 500) {
                    showToastShort("录音时间太短");
                } else {
                    sendVoice(filepath, interval);
                }
            }
        });

        //语音按钮
        tv_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press starts recording to a new file named after the current time in
                // milliseconds under DIR.CHAT; release stops it, which leads to the recorder's
                // onFinish or onException callback.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordview.start(DIR.CHAT + CommonUtil.getCurrentMS() + ".mp3");
                        break;
                    case MotionEvent.ACTION_UP:
                        recordview.stop();
                        break;
                }
                // Returning true consumes the press, which is what makes the view receive the
                // matching ACTION_UP.
                return true;
            }
        });
        // After the dialog closes, these two events let subscribers elsewhere refresh the
        // conversation list and unread counts that this dialog zeroed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new ConversationDialogNotifyEvent());
                EventBus.getDefault().post(new RoomCalculUnreadEvent());
            }
        });
        // Each show rebuilds the chat session (onStop closes it), reloads the peer profile and
        // reloads history from the newest page.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                createChat();
                queryUser();
                // Resetting the anchor before the task runs makes onPostExecute clear the list
                // rather than prepend to the rows of a previous show.
                startId = -1;
                new QueryMessageTask().execute();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Height is three quarters of the screen minus the status bar: with a 1920 px screen and a
        // 72 px bar it is (1920 - 72) * 0.75 = 1386 px.
        parentLL.getLayoutParams().height = (int) ((CommonUtil.getDisplayMetrics(getActivity()).heightPixels - CommonUtil
                .getStatusBarHeight(getActivity())) * 0.75);
        // Footer, header and auto-footer of the pull layout are all switched off here.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        pullView.setNeedAutoFooter(false);
        // Applies a name set by seteUser before the views existed; later changes go through
        // seteUser directly.
        tv_name.setText(mUserName);
        initList();
    }

    @Override
    public void onClick(View view) {
        // Only back, send, the two mode switches and the more-panel toggle are acted on; other
        // registered clicks fall through.
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.tv_send:
                sendText();
                break;
            case R.id.iv_voice:
                voiceMode();
                break;
            case R.id.iv_input:
                inputMode();
                break;
            case R.id.iv_more:
                // The more panel toggles between VISIBLE and GONE, so hiding it also frees its
                // space in the layout.
                if (moreLL.getVisibility() == View.VISIBLE) {
                    moreLL.setVisibility(View.GONE);
                } else {
                    moreLL.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Does nothing when the same peer is set again. tv_name is null until the views are injected,
     * so before creation only the fields are stored and afterOnCreate shows the name.
     */
    public void seteUser(String userid, String username) {
        if (!userid.equals(mUserId)) {
            mUserId = userid;
            mUserName = username;
            if (tv_name != null) {
                tv_name.setText(mUserName);
                // Re-running initViews resets the window setup, hidden buttons and text input mode
                // for the new peer.
                initViews();
            }
        }
    }

    /**
     * Event bus is wired to onStart() And onStop()
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering first stops incoming-message events from reaching a dialog that is no
        // longer visible.
        EventBus.getDefault().unregister(this);

        // The listener is removed and the chat closed on every stop; onShow calls createChat
        // again, so the session lives only while the dialog is shown.
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
        }
        if (mChat != null) {
            mChat.close();
        }
        super.onStop();
    }

    private void queryUser() {
        // Fetches the peer profile asynchronously; the trailing "?" leaves the query string open
        // for HttpUtils to append to.
        HttpUtils.getInstance().interfaceapi("users/detail/" + mUserId + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    // Only an api_code of "200" updates the name and avatar fields; any other
                    // code, or a parse failure caught below, leaves the previous values in place.
                    if (responseResult.getApi_code().equals("200")) {
                        mUserName = responseResult.getNickname();
                        mAvatarUpdate = responseResult.getUpdate_avatar_time();
                        mRemoteAvatar = NetConfig.getAvatar(responseResult.getId(), responseResult.getUpdate_avatar_time());
                        // Rebinding every row lets afterBindViewHolder write the new name and
                        // avatar into each shown row and persist them.
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    private void initList() {
        mMessages = new ArrayList<>();
        // The adapter is given mMessages itself, so later changes to the list are what the adapter
        // renders after a notify.
        mAdapter = new MessageAdapter(getActivity(), mMessages);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
    }

    private void createChat() {
        // Without a live XMPP connection no chat is created and mChat stays as it was, which may
        // be null.
        XMPPConnection xmppConnection = App.getApp().getXmppConnection();
        if (xmppConnection != null) {
            mChatManager = ChatManager.getInstanceFor(xmppConnection);
            mChatManager.addChatListener(mChatManagerListener);
            // The peer's address is its user id at NetConfig.CHAT_SERVER; Smack calls
            // mChatManagerListener with createdLocally true, which stores the chat in mChat.
            mChatManager.createChat(mUserId + "@" + NetConfig.CHAT_SERVER);
        }
    }

    private void sendText() {
        final String text = et_input.getText().toString();
        // Empty input sends nothing and leaves the edit box unchanged.
        if (!CommonUtil.isEmpty(text)) {
            // Saving and sending block (database writes and a network send), so they run on a new
            // thread while the main thread clears the input.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendText(text);
                }
            }).start();
            et_input.setText("");
            // The delay gives the worker thread time to add the new row before the list scrolls to
            // the last position.
            scrollToLastDelay();
        }
    }

    private void scrollToLastDelay() {
        // Message code 0 is the scroll-to-last case in mHandler; each call queues one more scroll
        // 500 ms later.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    private void sendText(String text) {
        //保存消息
        MessageTable messageTable = new MessageTable();
        // Peer name and avatar are copied from the current fields, so a row sent before queryUser
        // finishes holds the older or empty values.
        messageTable.setRemotename(mUserName);
        messageTable.setRemoteid(mUserId);
        messageTable.setType(0);
        messageTable.setRemoteavatar(mRemoteAvatar);
        messageTable.setTime(CommonUtil.getCurrentMS());
        messageTable.setSelfid(App.getApp().getUserInfo().getUserid());
        messageTable.setSelfname(App.getApp().getUserInfo().getNickName());
        messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
        messageTable.setIssend(true);
        messageTable.setIsread(true);
        messageTable.setText(text);
        // The row is saved as successful before sending, so it shows without the resend marker
        // while the send is in flight.
        boolean sendText = true;
        messageTable.setSuccess(sendText);
        // Inserting before sending gives the row its database identity, so the later update
        // changes that row instead of adding a second one.
        MessageTableManager.getInstance().insertWithId(messageTable);
        mAdapter.addHandler(messageTable);
        // Blocking send through the chat session; a false result makes the row show its resend
        // marker after the refresh.
        sendText = sendText(messageTable);
        messageTable.setSuccess(sendText);
        MessageTableManager.getInstance().update(messageTable);
        // Persisting the result before refreshing means a later reload shows the same state as the
        // screen.
        mAdapter.notifyDataSetChangedHandler();
        //更新会话列表
        updateConversation(messageTable, null);
    }

    private boolean sendText(MessageTable messageTable) {
        // Text goes in the message body; the sender's display name and avatar update time travel
        // in the UserInfoXML extension.
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        message.addBody("", messageTable.getText());

        UserInfoXML userinfoextension = new UserInfoXML();
        userinfoextension.setAvatar(mAvatarUpdate);
        userinfoextension.setName(messageTable.getSelfname());
        message.addExtension(userinfoextension);

        // Any exception from sendMessage, including one raised when mChat was never set, is logged
        // and turned into false.
        boolean result = true;
        try {
            mChat.sendMessage(message);
        } catch (Exception e) {
            result = false;
            LogDebug.e(e);
        }
        return result;
    }

    private void updateConversation(MessageTable messageTable, String path) {
        // A conversation row is created and inserted only when none was loaded for this peer;
        // later messages update the same object.
        if (mConversation == null) {
            mConversation = new ConversationTable();
            ConversationTableManager.getInstance().insertWithId(mConversation);
        }
        // The unread count is zeroed because the message was sent or read while this dialog was
        // open.
        mConversation.setUnreadcount(0);
        mConversation.setRemoteavatar(messageTable.getRemoteavatar());
        mConversation.setRemoteid(messageTable.getRemoteid());
        mConversation.setRemotename(messageTable.getRemotename());
        mConversation.setSelfid(messageTable.getSelfid());
        mConversation.setTime(messageTable.getTime());
        mConversation.setType(messageTable.getType());
        // Text messages pass null, so the summary's file field is cleared when the latest message
        // is text.
        mConversation.setFile(path);
        mConversation.setText(messageTable.getText());
        ConversationTableManager.getInstance().update(mConversation);
    }

    /**
     * This runs on a background thread, so the row is added on the main thread, through the
     * adapter's addHandler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetMessage(final MessageTable messageTable) {
        // Rows for any other peer are ignored here and keep their unread state.
        if (messageTable.getRemoteid().equals(mUserId)) {
            messageTable.setIsread(true);
            MessageTableManager.getInstance().update(messageTable);
            // The conversation is reloaded from the table rather than using the cached object, so
            // the unread count zeroed here is the one just stored for this peer.
            mConversation = ConversationTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid());
            if (mConversation != null) {
                mConversation.setUnreadcount(0);
                ConversationTableManager.getInstance().update(mConversation);
            }
            // The incoming row is appended at the end of mMessages, after the loaded history.
            mAdapter.addHandler(messageTable);
            scrollToLastDelay();
        }
    }

    //===================语音消息
    private void sendVoice(final String path, final long time) {
        // Upload and send block, so they run on a new thread; type 2 marks a voice message and
        // time is the recorded length.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendFile(2, path, time);
            }
        }).start();
        scrollToLastDelay();
    }

    //===================图片消息
    private void sendPic(final String path) {
        // Pictures use type 1 and an interval of 0; the path is a local file that sendFile
        // uploads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendFile(1, path, 0);
            }
        }).start();
        scrollToLastDelay();
    }

    /**
     * Mirrors the text path, but the row keeps the local file path and the interval, and the
     * conversation summary records the path.
     */
    private void sendFile(int type, final String path, long time) {
        //保存消息
        MessageTable messageTable = new MessageTable();
        messageTable.setRemotename(mUserName);
        messageTable.setRemoteid(mUserId);
        messageTable.setType(type);
        messageTable.setRemoteavatar(mRemoteAvatar);
        messageTable.setTime(CommonUtil.getCurrentMS());
        messageTable.setSelfid(App.getApp().getUserInfo().getUserid());
        messageTable.setSelfname(App.getApp().getUserInfo().getNickName());
        messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
        messageTable.setIssend(true);
        messageTable.setIsread(true);
        messageTable.setFile(path);
        messageTable.setInterval(time);
        boolean sendResult = true;
        messageTable.setSuccess(sendResult);
        // As with text, the row exists and is shown as successful before the upload, then gets the
        // real result.
        MessageTableManager.getInstance().insertWithId(messageTable);
        mAdapter.addHandler(messageTable);
        // Covers both the upload and the chat send; false from either step marks the row for
        // resend.
        sendResult = sendFile(messageTable);
        messageTable.setSuccess(sendResult);
        MessageTableManager.getInstance().update(messageTable);
        mAdapter.notifyDataSetChangedHandler();
        //更新会话列表
        updateConversation(messageTable, path);
    }


    /**
     * Returns true only when the upload returned a usable response and sendMessage did not throw;
     * a failed upload sends nothing at all.
     */
    private boolean sendFile(MessageTable messageTable) {
        boolean result = false;
        UpLoadFileResponse responseResult = upLoadFile(messageTable.getFile());
        // A null response covers a failed request, a non-"200" api_code and a parse failure, as
        // set by upLoadFile.
        if (responseResult != null) {
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();

            UserInfoXML userinfoextension = new UserInfoXML();
            userinfoextension.setAvatar(mAvatarUpdate);
            userinfoextension.setName(messageTable.getSelfname());
            message.addExtension(userinfoextension);

            // File messages carry no body: the receiver gets the type, the interval and the
            // uploaded file's URL in the FileXML extension.
            FileXML fileextension = new FileXML();
            fileextension.setType(messageTable.getType());
            fileextension.setTime(messageTable.getInterval());
            // The remote URL from the upload is what the peer receives; the local row keeps the
            // local path.
            fileextension.setFilename(responseResult.getUrl());

            message.addExtension(fileextension);
            try {
                mChat.sendMessage(message);
                LogDebug.d("sendMessage");
                result = true;
            } catch (Exception e) {
                LogDebug.e(e);
            }
        }
        return result;
    }

    /**
     * Uploads one local file with the user's token as a multipart POST; executePost returns the
     * response directly, so this blocks and is only called from worker threads.
     */
    private UpLoadFileResponse upLoadFile(String path) {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("message_upload");
        requestParam.add("token", App.getApp().getUserInfo().getToken());
        requestParam.add("file", new File(path));
        // The progress callback only defers to the base class, so no progress reaches the screen.
        HttpUtils.ExecuteResponse executeResponse = HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?").params(requestParam).executePost(new ProgressListener() {
            @Override
            public void onProgress(long current, long count, boolean done) {
                super.onProgress(current, count, done);
            }
        });
        UpLoadFileResponse responseResult = null;
        // Without a response this returns null, the same as a failed upload.
        if (executeResponse != null) {
            try {
                Gson gson = new Gson();
                responseResult = gson.fromJson(executeResponse.getString(), UpLoadFileResponse.class);
                // A reply with any code other than "200" counts as a failure; a missing code
                // throws here and is caught below with the same result.
                if (!responseResult.getApi_code().equals("200")) {
                    responseResult = null;
                }
            } catch (Exception e) {
                LogDebug.e(e);
                responseResult = null;
            }
        }
        return responseResult;
    }

    /**
     * Renders each row with one of six layouts chosen by direction and message type, and keeps the
     * stored rows' peer name and avatar in step with the latest profile.
     */
    private class MessageAdapter extends BaseAdapter<MessageHolder, MessageTable> {
        /**
         * Shared by every row, so only one voice animation runs at a time; a new play stops the
         * animation saved from the previous click.
         */
        private AnimationDrawable animationDrawable;

        public MessageAdapter(Context context, ArrayList<MessageTable> datas) {
            super(context, datas);
        }

        /**
         * Even view types are received (left) layouts and odd ones are sent (right): text maps to
         * 0 or 1, voice to 2 or 3, picture to 4 or 5. For example, a sent picture (type 1) gives
         * 5.
         */
        @Override
        public int getItemViewType(int position) {
            MessageTable messageTable = getItem(position);
            // An unknown message type keeps 0, the received text layout, in either direction.
            int result = 0;
            if (messageTable.issend()) {
                switch (messageTable.getType()) {
                    case 0:
                        result = 1;
                        break;
                    case 1:
                        result = 5;
                        break;
                    case 2:
                        result = 3;
                        break;
                }
            } else {
                switch (messageTable.getType()) {
                    case 0:
                        result = 0;
                        break;
                    case 1:
                        result = 4;
                        break;
                    case 2:
                        result = 2;
                        break;
                }
            }
            return result;
        }

        @Override
        public View createItemView(ViewGroup parentLayout, int viewType) {
            // Types outside 0 to 5 leave the view null; getItemViewType only produces 0 to 5.
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_text, parentLayout, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_text, parentLayout, false);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_voice, parentLayout, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_voice, parentLayout, false);
                    break;
                case 4:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_pic, parentLayout, false);
                    break;
                case 5:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_pic, parentLayout, false);
                    break;
            }
            return view;
        }

        @Override
        protected MessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new MessageHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(final MessageHolder holder, int position) {
            final MessageTable message = getItem(position);

            // Rewrites the row only when a name is known and differs from the stored one, so an
            // empty name never overwrites stored rows.
            if (!(CommonUtil.isEmpty(mUserName) || message.getRemotename().equals(mUserName))) {
                message.setRemotename(mUserName);
                MessageTableManager.getInstance().update(message);
            }

            // Sent rows always show the current user's own avatar, not the selfavatar stored on
            // the row.
            if (message.issend()) {
                Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
            } else {
                // Before the profile loads, the avatar URL is built from the row's remote id with
                // an empty update time.
                Utils.showImage(getContext(), holder.iv_avatar, 100, 100, CommonUtil.isEmpty(mRemoteAvatar) ? NetConfig.getAvatar(message.getRemoteid(), "") : mRemoteAvatar);

                // The row's stored avatar is replaced only when a profile avatar is known and
                // differs.
                if (!(CommonUtil.isEmpty(mRemoteAvatar) || mRemoteAvatar.equals(message.getRemoteavatar()))) {
                    message.setRemoteavatar(mRemoteAvatar);
                    MessageTableManager.getInstance().update(message);
                }
            }

            switch (message.getType()) {
                case 0:
                    holder.tv_text.setText(message.getText());
                    break;
                case 1:
                    // Shows the stored path or URL with a loading drawable as placeholder; tapping
                    // opens the full-size view with that same value under "photo".
                    Utils.showImageCacheResult(getContext(), holder.iv_pic, message.getFile(), R.drawable.loading_progress);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                            intent.putExtra("photo", message.getFile());
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    // Whole seconds, truncated: an interval of 2999 shows as 2", and anything
                    // under 1000 shows as 0".
                    int interval = (int) (message.getInterval() / 1000);
                    holder.tv_interval.setText(interval + "\"");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stops the animation held from the last click and resets it to its
                            // first frame before switching to this row.
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                                animationDrawable.selectDrawable(0);
                                holder.iv_anim.setVisibility(View.GONE);
                                holder.iv_voice.setVisibility(View.VISIBLE);
                            }
                            // Taken before play starts so the player's callbacks below can start
                            // and stop this row's animation.
                            animationDrawable = (AnimationDrawable) holder.iv_anim.getDrawable();
                            // The player is a shared instance with one listener, so each click
                            // replaces the listener of the previous row.
                            MediaPlayerUtil.getInstance().setListener(new MediaPlayerUtil.Listener() {
                                @Override
                                public void onStart() {
                                    if (holder.iv_anim != null) {
                                        holder.iv_anim.setVisibility(View.VISIBLE);
                                    }
                                    if (holder.iv_voice != null) {
                                        holder.iv_voice.setVisibility(View.GONE);
                                    }
                                    if (animationDrawable != null) {
                                        animationDrawable.start();
                                    }
                                }

                                @Override
                                public void onException() {
                                    if (animationDrawable != null) {
                                        animationDrawable.stop();
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable = null;
                                    }
                                    if (holder.iv_anim != null) {
                                        holder.iv_anim.setVisibility(View.GONE);
                                    }
                                    if (holder.iv_voice != null) {
                                        holder.iv_voice.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if (animationDrawable != null) {
                                        animationDrawable.stop();
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable = null;
                                    }
                                    if (holder.iv_anim != null) {
                                        holder.iv_anim.setVisibility(View.GONE);
                                    }
                                    if (holder.iv_voice != null) {
                                        holder.iv_voice.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            // Plays the row's stored file value, a local path for sent clips.
                            MediaPlayerUtil.getInstance().play(message.getFile());
                        }
                    });
                    break;
            }

            // INVISIBLE rather than GONE keeps the marker's space, so successful and failed rows
            // keep the same width.
            if (message.isSuccess()) {
                holder.v_resend.setVisibility(View.INVISIBLE);
            } else {
                holder.v_resend.setVisibility(View.VISIBLE);
            }

            // The listener is set on every binding, but the marker can only be tapped while
            // visible, that is after a failed send.
            holder.v_resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendMessage(message);
                }
            });

            // Timestamps appear only on the first row and after a gap of more than 15 minutes,
            // formatted as month-day and hours:minutes.
            if (needShowTime(position)) {
                holder.tv_time.setText(CommonUtil.getFixedTime(message.getTime(), "MM-dd HH:mm"));
                holder.tv_time.setVisibility(View.VISIBLE);
            } else {
                holder.tv_time.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Compares the row with the one above it in mMessages; times are milliseconds.
     */
    private boolean needShowTime(int postion) {
        boolean result;
        if (postion == 0) {
            result = true;
        } else {
            long last = mMessages.get(postion - 1).getTime();
            long now = mMessages.get(postion).getTime();
            // Integer division truncates to whole minutes: a gap of 16 min 59 s gives 16 and shows
            // the time, 15 min 59 s gives 15 and does not.
            long interval = (now - last) / 1000 / 60;
            // Math.abs also shows the time when a row is older than the one above it by more than
            // 15 minutes.
            result = (Math.abs(interval) > 15);
        }
        return result;
    }

    /**
     * Views are bound by resource id like the dialog's own fields; a field whose id is absent from
     * the inflated layout stays unused for that row type.
     */
    private class MessageHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_voice)
        private ImageView iv_voice;
        @Inject(R.id.iv_avatar)
        private XfermodeImageView iv_avatar;
        @Inject(R.id.iv_pic)
        private ImageView iv_pic;
        @Inject(R.id.tv_interval)
        private TextView tv_interval;
        @Inject(R.id.tv_text)
        private TextView tv_text;
        @Inject(R.id.v_resend)
        private View v_resend;
        @Inject(R.id.iv_anim)
        private ImageView iv_anim;
        @Inject(R.id.tv_time)
        private TextView tv_time;

        public MessageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Retries on a worker thread with the existing row: no new row is inserted, only its success
     * flag is stored and the list refreshed.
     */
    private void resendMessage(final MessageTable messageTable) {
        switch (messageTable.getType()) {
            case 0:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean send = sendText(messageTable);
                        messageTable.setSuccess(send);
                        MessageTableManager.getInstance().update(messageTable);
                        mAdapter.notifyDataSetChangedHandler();
                    }
                }).start();
                break;
            case 1:
            // Pictures and voice are uploaded again from the row's stored local path; rows of any
            // other type are not resent.
            case 2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean send = sendFile(messageTable);
                        messageTable.setSuccess(send);
                        MessageTableManager.getInstance().update(messageTable);
                        mAdapter.notifyDataSetChangedHandler();
                    }
                }).start();
                break;
        }
    }

    /**
     * Loads one page of history off the main thread and merges it into the list, handling both a
     * fresh load and paging.
     */
    private class QueryMessageTask extends AsyncTask<Void, Void, ArrayList<MessageTable>> {
        @Override
        protected ArrayList<MessageTable> doInBackground(Void... params) {
            // Opening or paging the chat also zeroes the conversation's unread count and saves it.
            mConversation = ConversationTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid());
            if (mConversation != null) {
                mConversation.setUnreadcount(0);
                ConversationTableManager.getInstance().update(mConversation);
            }
            // Asks for at most pageNum rows for this peer and the current user, anchored at
            // startId (-1 on a fresh load).
            ArrayList<MessageTable> messageTables = (ArrayList<MessageTable>) MessageTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid(), pageNum, startId);
            return messageTables;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageTable> messageTables) {
            // startId is read again on the main thread, so a fresh load (-1) replaces the list and
            // a page keeps the rows already shown.
            if (startId == -1) {
                mMessages.clear();
            }
            if (!CommonUtil.isEmpty(messageTables)) {
                // The page is inserted at index 0, so it must already be in ascending order to
                // appear above the existing rows.
                mMessages.addAll(0, messageTables);
            }
            mAdapter.notifyDataSetChanged();
            // A fresh load scrolls to the newest message at the bottom.
            if (startId == -1 && !CommonUtil.isEmpty(messageTables)) {
                rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
            }
            // After paging, scrolling to the page size keeps the previous top row in place: with
            // 15 older rows added, the old first row moves to index 15.
            if (startId != -1 && !CommonUtil.isEmpty(messageTables)) {
                rv_list.scrollToPositionWithOffset(messageTables.size(), 0);
            }
        }
    }

    /**
     * Runs on the main thread and rebinds every row when a file-received event arrives, so newly
     * received files show without reloading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileReceived(FileReceiveEvent event) {
        mAdapter.notifyDataSetChanged();
    }
}
