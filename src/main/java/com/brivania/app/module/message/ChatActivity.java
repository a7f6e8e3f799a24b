/*
 * Runs a one-to-one chat screen: it loads the stored messages with one user from the local message
 * and conversation tables, shows them in a list with six row layouts, and sends new text, voice
 * and picture messages over an XMPP chat. Each outgoing message is first stored and shown as
 * successful, then sent on a worker thread, and its success flag is rewritten with the real
 * outcome; failed rows show a resend control. Pictures and voice clips are uploaded over HTTP
 * first, and only the returned URL travels in the chat message. Incoming messages arrive as
 * EventBus events. The remote user's name and avatar are fetched each time a user is opened and
 * are written back into stored rows as those rows are bound.
 */
package com.brivania.app.module.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.DIR;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.chat.ConversationTable;
import com.brivania.app.db.chat.ConversationTableManager;
import com.brivania.app.db.chat.MessageTable;
import com.brivania.app.db.chat.MessageTableManager;
import com.brivania.app.entity.chat.FileXML;
import com.brivania.app.entity.chat.UserInfoXML;
import com.brivania.app.entity.event.FileReceiveEvent;
import com.brivania.app.module.user.UserInfoDetailActivity;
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
import library.mlibrary.util.common.SysUtil;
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
 * Screen state is shared between the main thread and worker threads: mMessages, mConversation and
 * mChat are touched by both, and list changes made from workers go through the adapter's
 * Handler-named methods.
 */
