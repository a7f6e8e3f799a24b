/*
 * Shows a scrolling wheel of HomeTagsResponse.Data tags and reports the one the user picks. Before
 * the dialog is created, the caller passes the list through setData and a Listener through
 * setListener. afterOnCreate then loads the list into a five-row wheel with the first tag
 * preselected. Each wheel selection updates mSelected and is forwarded to Listener.onSelected, and
 * closing the dialog calls Listener.onDismiss.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.pojo.home.HomeTagsResponse;

import java.util.ArrayList;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.wheelview.wheelview_one.adapter.ArrayWheelAdapter;
import library.mlibrary.view.wheelview.wheelview_one.widget.WheelItem;
import library.mlibrary.view.wheelview.wheelview_one.widget.WheelView;

public class DynamicTagChooseDialog extends BaseDialog {

    @Inject(R.id.wv_tag)
    private WheelView wv_tag;

    private ArrayList<HomeTagsResponse.Data> mData;
    /**
     * The current tag, set to the first entry when the dialog is created and replaced on each
     * wheel selection.
     */
    private HomeTagsResponse.Data mSelected;

    /**
     * Optional; the null checks below let the dialog work without a listener.
     */
    private Listener listener;

    public DynamicTagChooseDialog(Context context) {
        super(context);
    }

    public DynamicTagChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DynamicTagChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_dynamictagchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0.0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        wv_tag.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<HomeTagsResponse.Data>() {
            @Override
            public void onItemSelected(int position, HomeTagsResponse.Data o) {
                mSelected = o;
                if (listener != null)
                    listener.onSelected(mSelected);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss();
            }
        });
    }

    /**
     * Only stores the list. It must be called with at least one tag before the dialog is created,
     * since afterOnCreate reads the first element; calls made after that do not reach the wheel.
     */
    public void setData(ArrayList<HomeTagsResponse.Data> data) {
        this.mData = data;
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Five rows are visible on the wheel at once.
        wv_tag.setWheelSize(5);
        wv_tag.setWheelAdapter(new Adapter(getActivity()));
        wv_tag.setWheelData(mData);
        // Preset so that mSelected already holds a tag before the user turns the wheel.
        mSelected = mData.get(0);
        wv_tag.setSelection(0);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor = getContext().getResources().getColor(R.color.steelblue);
        wv_tag.setStyle(style);
    }

    private class Adapter extends ArrayWheelAdapter<HomeTagsResponse.Data> {
        private Context mContext;

        public Adapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when one is given and creates a WheelItem otherwise, so the
            // cast below holds for views this adapter produced.
            if (convertView == null)
                convertView = new WheelItem(mContext);
            WheelItem wheelItem = (WheelItem) convertView;
            HomeTagsResponse.Data item = getItem(position);
            // Each row shows only the tag's name.
            wheelItem.setText(item.getName());
            return convertView;
        }
    }

    /**
     * A concrete class with empty methods, so a caller overrides only the callbacks it needs.
     */
    public static class Listener {
        public void onSelected(HomeTagsResponse.Data data) {
        }

        public void onDismiss() {
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
