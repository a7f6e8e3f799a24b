/*
 * Builds banner pages for a ViewPager on demand. instantiateItem asks the subclass for a view and
 * a holder, injects the holder from that view, binds it to the position's item and adds the view
 * to the container. The view itself is the page key, so isViewFromObject compares by identity and
 * destroyItem removes that same view. The item list is held by reference, so after changing it the
 * caller must call notifyDataSetChanged, as PagerAdapter requires.
 */
package com.brivania.app.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import library.mlibrary.util.inject.InjectUtil;

/** Pager adapter for banners: every page instance gets a fresh view and holder (looping banners repeat pages). */
public abstract class BaseBannerAdapter<H extends RecyclerView.ViewHolder, T> extends PagerAdapter {
    private final Context mContext;
    private final ArrayList<T> mDatas;

    public BaseBannerAdapter(Context context, ArrayList<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract H createViewHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void onBindViewHolder(H holder, int position);

    public Context getContext() {
        return mContext;
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every page gets view type 0 because a pager passes no view type, so pages can only
        // differ through binding.
        View itemView = createItemView(container, 0);
        H holder = createViewHolder(container, itemView, 0);
        InjectUtil.inject(holder, itemView);
        onBindViewHolder(holder, position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, hence the cast.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
