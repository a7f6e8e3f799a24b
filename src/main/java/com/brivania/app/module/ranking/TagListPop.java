/*
 * Shows a list of tags in a popup and reports which row the user tapped. The popup owns one tag
 * list, and its adapter holds that same list, so setTags refills it in place and then refreshes
 * the adapter. A tap on a row sends the row position to the Listener and closes the popup; a tap
 * on the outer layout closes it with no callback. setTags may be called before or after the views
 * exist, because afterOnCreate makes an empty list only when none was set yet.
 */
package com.brivania.app.module.ranking;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BasePopWindow;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.pojo.ranklist.TagListResponse;

import java.util.ArrayList;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

public class TagListPop extends BasePopWindow {

    private ArrayList<TagListResponse.Tag> mTags;
    private Adapter mAdapter;

    /**
     * Callback with an empty default body, so a caller overrides only what it needs; the value
     * passed is the adapter position, an index into the list given to setTags.
     */
    public static class Listener{
        public void onSelected(int selected){

        }
    }

    @Inject(value = R.id.rv_tags)
    private RecyclerView rv_tags;
    @Inject(value = R.id.parentLL)
    private LinearLayout parentLL;

    private Listener listener;

    public TagListPop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        // Width and height are fractions handed to the base popup sizing, here full width and half
        // height.
        setWidth(1.0f);
        setHeight(0.5f);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        // The listener is optional: with none set, a row tap still dismisses the popup.
        rv_tags.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    listener.onSelected(position);
                }
                dismiss();
            }
        });
        // The outer layout surrounds the list, so a tap outside the rows closes the popup without
        // a selection.
        parentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void afterOnCreate() {
        // Tags set before creation are kept; otherwise an empty list is made so the adapter always
        // gets a non-null list.
        if (mTags == null) {
            mTags = new ArrayList<>();
        }
            rv_tags.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter gets the mTags instance itself, not a copy, which is why setTags must
            // change this list's contents rather than replace the reference.
            mAdapter = new Adapter(getContext(), mTags);
            rv_tags.setAdapter(mAdapter);
            rv_tags.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST,
                    getContext().getResources().getDrawable(R.drawable.shape_div1)));
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_ranktaglist);
    }

    private class Adapter extends BaseAdapter<Holder, TagListResponse.Tag> {

        public Adapter(Context context, ArrayList<TagListResponse.Tag> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ranktaglist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Each row shows the tag's gift name for the bound position.
            holder.tv_tag.setText(getItem(position).getGift_name());
        }


    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(value = R.id.tv_tag)
        public TextView tv_tag;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Before afterOnCreate the caller's list becomes mTags itself, so later calls clear and refill
     * that caller-owned list. After creation the contents are copied in and the adapter is told to
     * redraw all rows.
     */
    public void setTags(ArrayList<TagListResponse.Tag> tags) {
        if (mTags == null) {
            mTags = tags;
        } else {
            // Clearing would empty both when tags is mTags itself, so the copy is skipped then.
            if (tags != mTags) {
                mTags.clear();
                mTags.addAll(tags);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
