/*
 * A bottom-anchored dialog for sending items to one user, with three tabs: purchasable gifts read
 * from preferences, backpack items and a game list, the last two fetched over HTTP. Each list item
 * carries its own selected flag, and a mode field decides whether the send and combo buttons read
 * the gift list or the bag list. A successful send, as reported by the Listener, starts a
 * three-second countdown that swaps the send button for a combo button, which repeats the send and
 * restarts the countdown. EventBus is registered only between onStart and onStop, so balance and
 * bag-count updates arrive only while the dialog is started. Callers set the recipient with
 * setUserid and the send handler with setListener; without a listener, sending does nothing.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.brivania.app.base.App;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.entity.event.FHBEvent;
import com.brivania.app.entity.event.GameEvent;
import com.brivania.app.entity.event.NotifyBagCountEvent;
import com.brivania.app.module.personal.mine.MyBalanceActivity;
import com.brivania.app.pojo.game.GameListResponse;
import com.brivania.app.pojo.room.BagListResponse;
import com.brivania.app.pojo.room.GiftListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.pop.SendGiftNumPop;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftDialog extends BaseDialog implements DialogInterface.OnShowListener {

    /**
     * Tells the send and combo buttons whether to read the selection from mGifts or from mBags;
     * the game tab never changes it.
     */
    private static final int MODE_GIFT = 0;
    private static final int MODE_BAG = 1;

    /**
     * Each annotated field names the view id it is bound to in dialog_gift.
     */
    @Inject(R.id.rv_gifts)
    private RecyclerView rv_gifts;
    @Inject(R.id.rv_game)
    private RecyclerView rv_game;
    @Inject(R.id.rv_bag)
    private RecyclerView rv_bag;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.tv_bag)
    private TextView tv_bag;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;
    @Inject(R.id.countLL)
    private LinearLayout countLL;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    @Inject(R.id.tv_money)
    private TextView tv_money;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    @Inject(R.id.tv_giftplus)
    private TextView tv_giftplus;
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;

    /**
     * Recipient id, passed as the toid argument of every onSendGift call.
     */
    private String userid;
    private Adapter mAdapter;
    private GameAdapter mGameAdapter;
    private BagAdapter mBagAdapter;
    private SendGiftNumPop mNumPop;
    private Listener listener;
    /**
     * These three lists are shared by reference with their adapters, so the network callbacks
     * refresh a list by clearing and refilling it, not by replacing it.
     */
    private ArrayList<GiftListResponse.Gift> mGifts;
    private ArrayList<GameListResponse.GameItem> mGames;
    private ArrayList<BagListResponse.BagItem> mBags;
    /**
     * Cell size in pixels, set in afterOnCreate and read by the gift and bag adapters on each
     * bind.
     */
    private int mItemWidth;
    private int mItemHeight;

    private int mode = MODE_GIFT;

    public GiftDialog(Context context) {
        super(context);
    }

    public GiftDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GiftDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_gift);
    }

    @Override
    protected void initViews() {
        // Anchors the dialog window to the bottom of the screen.
        initWindow(1, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        // The dialog itself handles every click through onClick, dispatching on the view id.
        setOnShowListener(this);
        tv_sendgif.setOnClickListener(this);
        countLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        tv_bag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Selection is stored on the item objects, so it survives tab switches; the send
            // button is enabled only if a gift is still selected.
            case R.id.tv_gift: {
                tv_gift.setSelected(true);
                tv_game.setSelected(false);
                tv_bag.setSelected(false);
                giftRL.setVisibility(View.VISIBLE);
                rv_game.setVisibility(View.GONE);
                rv_gifts.setVisibility(View.VISIBLE);
                rv_bag.setVisibility(View.GONE);
                mode = MODE_GIFT;
                GiftListResponse.Gift gift1 = getSelectedGift();
                if (gift1 == null) {
                    tv_sendgif.setEnabled(false);
                } else {
                    tv_sendgif.setEnabled(true);
                }
            }
            break;
            case R.id.countLL:
                showNumPop();
                break;
            case R.id.chargeLL:
                getActivity().startActivity(new Intent(getActivity(), MyBalanceActivity.class));
                cancel();
                break;
            // Hides the gift area and shows the game list, fetching games again on every visit;
            // mode keeps its previous value.
            case R.id.tv_game: {
                tv_gift.setSelected(false);
                tv_game.setSelected(true);
                tv_bag.setSelected(false);
                giftRL.setVisibility(View.GONE);
                rv_game.setVisibility(View.VISIBLE);
                getGames();
            }
            break;
            // Same as the gift tab but for the backpack; the send button state follows whichever
            // bag item is selected.
            case R.id.tv_bag: {
                tv_gift.setSelected(false);
                tv_game.setSelected(false);
                tv_bag.setSelected(true);
                giftRL.setVisibility(View.VISIBLE);
                rv_game.setVisibility(View.GONE);
                rv_bag.setVisibility(View.VISIBLE);
                rv_gifts.setVisibility(View.GONE);
                mode = MODE_BAG;
                BagListResponse.BagItem bag = getSelectedBag();
                if (bag == null) {
                    tv_sendgif.setEnabled(false);
                } else {
                    tv_sendgif.setEnabled(true);
                }
            }
            break;
            // In gift mode the balance string is parsed as a long and compared with price times
            // count, e.g. price 10 and count 66 need a balance of at least 660. Any exception
            // thrown here is logged and nothing is sent.
            case R.id.tv_sendgif:
                if (listener != null) {
                    if (mode == MODE_GIFT) {
                        GiftListResponse.Gift gift = getSelectedGift();
                        try {
                            long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                            long price = gift.getPrice() * selectedCount;
                            if (myxingbi >= price) {
                                if (listener.onSendGift(gift.getId(), userid, selectedCount)) {
                                    // Only a true result from the listener starts the countdown,
                                    // which hides this button and shows the combo button.
                                    timeTask.start();
                                }
                            } else {
                                showToastShort("余额不足！");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    } else {
                        // Bag items are already owned, so no balance check is made; the id sent is
                        // that of the inner item, not the bag entry.
                        BagListResponse.BagItem gift = getSelectedBag();
                        if (listener.onSendGift(gift.getItem().getId(), userid, selectedCount)) {
                            timeTask.start();
                        }
                    }
                }
                break;
            // The combo button repeats the same send with the same count; reStart resets the
            // countdown to the full three seconds after each successful send.
            case R.id.giftplusLL:
                if (listener != null) {
                    if (mode == MODE_GIFT) {
                        GiftListResponse.Gift gift = getSelectedGift();
                        try {
                            long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                            long price = gift.getPrice() * selectedCount;
                            if (myxingbi >= price) {
                                if (listener.onSendGift(gift.getId(), userid, selectedCount)) {
                                    timeTask.reStart();
                                }
                            } else {
                                showToastShort("余额不足！");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    } else {
                        BagListResponse.BagItem gift = getSelectedBag();
                        if (gift != null && listener.onSendGift(gift.getItem().getId(), userid, selectedCount)) {
                            timeTask.reStart();
                        }
                    }
                }
                break;
        }
    }

    private void showNumPop() {
        // The pop is built once, on first use; its callback writes selectedCount, which both the
        // send and combo buttons read.
        if (mNumPop == null) {
            mNumPop = new SendGiftNumPop(getActivity());
            mNumPop.setListener(new SendGiftNumPop.Listener() {
                @Override
                public void onSelected(int num) {
                    selectedCount = num;
                    tv_count.setText(String.valueOf(selectedCount));
                }
            });
        }
        // The negative y offset, 45 plus 125 dip converted, lifts the pop so it opens above
        // countLL instead of below it.
        int height = CommonUtil.dip2px(125, getActivity());
        int offy = -(CommonUtil.dip2px(45, getActivity()) + height);
        mNumPop.showAsDropDown(countLL, 0, offy);
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // Each time the dialog appears, the balance label is refreshed and the send button is
        // shown in place of the combo button.
        tv_money.setText(App.getApp().getUserInfo().getBalance());
        giftplusLL.setVisibility(View.INVISIBLE);
        tv_sendgif.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscriptions are live only while the dialog is started; unregistering happens before
        // super.onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The lists and adapters must exist before getGames and getBags run, because their
        // callbacks clear and refill mGames and mBags and notify those adapters.
        initList();
        initGameList();
        initBagList();
        getGames();
        getBags();
        // The gift list read from preferences may already hold a selected gift; the send button is
        // disabled only if it does not.
        if (getSelectedGift() == null) {
            tv_sendgif.setEnabled(false);
        }
        tv_gift.setSelected(true);
        tv_game.setSelected(false);
        tv_bag.setSelected(false);

        // Four cells fit across the screen, minus 4 px each. For example, a width of 1080 gives
        // 1080/4-4 = 266 and a height of (int) 319.2 = 319. The game list is then 638 px plus 55
        // dip tall, and the bag list is 638 px.
        mItemWidth = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 4 - 4;
        mItemHeight = (int) (mItemWidth * 1.2);
        rv_game.getLayoutParams().height = mItemHeight * 2 + CommonUtil.dip2px(55, getActivity());
        rv_bag.getLayoutParams().height = mItemHeight * 2;
    }

    private void initList() {
        mGifts = new ArrayList<>();
        // mGifts is replaced by the list from preferences, and the adapter is given that instance.
        mGifts = App.getApp().getGiftListFromPreference();
        mAdapter = new Adapter(getActivity(), mGifts);
        // A horizontal grid with span 2 lays out two rows that scroll sideways.
        rv_gifts.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
        rv_gifts.setAdapter(mAdapter);
        rv_gifts.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.GRID_LIST, getActivity().getResources().getDrawable(R.drawable.shape_div)));
    }

    private void initBagList() {
        mBags = new ArrayList<>();
        mBagAdapter = new BagAdapter(getActivity(), mBags);
        rv_bag.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
        rv_bag.setAdapter(mBagAdapter);
        rv_bag.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.GRID_LIST, getActivity().getResources().getDrawable(R.drawable.shape_div)));
    }

    private void initGameList() {
        mGames = new ArrayList<>();
        mGameAdapter = new GameAdapter(getActivity(), mGames);
        // Games use a plain vertical list, with one row per game.
        rv_game.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_game.setAdapter(mGameAdapter);
        rv_game.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL_LIST, getActivity().getResources().getDrawable(R.drawable.shape_div)));
    }

    private void getGames() {
        // Failures passed to onException are ignored. A response whose api_code is "200" replaces
        // the list contents, and null or empty data leaves the list empty. Parse errors are logged
        // and leave the list unchanged.
        HttpUtils.getInstance().interfaceapi("game/list?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            TypeToken<GameListResponse> typeToken = new TypeToken<GameListResponse>() {
                            };
                            Type type = typeToken.getType();
                            GameListResponse responseResult = gson.fromJson(string, type);
                            if (responseResult.getApi_code().equals("200")) {
                                ArrayList<GameListResponse.GameItem> games = responseResult.getData();
                                mGames.clear();
                                if (!CommonUtil.isEmpty(games)) {
                                    mGames.addAll(games);
                                }
                                mGameAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }

    private void getBags() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Requests the first page with up to 1000 entries, so the whole backpack arrives in one
        // call.
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().interfaceapi("user/backpack/list?").params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            TypeToken<BagListResponse> typeToken = new TypeToken<BagListResponse>() {
                            };
                            Type type = typeToken.getType();
                            BagListResponse responseResult = gson.fromJson(string, type);
                            if (responseResult.getApi_code().equals("200")) {
                                ArrayList<BagListResponse.BagItem> bags = responseResult.getData();
                                mBags.clear();
                                if (!CommonUtil.isEmpty(bags)) {
                                    mBags.addAll(bags);
                                }
                                mBagAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }

    /**
     * Refreshes the balance label on the main thread whenever an event of this dialog's own type
     * is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyMoney(GiftDialog heihei) {
        tv_money.setText(App.getApp().getUserInfo().getBalance());
    }

    /**
     * Updates only the first bag entry whose inner item id matches and whose count is above zero.
     * The event count is subtracted and the result is clamped at zero, e.g. 3 held minus 5 gives
     * 0. This runs on an EventBus background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void notifyCount(NotifyBagCountEvent event) {
        for (BagListResponse.BagItem bag : mBags) {
            if (event.getId().equals(bag.getItem().getId()) && bag.getItem_num() > 0) {
                int count = bag.getItem_num();
                count = count - event.getCount();
                if (count < 0) {
                    count = 0;
                }
                bag.setItem_num(count);
                mBagAdapter.notifyDataSetChangedHandler();
                break;
            }
        }
    }

    /**
     * Tapping the selected gift deselects it and disables sending. Tapping another gift cancels
     * any countdown, restores the send button and clears every flag before setting this one, so at
     * most one gift is selected.
     */
    private void setSelected(GiftListResponse.Gift gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            for (GiftListResponse.Gift item : mGifts) {
                item.setSelected(false);
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
    }

    /**
     * The same toggle rule applies to backpack items, scoped to mBags.
     */
    private void setSelected(BagListResponse.BagItem gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            for (BagListResponse.BagItem item : mBags) {
                item.setSelected(false);
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
    }

    /**
     * Scans the whole list and returns the last selected gift, or null if none is selected.
     */
    private GiftListResponse.Gift getSelectedGift() {
        GiftListResponse.Gift gift = null;
        for (GiftListResponse.Gift item : mGifts) {
            if (item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }

    /**
     * Returns the last selected bag entry, or null; the bag branch of the send button does not
     * check this null.
     */
    private BagListResponse.BagItem getSelectedBag() {
        BagListResponse.BagItem gift = null;
        for (BagListResponse.BagItem item : mBags) {
            if (item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }

    /**
     * The count sent with each gift starts at 1 and changes only through the number pop.
     */
    private int selectedCount = 1;
    private long mGiftPlusTime = 3 * 1000;
    /**
     * The countdown runs for 3000 ms with a tick every 100 ms.
     */
    GiftPlusTimeTask timeTask = new GiftPlusTimeTask(mGiftPlusTime, 100);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The default onSendGift returns true, so subclasses decide whether a send counts as done and
     * starts the countdown. onGiftPlus is never called here.
     */
    public static class Listener {
        public boolean onSendGift(String giftid, String toid, int count) {
            return true;
        }

        public void onGiftPlus(String giftid, int count) {

        }
    }

    /**
     * Shows the remaining time in tenths of a second, e.g. 30 at start and 25 when 2500 ms are
     * left. Finishing the countdown restores the send button.
     */
    private class GiftPlusTimeTask extends CountDownTimer {

        public GiftPlusTimeTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            giftplusLL.setVisibility(View.VISIBLE);
            tv_sendgif.setVisibility(View.INVISIBLE);
            tv_giftplus.setText(String.valueOf(mGiftPlusTime / 100));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_giftplus.setText(String.valueOf(millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grid adapter for purchasable gifts. Position 0 uses its own view type and layout, and
     * tapping it posts an FHBEvent and closes the dialog instead of selecting it.
     */
    private class Adapter extends BaseAdapter<Holder, GiftListResponse.Gift> {

        public Adapter(Context context, ArrayList<GiftListResponse.Gift> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist_redpack, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist, parent, false);
                    break;
            }

            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Every cell gets the size computed in afterOnCreate, not the size in its layout.
            holder.itemView.getLayoutParams().width = mItemWidth;
            holder.itemView.getLayoutParams().height = mItemHeight;

            final GiftListResponse.Gift gift = getItem(position);

            // The icon path is turned into a full URL by NetConfig and loaded at 150 by 150.
            Utils.showImage(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getIcon()));
            if (position == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new FHBEvent());
                        dismiss();
                    }
                });
            } else {
                // Only positions after 0 bind price, exp and selection, since the first cell is
                // never selectable.
                holder.tv_price.setText(String.valueOf(gift.getPrice()));
                holder.tv_exp.setText(String.valueOf(gift.getExp()));

                holder.itemView.setSelected(gift.isSelected());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the toggle, every cell is rebound so the previously selected one
                        // loses its highlight.
                        setSelected(gift);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Holder fields are bound by view id, and the first-cell layout is held by this type too.
     */
    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_gift)
        public ImageView iv_gift;
        @Inject(R.id.tv_price)
        public TextView tv_price;
        @Inject(R.id.tv_exp)
        public TextView tv_exp;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter for owned backpack items; each cell shows the item icon, remaining count and exp.
     */
    private class BagAdapter extends BaseAdapter<BagHolder, BagListResponse.BagItem> {

        public BagAdapter(Context context, ArrayList<BagListResponse.BagItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_baglist, parent, false);
        }

        @Override
        protected BagHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BagHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(BagHolder holder, int position) {
            // Bag cells are square, because the width value is used for the height as well.
            holder.itemView.getLayoutParams().width = mItemWidth;
            holder.itemView.getLayoutParams().height = mItemWidth;

            final BagListResponse.BagItem gift = getItem(position);

            Utils.showImage(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getItem().getIcon()));
            // Shows the count held, which notifyCount lowers after a send.
            holder.tv_count.setText(String.valueOf(gift.getItem_num()));
            holder.tv_exp.setText(String.valueOf(gift.getItem().getExp()));

            holder.itemView.setSelected(gift.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(gift);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class BagHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_gift)
        public ImageView iv_gift;
        @Inject(R.id.tv_count)
        public TextView tv_count;
        @Inject(R.id.tv_exp)
        public TextView tv_exp;

        public BagHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Game rows are not selectable; each row only launches its game.
     */
    private class GameAdapter extends BaseAdapter<GameHolder, GameListResponse.GameItem> {

        public GameAdapter(Context context, ArrayList<GameListResponse.GameItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_game_list, parent, false);
        }

        @Override
        protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GameHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(GameHolder holder, int position) {
            final GameListResponse.GameItem item = getItem(position);

            holder.tv_num.setText(String.valueOf(item.getOnline()));
            holder.tv_name.setText(item.getName());
            // Game icons are loaded from the value as given, without NetConfig.
            Utils.showImage(getContext(), holder.iv_ico, 150, 150, item.getIcon());

            holder.tv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the game's address with the user's token appended as a query
                    // parameter, e.g. address A becomes A?token=T, together with the game name,
                    // then closes the dialog.
                    EventBus.getDefault().post(new GameEvent(item.getHttp_address() + "?token=" + App.getApp().getUserInfo().getToken(), item.getName()));
                    dismiss();
                }
            });
        }
    }

    /**
     * Row views for a game: icon, name, online count and the play button.
     */
    private class GameHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_ico)
        public ImageView iv_ico;
        @Inject(R.id.tv_name)
        public TextView tv_name;
        @Inject(R.id.tv_num)
        public TextView tv_num;
        @Inject(R.id.tv_play)
        public TextView tv_play;

        public GameHolder(View itemView) {
            super(itemView);
        }
    }
}
