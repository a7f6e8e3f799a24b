package com.brivania.app.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.chat.ConversationTable;
import com.brivania.app.db.chat.ConversationTableManager;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.module.personal.mine.MyFriendListActivity;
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
 * Conversation list for the logged-in user. The list is reloaded from the database on every resume
 * and is also updated live by ConversationTable events on the EventBus.
 */
public class MessageActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.iv_friend)
    private ImageView iv_friend;

    @Inject(R.id.rv_list)
    private RecyclerView rv_list;

    private ArrayList<ConversationTable> mConversations;
    private ConversationAdapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_friend.setOnClickListener(this);
        rv_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mConversations directly, so the adapter must be backed by
                // this same list instance.
                ConversationTable conversation = mConversations.get(position);
                Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
                intent.putExtra("userinfo", conversation.getRemoteid());
                intent.putExtra("title", conversation.getRemotename());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_friend:
                startActivity(MyFriendListActivity.class);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate and is undone in onDestroy, so events also arrive while
        // the screen is in the background.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initConversation();
    }

    private void initConversation() {
        // This list is shared with the adapter and later refilled in place; replacing the
        // reference would disconnect it from the adapter.
        mConversations = new ArrayList<>();
        mAdapter = new ConversationAdapter(this, mConversations);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
    }

    private class QueryConversationListTask extends AsyncTask<Void, Void, ArrayList<ConversationTable>> {

        @Override
        protected ArrayList<ConversationTable> doInBackground(Void... voids) {
            // Runs off the main thread and needs a logged-in user; if the UserInfo from App were
            // null, this would throw.
            ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ConversationTable> list) {
            // Cleared and refilled on the main thread, so an empty or null result shows an empty
            // list.
            mConversations.clear();
            if (!CommonUtil.isEmpty(list)) {
                mConversations.addAll(list);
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
            if (user != null) {
                holder.iv_gender.setVisibility(View.VISIBLE);
                holder.levelRL.setVisibility(View.VISIBLE);
                holder.tv_nick.setText(user.getNickname());
                // Only gender "1" shows the boy icon; null and any other value show the girl icon.
                if (user.getGender() != null && user.getGender().equals("1")) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                Utils.showImage(getContext(), holder.iv_avatar, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

                // VIP expiry is in seconds
                long vipTime = user.getVip_util();
                if (vipTime > 0) {
                    // Current time is converted to seconds to match vipTime. For example, an
                    // expiry of 1700000000 shows the badge while the clock is before that second.
                    long ctime = CommonUtil.getCurrentMS() / 1000;
                    if (ctime < vipTime) {
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }

                // An unknown rank_id hides the level block, which was made visible above, so
                // recycled rows do not keep stale levels.
                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            } else {
                holder.tv_nick.setText(item.getRemotename());
                Utils.showImage(getContext(), holder.iv_avatar, item.getRemoteavatar());
                holder.iv_gender.setVisibility(View.INVISIBLE);
                holder.levelRL.setVisibility(View.INVISIBLE);
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            // 0 = text, 1 = image, 2 = voice
            switch (item.getType()) {
                // Other type values leave tv_message unchanged, so a recycled row can keep the
                // previous item's text.
                case 0:
                    holder.tv_message.setText(item.getText());
                    break;

                case 1:
                    holder.tv_message.setText("图片");
                    break;

                case 2:
                    holder.tv_message.setText("语音");
                    break;
            }

            long unRead = item.getUnreadcount();
            // Zero or a negative count hides the badge.
            if (unRead <= 0) {
                holder.tv_unread.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_unread.setVisibility(View.VISIBLE);
                String text = String.valueOf(unRead);
                holder.tv_unread.setText(text);
            }

            holder.tv_time.setText(CommonUtil.getFixedTime(item.getTime(), "MM-dd HH时"));
        }
    }

    private class ConversationHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.tv_nick)
        public TextView tv_nick;

        @Inject(R.id.iv_gender)
        public ImageView iv_gender;

        @Inject(R.id.tv_level)
        public TextView tv_level;

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        @Inject(R.id.iv_vip)
        public ImageView iv_vip;

        @Inject(R.id.tv_unread)
        public TextView tv_unread;

        @Inject(R.id.tv_message)
        public TextView tv_message;

        @Inject(R.id.iv_level)
        public ImageView iv_level;

        @Inject(R.id.tv_time)
        public TextView tv_time;

        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;


        public ConversationHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new QueryConversationListTask().execute();
    }

    /**
     * Delivered on a background thread while the list is read and drawn on the main thread. The
     * adapter is therefore notified through its handler variant, but the list itself is changed
     * without locking.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConversationChanged(ConversationTable conversationTable) {
        ConversationTable chaged = null;
        for (ConversationTable table : mConversations) {
            // Conversations are matched by id, not by reference, so a fresh copy replaces the
            // stale entry.
            if (table.getId() == conversationTable.getId()) {
                chaged = table;
            }
        }

        if (chaged != null) {
            mConversations.remove(chaged);
        }
        // The changed conversation always moves to the top; if it was not in the list, it is added
        // as new.
        mConversations.add(0, conversationTable);

        mAdapter.notifyDataSetChangedHandler();

    }
}
