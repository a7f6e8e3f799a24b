/*
 * Shows a bottom-anchored dialog that loads a room's guard list over HTTP and lets each entry be
 * removed. afterOnCreate sizes the root layout, builds the adapter over mUsers and makes the first
 * request. The show listener requests again each time the dialog is shown. A reply is parsed with
 * Gson, and on API code "200" the contents of mUsers are replaced on the UI thread. A tap on a
 * row's remove text posts an AdminEvent with that user's id on EventBus and drops the row from the
 * local list. The request path reads mRoomNumber at call time, so setRoomNumber has to come before
 * creation or show.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.event.AdminEvent;
import com.brivania.app.pojo.room.AdminListResponse;
import com.brivania.app.pojo.room.AdminListResponse.Admin;
import com.brivania.app.pojo.room.AdminListResponse.User;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

public class AdminListDialog extends BaseDialog {
    public AdminListDialog(Context context) {
        super(context);
    }

    public AdminListDialog(Context context, int theme) {
        super(context, theme);
    }

    protected AdminListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.rv_users)
    private RecyclerView rv_users;

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    /**
     * Passed to UserAdapter and only ever changed in place (clear, addAll, remove), each time
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Admin> mUsers;
    private UserAdapter mUserAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_adminlist);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        // Outside touches are ignored, so the back icon handled in onClick is the visible way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        // Fetching on every show refreshes the list when the same instance is shown again; the
        // rv_users check skips the request when the list view is not set.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //显示对话框时获取数据
                if (rv_users != null) {
                    getAdminList();
                }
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

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        DisplayMetrics dm = CommonUtil.getDisplayMetrics(getActivity());
        ViewGroup.LayoutParams params = parentLL.getLayoutParams();
        // The root takes the full screen height less the status bar, e.g. 1920 - 72 = 1848 px on a
        // 1920 px display with a 72 px bar.
        params.height = dm.heightPixels - CommonUtil.getStatusBarHeight(getActivity());
        initList();
        getAdminList();
    }

    /**
     * Only stores the value; it is read when getAdminList builds its path.
     */
    public void setRoomNumber(String roomnumber) {
        mRoomNumber = roomnumber;
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST,
                getActivity().getResources().getDrawable(R.drawable.shape_div)));
    }

    private String mRoomNumber;

    /**
     * Issues a GET to /live/<room>/guard/list? with num=0 and page=1000, e.g. room 8812 gives
     * /live/8812/guard/list?. Failures change nothing: onException only defers to the base
     * listener, and a non-200 code leaves the current rows in place.
     */
    private void getAdminList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("num", "0");
        params.add("page", "1000");
        HttpUtils.getInstance().interfaceapi("/live/" + this.mRoomNumber + "/guard/list?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                    }

                    @Override
                    public void onHttpSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            AdminListResponse response = gson.fromJson(json, AdminListResponse.class);
                            // A null API code or a malformed body throws inside the try and is
                            // only logged, so the list keeps its old rows.
                            if (response.getApi_code().equals("200")) {
                                //获取数据成功
                                final ArrayList<Admin> admins = response.getData();

                                // This callback may not run on the UI thread, so the list changes
                                // there, together with its notify. Clearing first means that a
                                // successful reply with a null or empty data list shows an empty list.
                                rv_users.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mUsers.clear();
                                        if (!CommonUtil.isEmpty(admins)) {
                                            mUsers.addAll(admins);
                                        }
                                        mUserAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }

    private class UserAdapter extends BaseAdapter<Holder, Admin> {
        public UserAdapter(Context context, ArrayList<Admin> list) {
            super(context, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_blacklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Each row shows the guard user nested in the Admin item, not the Admin itself.
            final Admin item = getItem(position);
            final User user = item.getGuard();
            holder.tv_nick.setText(user.getNickname());
            // Only gender "1" gets the boy icon; null or any other value falls through to the girl
            // icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }

            // The avatar URL comes from the user id plus the avatar update time, and is requested
            // at 100 x 100.
            Utils.showImage(getContext(), holder.iv_avatar,
                    100, 100,
                    NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // The VIP badge shows only while now, in seconds, is before the stored value. For
            // example, a value of 5000 with a current time of 4000 shows it, a current time of
            // 5000 hides it, and 0 or a negative value hides it. Every branch sets the visibility,
            // because a recycled holder would otherwise keep the last row's state.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = CommonUtil.getCurrentMS() / 1000;
                if (current < viptime) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            // An unknown rank id gives no table entry and hides the level block instead of showing
            // stale data.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            String sign = user.getSummary();
            // An empty or missing summary removes the line with GONE, so the row does not reserve
            // space for it.
            if (CommonUtil.isEmpty(sign)) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }

            holder.tv_remove.setText("删除");

            // Removal here is local: the dialog makes no request itself and only posts the event
            // for whoever handles AdminEvent. The row is then removed by object match and the
            // whole list redrawn.
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //移除管理员
                    EventBus.getDefault().post(new AdminEvent(user.getId()));
                    mUsers.remove(item);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        @Inject(R.id.iv_level)
        public ImageView iv_level;

        @Inject(R.id.tv_level)
        public TextView tv_level;

        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;

        @Inject(R.id.iv_gender)
        public ImageView iv_gender;

        @Inject(R.id.tv_nick)
        public TextView tv_nick;

        @Inject(R.id.iv_vip)
        public ImageView iv_vip;

        @Inject(R.id.tv_sign)
        public TextView tv_sign;

        @Inject(R.id.tv_remove)
        public TextView tv_remove;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