public class ChatActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.iv_detail)
    private ImageView iv_detail;
    @Inject(R.id.rv_list)
    private RecyclerView rv_list;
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
    @Inject(R.id.recordview)
    private VoiceRecordView recordview;
    @Inject(R.id.iv_more)
    private ImageView iv_more;
    @Inject(R.id.moreLL)
    private LinearLayout moreLL;
    @Inject(R.id.iv_take)
    private ImageView iv_take;
    @Inject(R.id.iv_choose)
    private ImageView iv_choose;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Request codes passed to the camera and gallery launches and matched again in
     * onActivityResult.
     */
    private static final int TAKE_PHOTO = 0;
    private static final int CHOOSE_PHOTO = 1;
    private MessageAdapter mAdapter;
    private ArrayList<MessageTable> mMessages;
    /**
     * Y position of the ACTION_DOWN that started a recording; later moves and the release are
     * measured against it to detect an upward cancel swipe.
     */
    private float downY;
    private String mUserName;
    private String mUserId;
    /**
     * Filled from the user-detail response for mUserId and placed in the avatar field of the
     * UserInfoXML extension on each outgoing message; stays empty until that response arrives.
     */
    private String mAvatarUpdate = "";
    private ChatManager mChatManager;
    private Chat mChat;
    /**
     * mChat is taken only from chats created on this side: createChat's call reports back here
     * with locally true, which sets mChat, while chats opened by the remote side leave it
     * unchanged.
     */
    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {

        @Override
        public void chatCreated(Chat chat, boolean locally) {
            if (locally) {
                mChat = chat;
            }
        }
    };
    /**
     * Conversation row for this user pair; it is looked up by the query task and by incoming
     * messages, and created on the first send if it is still null.
     */
    private ConversationTable mConversation;
    /**
     * Page size passed to each database query.
     */
    private int pageNum = 15;
    /**
     * Paging boundary: -1 asks for the newest page and makes the result replace the list; any
     * other value is the id of the current top message, and the result is prepended above it.
     */
    private long startId = -1L;
    /**
     * Path the camera is told to write to; kept in a field because onActivityResult reads it after
     * the camera returns.
     */
    private String mTakePhoto;
    /**
     * URL built from the remote user's id and avatar stamp. While it is empty, rows fall back to a
     * URL built from the row's stored remote id with an empty stamp.
     */
    private String mRemoteAvatar = "";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected void initViews() {
        // mUserName first comes from the intent title; queryUser may later replace the field with
        // the server nickname, but that callback does not reset this text.
        tv_name.setText(mUserName);
        inputMode();
    }

    private void inputMode() {
        iv_voice.setVisibility(View.VISIBLE);
        iv_input.setVisibility(View.INVISIBLE);
        et_input.setVisibility(View.VISIBLE);
        tv_voice.setVisibility(View.INVISIBLE);
    }

    private void voiceMode() {
        // When the record-audio check fails nothing changes, so the screen stays in text mode.
        if (checkRecordAudioPermission(0)) {
            iv_voice.setVisibility(View.INVISIBLE);
            iv_input.setVisibility(View.VISIBLE);
            et_input.setVisibility(View.INVISIBLE);
            tv_voice.setVisibility(View.VISIBLE);
        }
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
        // Pulling the header loads the page above the current top message; with an empty list
        // nothing is loaded. headFinish runs at once, before the background query ends.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                if (!CommonUtil.isEmpty(mMessages)) {
                    MessageTable messageTable = mMessages.get(0);
                    startId = messageTable.getId();
                    new QueryMessageTask().execute();
                }
                pullView.headFinish();
            }
        });
        // The listener only switches the label text with the recorder's state. A finished
        // recording is sent only if it lasted at least 500 ms: 400 ms shows a toast, while 1200 ms
        // goes to sendVoice.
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
            public void onCancel() {
                tv_voice.setText("按住录音");
            }

            @Override
            public void onFinish(String filepath,
                                 long interval) {
                tv_voice.setText("按住录音");
                if (interval < 500) {
                    showToastShort("录音时间太短");
                } else {
                    sendVoice(filepath, interval);
                }
            }
        });
        // Hold-to-talk gesture: a press starts recording into a new timestamped .mp3 under
        // DIR.CHAT, and the vertical distance from downY decides between cancel and send.
        // Returning false on a denied permission means the rest of that gesture is not delivered
        // here; every other event is consumed.
        tv_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (checkRecordAudioPermission(0)) {
                            downY = event.getY();
                            recordview.start(DIR.CHAT + CommonUtil.getCurrentMS() + ".mp3");
                        } else {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float nowY = event.getY();
                        // Upward drag beyond 150 pixels: pressing at y=800 and moving to y=620
                        // gives 180, which shows the release-to-cancel tip; at y=700 the
                        // difference is 100 and the slide-up tip shows.
                        if (downY - nowY > 150) {
                            recordview.notifyTip("松开取消发送");
                        } else {
                            recordview.notifyTip("上滑取消发送");
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float upY = event.getY();
                        // The same 150 pixel rule applies on release: above it the recording is
                        // discarded, otherwise stop() ends it and the listener's onFinish decides
                        // whether to send.
                        if (downY - upY > 150) {
                            recordview.cancel();
                        } else {
                            recordview.stop();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture, for example one taken over by a parent view, always
                        // discards the recording.
                        recordview.cancel();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                sendText();
                break;
            case R.id.iv_detail:
                toUserDetailActivity();
                break;
            case R.id.iv_voice:
                voiceMode();
                break;
            case R.id.iv_input:
                inputMode();
                break;
            case R.id.iv_more:
                // Toggles moreLL between shown and gone.
                if (moreLL.getVisibility() == View.VISIBLE) {
                    moreLL.setVisibility(View.GONE);
                } else {
                    moreLL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_choose:
                SysUtil.choosePhoto(this, CHOOSE_PHOTO);
                break;
            case R.id.iv_take:
                if (checkCameraPermission(0)) {
                    // The target path is chosen and stored before launch so the TAKE_PHOTO result
                    // can be sent from it; without camera permission nothing starts.
                    mTakePhoto = DIR.CHAT + CommonUtil.getCurrentMS() + ".jpg";
                    SysUtil.startCamera(this, new File(mTakePhoto), TAKE_PHOTO);
                }
                break;
        }
    }

    private void toUserDetailActivity() {
        // Passes the remote user's id under the same "userinfo" key that this screen reads.
        Intent intent = new Intent(this, UserInfoDetailActivity.class);
        intent.putExtra("userinfo", mUserId);
        startActivity(intent);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mUserName = intent.getStringExtra("title");
        // The "userinfo" extra is the remote user id used for the chat address, the detail request
        // and every table lookup.
        mUserId = intent.getStringExtra("userinfo");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the screen for another user: the fields are replaced, then the name, the chat and
        // the message list are rebuilt for the new id.
        mUserName = intent.getStringExtra("title");
        mUserId = intent.getStringExtra("userinfo");
        // The previous user's avatar must not reach this user's rows; it is fetched anew.
        mRemoteAvatar = "";
        queryUser();

        initViews();

        // The old listener registration and the old chat are dropped before createChat registers
        // the listener again and opens a chat for the new address, so mChat ends up pointing at
        // the new user's chat.
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
        }
        if (mChat != null) {
            mChat.close();
        }
        createChat();

        // Resetting startId makes the query task clear the list and load the newest page instead
        // of prepending.
        startId = -1;
        new QueryMessageTask().execute();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registering enables onGetMessage and onFileReceived; onDestroy unregisters.
        EventBus.getDefault().register(this);
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        pullView.setNeedAutoFooter(false);
        queryUser();
        createChat();
        // initList must run before the query task, because its onPostExecute fills mMessages and
        // notifies mAdapter.
        initList();
        new QueryMessageTask().execute();
        // Permissions are requested up front; voiceMode, the touch handler and the camera button
        // check again before use.
        checkRecordAudioPermission(0);
        checkCameraPermission(0);
    }

    private void queryUser() {
        // Fetches the remote user's profile. Only an api_code of "200" updates state; any parse
        // failure is logged and ignored.
        HttpUtils.getInstance().interfaceapi("users/detail/" + mUserId + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(response, type);
                    if (responseResult.getApi_code().equals("200")) {
                        mUserName = responseResult.getNickname();
                        mAvatarUpdate = responseResult.getUpdate_avatar_time();
                        mRemoteAvatar = NetConfig.getAvatar(responseResult.getId(), responseResult.getUpdate_avatar_time());
                        // Rebinding the rows lets afterBindViewHolder write the new nickname and
                        // avatar URL into the stored messages.
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    private void initList() {
        // The adapter wraps this same list instance, so later changes to mMessages are what the
        // adapter shows.
        mMessages = new ArrayList<>();
        mAdapter = new MessageAdapter(this, mMessages);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
    }

    private void createChat() {
        // Without a connection on first creation, mChatManager and mChat stay null; sendMessage
        // calls then throw inside their try blocks, and the messages are stored as failed.
        XMPPConnection connection = App.getApp().getXmppConnection();
        if (connection != null) {
            mChatManager = ChatManager.getInstanceFor(connection);
            mChatManager.addChatListener(mChatManagerListener);
            // mChat is set by mChatManagerListener
            mChatManager.createChat(mUserId + "@" + NetConfig.CHAT_SERVER);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors setup: the event bus first, then the chat listener, then the chat
        // itself.
        EventBus.getDefault().unregister(this);
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
        }
        if (mChat != null) {
            mChat.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops any voice clip so playback does not continue after the screen leaves the
        // foreground.
        MediaPlayerUtil.getInstance().stop();
        super.onPause();
    }

    /**
     * Adapter over mMessages. The single MessageHolder class serves all six layouts, and binding
     * touches only the views the message type needs, plus the avatar, resend and time views.
     */
    private class MessageAdapter
            extends BaseAdapter<MessageHolder, MessageTable> {
        /**
         * Animation of the clip most recently started from this adapter; it is shared across rows
         * so a new tap can stop the previous one.
         */
        private AnimationDrawable animationDrawable;

        public MessageAdapter(Context context, ArrayList<MessageTable> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            MessageTable messageTable = getItem(position);
            if (messageTable.issend()) {
                switch (messageTable.getType()) {
                    case 0:
                        return 1;
                    case 1:
                        return 5;
                    case 2:
                        return 3;
                }
            } else {
                switch (messageTable.getType()) {
                    case 0:
                        return 0;
                    case 1:
                        return 4;
                    case 2:
                        return 2;
                }
            }
            return 0;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // These view type numbers line up with getItemViewType: even numbers inflate the left
            // layouts and odd numbers the right ones. An unknown view type returns null.
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_text, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_text, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_voice, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_voice, parent, false);
                    break;
                case 4:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_pic, parent, false);
                    break;
                case 5:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_pic, parent, false);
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
            final MessageTable message = getItem(position);
            // Binding also persists data: a row whose stored remote name differs from the current
            // mUserName is updated in the database, so stored history picks up a renamed contact.
            if (!CommonUtil.isEmpty(mUserName) && !message.getRemotename().equals(mUserName)) {
                message.setRemotename(mUserName);
                MessageTableManager.getInstance().update(message);
            }
            if (message.issend()) {
                // Sent rows show the signed-in user's current avatar, not the row's stored
                // selfavatar.
                Utils.showImage(getContext(), holder.iv_avatar, 100, 100,
                        NetConfig.getAvatar(App.getApp().getUserInfo()));
            } else {
                // Received rows use mRemoteAvatar once it is known; before that, the URL is built
                // from the row's remote id with an empty stamp.
                Utils.showImage(getContext(), holder.iv_avatar, 100, 100,
                        CommonUtil.isEmpty(mRemoteAvatar) ? NetConfig.getAvatar(message.getRemoteid(), "") : mRemoteAvatar);
                // As with the name, a changed remote avatar URL is written back to the stored row.
                if (!CommonUtil.isEmpty(mRemoteAvatar) && !mRemoteAvatar.equals(message.getRemoteavatar())) {
                    message.setRemoteavatar(mRemoteAvatar);
                    MessageTableManager.getInstance().update(message);
                }
            }
            switch (message.getType()) {
                case 0:
                    holder.tv_text.setText(message.getText());
                    break;
                case 1:
                    // The file value is passed both to the image loader and to LargePhotoActivity;
                    // for rows sent from this screen it is the local path that sendFile stored.
                    Utils.showImageCacheResult(getContext(), holder.iv_pic, message.getFile(), R.drawable.loading_progress);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                            intent.putExtra("photo", message.getFile());
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    // The stored interval is in milliseconds and integer division drops the
                    // remainder, so 2900 shows as 2".
                    int interval = (int) (message.getInterval() / 1000);
                    holder.tv_interval.setText(interval + "\"");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops and rewinds whatever animation an earlier tap left running
                            // before this row's drawable is taken.
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                                animationDrawable.selectDrawable(0);
                                holder.iv_anim.setVisibility(View.GONE);
                                holder.iv_voice.setVisibility(View.VISIBLE);
                            }
                            animationDrawable = (AnimationDrawable) holder.iv_anim.getDrawable();
                            // A new listener is set on each tap. Its onFinish and onException
                            // rewind the animation, clear animationDrawable and bring back the
                            // static icon.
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
                            MediaPlayerUtil.getInstance().play(message.getFile());
                        }
                    });
                    break;
            }
            // The resend control is visible only for rows whose send failed, although its click
            // handler is bound on every row.
            if (message.isSuccess()) {
                holder.v_resend.setVisibility(View.INVISIBLE);
            } else {
                holder.v_resend.setVisibility(View.VISIBLE);
            }
            holder.v_resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendMessage(message);
                }
            });
            // The timestamp appears on the first row and on any row more than 15 minutes after the
            // row above it.
            if (needShowTime(position)) {
                holder.tv_time.setText(CommonUtil.getFixedTime(message.getTime(), "MM-dd HH:mm"));
                holder.tv_time.setVisibility(View.VISIBLE);
            } else {
                holder.tv_time.setVisibility(View.INVISIBLE);
            }
        }

    }

    private class MessageHolder
            extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        private XfermodeImageView iv_avatar;
        @Inject(R.id.tv_time)
        private TextView tv_time;
        @Inject(R.id.tv_text)
        private TextView tv_text;
        @Inject(R.id.iv_voice)
        private ImageView iv_voice;
        @Inject(R.id.iv_anim)
        private ImageView iv_anim;
        @Inject(R.id.tv_interval)
        private TextView tv_interval;
        @Inject(R.id.v_resend)
        private View v_resend;
        @Inject(R.id.iv_pic)
        private ImageView iv_pic;

        public MessageHolder(View itemView) {
            super(itemView);
        }
    }

    private void sendText() {
        String text = et_input.getText().toString();
        // Empty text sends nothing. Otherwise the box is cleared at once, while storing and
        // sending run on a new thread.
        if (!CommonUtil.isEmpty(text)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendText(text);
                }
            }).start();
            et_input.setText("");
            scrollToLastDelay();
        }
    }

    private void scrollToLastDelay() {
        // The scroll is posted 500 ms later instead of running now, because the new row is added
        // from a worker thread at no fixed time.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    private void sendText(String text) {
        // Runs on a worker thread. The row is stored and shown with success true before any
        // network call, so it appears at once; the real result then overwrites the flag and the
        // conversation summary.
        MessageTable messageTable = new MessageTable();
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
        messageTable.setSuccess(true);
        MessageTableManager.getInstance().insertWithId(messageTable);
        mAdapter.addHandler(messageTable);

        boolean success = sendText(messageTable);
        messageTable.setSuccess(success);
        MessageTableManager.getInstance().update(messageTable);
        mAdapter.notifyDataSetChangedHandler();
        updateConversation(messageTable, null);
    }

    /**
     * Builds the XMPP message with the text as its body and a UserInfoXML carrying the sender
     * name. Any exception from sending, including one from a null mChat, yields false instead of
     * propagating. resendMessage also uses this with a stored row.
     */
    private boolean sendText(MessageTable messageTable) {
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        message.addBody("", messageTable.getText());
        UserInfoXML userinfoextension = new UserInfoXML();
        userinfoextension.setAvatar(mAvatarUpdate);
        userinfoextension.setName(messageTable.getSelfname());
        message.addExtension(userinfoextension);
        try {
            mChat.sendMessage(message);
            return true;
        } catch (Exception e) {
            LogDebug.e(e);
        }
        return false;
    }

    private void updateConversation(MessageTable messageTable, String filepath) {
        // The first send on a screen without a stored conversation inserts a new row and keeps it
        // in mConversation, so later sends update that same row.
        if (mConversation == null) {
            mConversation = new ConversationTable();
            ConversationTableManager.getInstance().insertWithId(mConversation);
        }
        // The summary always mirrors the latest message: the unread count is reset to 0, and the
        // file path is null for text messages.
        mConversation.setUnreadcount(0);
        mConversation.setRemoteavatar(messageTable.getRemoteavatar());
        mConversation.setRemoteid(messageTable.getRemoteid());
        mConversation.setRemotename(messageTable.getRemotename());
        mConversation.setSelfid(messageTable.getSelfid());
        mConversation.setTime(messageTable.getTime());
        mConversation.setType(messageTable.getType());
        mConversation.setFile(filepath);
        mConversation.setText(messageTable.getText());
        ConversationTableManager.getInstance().update(mConversation);
    }

    private void sendVoice(final String filepath, final long interval) {
        // Both file senders run sendFile off the main thread because it uploads before sending; 2
        // and 1 are the voice and picture types the adapter binds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendFile(2, filepath, interval);
            }
        }).start();
        scrollToLastDelay();
    }

    private void sendPic(final String filepath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendFile(1, filepath, 0);
            }
        }).start();
        scrollToLastDelay();
    }

    private void sendFile(int type, String filepath, long interval) {
        // Follows the same store-first pattern as text sends. The local path is stored as the
        // file, and interval is the recording length in ms for voice and 0 for pictures.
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
        messageTable.setFile(filepath);
        messageTable.setInterval(interval);
        messageTable.setSuccess(true);
        MessageTableManager.getInstance().insertWithId(messageTable);
        mAdapter.addHandler(messageTable);

        boolean success = sendFile(messageTable);
        messageTable.setSuccess(success);
        MessageTableManager.getInstance().update(messageTable);
        mAdapter.notifyDataSetChangedHandler();
        updateConversation(messageTable, filepath);
    }

    private boolean sendFile(MessageTable messageTable) {
        // Both steps must succeed. A null upload result (a failed request or a non-200 code)
        // returns false without touching the chat. On success, the message carries no body, only a
        // UserInfoXML and a FileXML with the message type, the interval and the uploaded URL.
        UpLoadFileResponse response = upLoadFile(messageTable.getFile());
        if (response != null) {
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
            UserInfoXML userinfoextension = new UserInfoXML();
            userinfoextension.setAvatar(mAvatarUpdate);
            userinfoextension.setName(messageTable.getSelfname());
            message.addExtension(userinfoextension);
            FileXML fileextension = new FileXML();
            fileextension.setType(messageTable.getType());
            fileextension.setTime(messageTable.getInterval());
            fileextension.setFilename(response.getUrl());
            message.addExtension(fileextension);

            try {
                mChat.sendMessage(message);
                LogDebug.d("sendMessage");
                return true;
            } catch (Exception e) {
                LogDebug.e(e);
            }
        }
        return false;
    }

    private UpLoadFileResponse upLoadFile(String filepath) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Multipart post of the action name, the user's token and the file; the progress callback
        // only forwards to its base.
        params.action("message_upload");
        params.add("token", App.getApp().getUserInfo().getToken());
        params.add("file", new File(filepath));
        HttpUtils.ExecuteResponse response = HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?").
                params(params).executePost(new ProgressListener() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
                super.onProgress(progress, total, done);
            }
        });
        // A null response, an unparseable body and an api_code other than "200" all end as null.
        if (response == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            UpLoadFileResponse uploadResponse = gson.fromJson(response.getString(), UpLoadFileResponse.class);
            if (uploadResponse.getApi_code().equals("200")) {
                return uploadResponse;
            }
        } catch (Exception e) {
            LogDebug.e(e);
        }
        return null;
    }

    private boolean needShowTime(int postion) {
        // Worked case: rows at 10:00 and 10:20 differ by 1,200,000 ms, which is 20 whole minutes
        // after the integer divisions; 20 is above 15, so the time shows. Rows at 10:00 and 10:15
        // give exactly 15 and hide it. Math.abs makes the test symmetric when the lower row is the
        // older one.
        if (postion == 0) {
            return true;
        }
        long last = mMessages.get(postion - 1).getTime();
        long self = mMessages.get(postion).getTime();
        return Math.abs((self - last) / 1000 / 60) > 15;
    }

    /**
     * Created with the activity on the main thread, so the scroll runs on the UI thread even when
     * a worker or a background subscriber requests it. Only what 0 is handled.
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

    private void resendMessage(final MessageTable message) {
        // Reuses the stored row, so a resend changes only its success flag, not its time or
        // position; pictures and voice are uploaded again from the row's file path. Types other
        // than 0, 1 and 2 do nothing.
        switch (message.getType()) {
            case 0:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = sendText(message);
                        message.setSuccess(success);
                        MessageTableManager.getInstance().update(message);
                        mAdapter.notifyDataSetChangedHandler();
                    }
                }).start();
                break;
            case 1:
            case 2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = sendFile(message);
                        message.setSuccess(success);
                        MessageTableManager.getInstance().update(message);
                        mAdapter.notifyDataSetChangedHandler();
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot or pick sends nothing. TAKE_PHOTO sends the path set before the camera
        // was launched; CHOOSE_PHOTO first turns the returned URI into a file path.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    sendPic(mTakePhoto);
                    break;
                case CHOOSE_PHOTO:
                    String path = SysUtil.getRealpathFromUri(this, data.getData());
                    sendPic(path);
                    break;
            }
        }
    }

    /**
     * Runs off the main thread; only messages from the user shown here are taken, marked read and
     * appended on the main thread. Others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetMessage(MessageTable messageTable) {
        if (messageTable.getRemoteid().equals(mUserId)) {
            messageTable.setIsread(true);
            MessageTableManager.getInstance().update(messageTable);
            // mConversation is reloaded from the table on each matching message, replacing any
            // instance this screen held, and its unread count is zeroed because the message is
            // shown here.
            mConversation = ConversationTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid());
            if (mConversation != null) {
                mConversation.setUnreadcount(0);
                ConversationTableManager.getInstance().update(mConversation);
            }
            // Because this runs on the background thread, the row goes through addHandler and the
            // scroll is posted rather than done directly.
            mAdapter.addHandler(messageTable);
            scrollToLastDelay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileReceived(FileReceiveEvent event) {
        // Rebinds every row on the main thread when a FileReceiveEvent arrives; no row is added.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Loads one page for this user pair off the main thread and, in the same pass, zeros the
     * conversation's unread count; startId decides between replacing and prepending.
     */
    private class QueryMessageTask extends AsyncTask<Void, Void, ArrayList<MessageTable>> {

        @Override
        protected ArrayList<MessageTable> doInBackground(Void... voids) {
            mConversation = ConversationTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid());
            if (mConversation != null) {
                mConversation.setUnreadcount(0);
                ConversationTableManager.getInstance().update(mConversation);
            }
            ArrayList<MessageTable> messageTables = (ArrayList<MessageTable>) MessageTableManager.getInstance().
                    findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid(), pageNum, startId);
            return messageTables;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageTable> messageTables) {
            // Example: a pull that returns 15 rows inserts them at indexes 0 to 14, so scrolling
            // to index 15 brings the previous top row back to the top. The first load instead
            // jumps to the last row.
            if (startId == -1) {
                mMessages.clear();
            }
            if (!CommonUtil.isEmpty(messageTables)) {
                mMessages.addAll(0, messageTables);
            }
            mAdapter.notifyDataSetChanged();
            if (startId == -1 && !CommonUtil.isEmpty(messageTables)) {
                rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
            }
            if (startId != -1 && !CommonUtil.isEmpty(messageTables)) {
                rv_list.scrollToPositionWithOffset(messageTables.size(), 0);
            }
        }
    }
}
