/*
 * Shows a room's muted and kicked users in one list anchored to the bottom of the screen, and lets
 * each restriction be lifted. getUserList fetches both groups in one GET and flattens them into
 * mUsers, bans first and then kicks, each wrapped in a UserItem tagged BAN or KICK. UserAdapter
 * renders that shared list and sends a row's remove button to removeBlack. Lifting a ban posts a
 * SwitchChatEvent and drops the row at once. Lifting a kick calls the server and drops the row
 * only after a "200" api_code. setRoomNumber must run before the list is requested, since the room
 * number is part of each request path.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.event.SwitchChatEvent;
import com.brivania.app.pojo.ResponseResult;
import com.brivania.app.pojo.room.BlackListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

public class BanAndKickListDialog extends BaseDialog
{
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_users)
    private RecyclerView rv_users;
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    private UserAdapter mUserAdapter;
    /**
     * Holds the rows UserAdapter displays. The adapter receives this same instance, so the list is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<UserItem> mUsers;
    /**
     * Concatenated into both request paths; if it is still null, the path contains the text
     * "null".
     */
    private String mRoomNumber;

    public BanAndKickListDialog(Context context) {
        super(context);
    }

    public BanAndKickListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BanAndKickListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_banandkicklist);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);

        // Reloads the list on every show, so reopening the dialog refreshes it. The null check
        // skips the request while rv_users has not been set up yet.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(rv_users != null) {
                    getUserList();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled; it closes the dialog without any other action.
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Stretches the panel to the screen height minus the status bar; for example, 1920 - 72
        // gives a panel 1848 pixels tall.
        parentLL.getLayoutParams().height = CommonUtil.getDisplayMetrics(getActivity()).heightPixels - CommonUtil.getStatusBarHeight(getActivity());
        // initList must run before getUserList, because the success callback writes into mUsers
        // and notifies mUserAdapter.
        initList();
        getUserList();
    }

    public void setRoomNumber(String roomnumber) {
        mRoomNumber = roomnumber;
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getActivity().getResources().getDrawable(R.drawable.shape_div)));
    }

    /**
     * Requests page 0 with up to 1000 entries, so everything past the first 1000 is not shown.
     * Failures in onException are ignored and leave the current rows in place.
     */
    private void getUserList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().interfaceapi("live/" + mRoomNumber + "/ban/kick/list?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            TypeToken<BlackListResponse> typeToken = new TypeToken<BlackListResponse>() {
                            };
                            Type type = typeToken.getType();
                            BlackListResponse responseResult = gson.fromJson(string, type);
                            // Only a "200" api_code replaces the rows. Any other code leaves the
                            // old list untouched. A body that fails to parse, or a null api_code,
                            // throws and is only logged.
                            if (responseResult.getApi_code().equals("200")) {
                                // Clearing before both loops keeps a refresh from duplicating
                                // entries. Ban rows are added first, so all of them appear above
                                // the kick rows.
                                mUsers.clear();

                                ArrayList<BlackListResponse.User> bans = responseResult.getBans();
                                // A null or empty group is skipped, so a response with only kicks
                                // still fills the list.
                                if(!CommonUtil.isEmpty(bans)) {
                                    for(BlackListResponse.User ban : bans) {
                                        UserItem userItem = new UserItem();
                                        userItem.setType(UserItem.BAN);
                                        userItem.setUser(ban);
                                        mUsers.add(userItem);
                                    }
                                }

                                ArrayList<BlackListResponse.User> kicks = responseResult.getKicks();
                                if(!CommonUtil.isEmpty(kicks)) {
                                    for(BlackListResponse.User kick : kicks) {
                                        UserItem userItem = new UserItem();
                                        userItem.setType(UserItem.KICK);
                                        userItem.setUser(kick);
                                        mUsers.add(userItem);
                                    }
                                }

                                // Uses the adapter's Handler-based notify because this runs inside
                                // the HTTP callback.
                                mUserAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }

    /**
     * Chooses its path from the row's type. Bans are lifted by posting an event with the user id,
     * with no request made here. Kicks need a confirmed server call before the row goes away.
     */
    private void removeBlack(final UserItem userItem) {
        if(userItem.getType() == UserItem.BAN) {
            EventBus.getDefault().post(new SwitchChatEvent(userItem.getUser().getId()));
            // Removal relies on UserItem's identity equality, so only this exact row object is
            // removed.
            mUsers.remove(userItem);
            mUserAdapter.notifyDataSetChanged();
        } else {
            // The path carries both the room number and the user id. The listener captures
            // userItem so the callback removes the same row that was tapped.
            HttpUtils.getInstance().interfaceapi("live/unkickout/" + mRoomNumber + "/" + userItem.getUser().getId() + "?")
                    .executeGet(new HttpUtils.HttpListener() {
                        @Override
                        public void onException(Throwable e) {
                            showToastShort("网络异常");
                        }

                        @Override
                        public void onHttpSuccess(String string) {
                            try {
                                TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                                };
                                Type type = typetoken.getType();
                                Gson gson = new Gson();
                                ResponseResult responseresult = gson.fromJson(string, type);
                                // On a non-200 code the row stays and the server's api_msg is
                                // shown. A parse failure shows a fixed toast and also keeps the
                                // row.
                                if (responseresult.getApi_code().equals("200")) {
                                    showToastShort("删除成功");
                                    mUsers.remove(userItem);
                                    mUserAdapter.notifyDataSetChangedHandler();
                                } else {
                                    showToastShort(responseresult.getApi_msg());
                                }
                            } catch (Exception e) {
                                LogDebug.e(e);
                                showToastShort("操作失败");
                            }
                        }
                    });
        }
    }

    /**
     * Binds each UserItem to an item_blacklist row. Most fields come from the wrapped
     * BlackListResponse.User; only the remove label depends on the item type.
     */
    private class UserAdapter extends BaseAdapter<Holder, UserItem> {

        public UserAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_blacklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            Holder holder = new Holder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final UserItem item = getItem(position);
            final BlackListResponse.User user = item.getUser();

            holder.tv_nick.setText(user.getNickname());
            // Only the string "1" picks the boy icon; any other value, null included, shows the
            // girl icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // The avatar URL is built from the user id and the avatar update time, so a changed
            // avatar gets a new URL.
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // vip_util is compared with the current time in seconds. With vip_util 5000 and now
            // 4000 the badge shows; with now 6000, or vip_util 0, it is hidden.
            long viptime = user.getVip_util();
            if (viptime > 0)//是VIP
            {
                long current = CommonUtil.getCurrentMS() / 1000;
                if (current < viptime)
                    holder.iv_vip.setVisibility(View.VISIBLE);
                else
                    holder.iv_vip.setVisibility(View.INVISIBLE);
            } else
                holder.iv_vip.setVisibility(View.INVISIBLE);

            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            // An unknown rank hides the level badge with INVISIBLE, so the badge's space is kept
            // in the row layout.
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            String sign = user.getSummary();
            // An empty or missing summary uses GONE, so the row collapses with no blank line. The
            // visibility is reset on each bind because rows are recycled.
            if (CommonUtil.isEmpty(sign)) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }

            if(item.getType() == UserItem.BAN) {
                holder.tv_remove.setText("解除禁言");
            } else {
                holder.tv_remove.setText("解除限入");
            }
            // A new listener is set on each bind so a recycled row acts on its current item and
            // not on an earlier one.
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBlack(item);
                }
            });
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.tv_sign)
        public TextView tv_sign;
        @Inject(R.id.tv_remove)
        public TextView tv_remove;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Pairs a user with the list it came from. BAN and KICK are the only values set in this file,
     * and the adapter treats anything that is not BAN as a kick.
     */
    private class UserItem implements Serializable {
        public static final int BAN = 0, KICK = 1;
        private int type;
        private BlackListResponse.User user;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public BlackListResponse.User getUser() {
            return user;
        }

        public void setUser(BlackListResponse.User user) {
            this.user = user;
        }
    }
}
