package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.chat.ConversationTable;
import com.brivania.app.db.chat.ConversationTableManager;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.event.ConversationDialogNotifyEvent;
import com.brivania.app.entity.event.RoomCalculUnreadEvent;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.Utils;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom sheet listing the current user's conversations, newest first after updates, with item
 * clicks passed to the Listener.
 */
public class ConversationDialog extends BaseDialog {

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_list)
    private RecyclerView rv_list;

    private ArrayList<ConversationTable> mConversations;

    private ConversationAdapter mAdapter;

    private Listener listener;

    public ConversationDialog(Context context) {
        super(context);
    }

    public ConversationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ConversationDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_conversation);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0f, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        rv_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the remote id and name reach the listener.
                ConversationTable conversation = mConversations.get(position);
                if (listener != null) {
                    listener.onClickItem(conversation.getRemoteid(), conversation.getRemotename());
                }
            }
        });
        // Lets subscribers recount unread messages once the list closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new RoomCalculUnreadEvent());
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new QueryConversationListTask().execute();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    /**
     * Registration is paired with unregistering in onStop, so events only arrive while the dialog
     * is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Half the usable height, e.g. (1920 − 72) / 2 = 924 px.
        parentLL.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getActivity()).heightPixels - CommonUtil.getStatusBarHeight(getActivity())) / 2;
        initConversation();
    }

    private void initConversation() {
        // The adapter keeps this same list instance, so later updates must change it in place
        // rather than replace it.
        mConversations = new ArrayList<>();
        mAdapter = new ConversationAdapter(getActivity(), mConversations);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);

        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.shape_div);

        rv_list.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, drawable));
    }

    /**
     * Runs on a background thread, so the refresh goes through notifyDataSetChangedHandler rather
     * than notifyDataSetChanged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConversationChanged(ConversationTable conversationTable) {
        ConversationTable chaged = null;
        for (ConversationTable table : mConversations) {
            // If several entries share the id, only the last match is removed.
            if (table.getId() == conversationTable.getId()) {
                chaged = table;
            }
        }
        if (chaged != null) {
            mConversations.remove(chaged);
        }
        // The changed conversation moves to the top whether it was already listed or not.
        mConversations.add(0, conversationTable);
        mAdapter.notifyDataSetChangedHandler();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToNotifyList(ConversationDialogNotifyEvent event) {
        new QueryConversationListTask().execute();
    }

    private class QueryConversationListTask extends AsyncTask<Void, Void, ArrayList<ConversationTable>> {

        @Override
        protected ArrayList<ConversationTable> doInBackground(Void... params) {
            ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ConversationTable> result) {
            mConversations.clear();
            if (!CommonUtil.isEmpty(result)) {
                mConversations.addAll(result);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ConversationAdapter extends BaseAdapter<ConversationHolder, ConversationTable> {

        public ConversationAdapter(Context context, ArrayList<ConversationTable> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_conversation, parent, false);
        }

        @Override
        protected ConversationHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ConversationHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ConversationHolder holder, int position) {
            ConversationTable item = getItem(position);
            UserDetailResponse user = item.getUserDetail();
            // Rows are recycled and the fallback branch hides these views, so they are made
            // visible again here.
            if (user != null) {
                holder.iv_gender.setVisibility(View.VISIBLE);
                holder.levelRL.setVisibility(View.VISIBLE);
                holder.tv_nick.setText(user.getNickname());
                // Only "1" counts as male. Null or any other value shows the female icon.
                if (user.getGender() != null && user.getGender().equals("1")) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
                // Here expiry is compared in seconds, so the current time is divided by 1000.
                long viptime = user.getVip_util();
                if (viptime > 0) {
                    long current = CommonUtil.getCurrentMS()/1000;
                    if (current < viptime) {
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            } else {
                holder.tv_nick.setText(item.getRemotename());
                Utils.showImage(getContext(), holder.iv_avatar, 100, 100, item.getRemoteavatar());
                holder.iv_gender.setVisibility(View.INVISIBLE);
                holder.levelRL.setVisibility(View.INVISIBLE);
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // Type 0 shows the message text. Types 1 and 2 show fixed placeholder labels.
            switch (item.getType()) {
                case 0:
                    holder.tv_message.setText(item.getText());
                    break;
                case 1:
                    holder.tv_message.setText("[图片]");
                    break;
                case 2:
                    holder.tv_message.setText("[语音]");
                    break;
            }
            long unRead = item.getUnreadcount();
            // Zero or negative counts hide the badge.
            if (unRead <= 0) {
                holder.tv_unread.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_unread.setVisibility(View.VISIBLE);
                String unReadStr = String.valueOf(unRead);
                holder.tv_unread.setText(unReadStr);
            }
            holder.tv_time.setText(CommonUtil.getFixedTime(item.getTime(), "MM-dd HH时"));
        }

    }

    private class ConversationHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_message)
        public TextView tv_message;
        @Inject(R.id.tv_time)
        public TextView tv_time;
        @Inject(R.id.tv_unread)
        public TextView tv_unread;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;

        public ConversationHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Empty default methods let callers override only what they need.
     */
    public static class Listener {
        public void onClickItem(String userid, String username) {
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
