/*
 * Shows a pop-up list of fixed gift quantities and reports the one tapped. afterOnCreate fills a
 * list of nine numbers, wraps it in the inner Adapter and attaches it to the injected RecyclerView
 * as a vertical list with dividers. Each row's click hands its number to the Listener stored by
 * setListener, then dismisses the pop-up.
 */
package com.brivania.app.widget.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BasePopWindow;
import com.brivania.app.base.adapter.BaseAdapter;

import java.util.ArrayList;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

/**
 * 赠送礼物数量弹出框
 */
public class SendGiftNumPop extends BasePopWindow {

    @Inject(R.id.rv_num)
    private RecyclerView rv_num;

    /**
     * Quantities offered, in display order; the Adapter reads its rows from this list, so adding
     * or reordering entries here changes the menu directly.
     */
    private ArrayList<Integer> mNums;
    private Adapter mAdapter;

    public SendGiftNumPop(Context context) {
        super(context);
    }

    /**
     * 布局视图
     */
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_sendgift_num);
    }

    /**
     * 控件初始化
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void afterOnCreate() {
        // Builds the list and adapter anew on each call, and needs rv_num to be injected already
        // or setLayoutManager fails.
        mNums = new ArrayList<>();
        mNums.add(1);
        mNums.add(50);
        mNums.add(99);
        mNums.add(100);
        mNums.add(300);
        mNums.add(520);
        mNums.add(999);
        mNums.add(1314);
        mNums.add(3344);
        mAdapter = new Adapter(getContext(), mNums);
        rv_num.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_num.setAdapter(mAdapter);
        rv_num.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getContext().getResources().getDrawable(R.drawable.shape_div)));
    }

    @Override
    public void onSetAttr() {
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty method rather than an interface, so callers override onSelected only;
     * with no listener set, a tap still closes the pop-up.
     */
    public static class Listener {
        public void onSelected(int num) {
        }
    }

    private class Adapter extends BaseAdapter<Holder, Integer> {

        public Adapter(Context context, ArrayList<Integer> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_sendgift_num, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new Holder(view);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            holder.tv_num.setText(String.valueOf(getItem(position)));
            // position is captured at bind time, and this class does not modify the list after
            // creation, so getItem(position) at click time returns the number shown in the row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelected(getItem(position));
                    }
                    // Dismisses after notifying, so the listener runs while the pop-up is still
                    // showing.
                    dismiss();
                }
            });
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.tv_num)
        public TextView tv_num;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
