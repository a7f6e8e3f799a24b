package com.brivania.app.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import library.mlibrary.util.inject.InjectUtil;

/** RecyclerView adapter over a caller-owned list; holders get their @Inject fields from the item view. */
public abstract class BaseAdapter<H extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<H> {
    private final Context mContext;
    /**
     * The caller's list is held as given, not copied; changes the caller makes show only after a
     * notify call.
     */
    private final ArrayList<T> mDatas;
    /**
     * Bound to the main looper whatever thread builds the adapter, so posted work always runs on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseAdapter(Context context, ArrayList<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    protected abstract H createViewHolder(ViewGroup parent, View itemView, int viewType);

    protected abstract void afterBindViewHolder(H holder, int position);

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        H holder = createViewHolder(parent, itemView, viewType);
        // Injection runs after createViewHolder returns, so injected fields are still unset inside
        // createViewHolder.
        InjectUtil.inject(holder, itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        afterBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public Context getContext() {
        return mContext;
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    /** Data often changes on HTTP worker threads, so the refresh runs on the main thread. */
    public void notifyDataSetChangedHandler() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /** Adds a row and refreshes, both on the main thread, so no layout sees the list change before its notify. */
    public void addHandler(final T item) {
        // Posted even when called on the main thread, so the row is added on a later loop pass,
        // not before this returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDatas.add(item);
                notifyDataSetChanged();
            }
        });
    }
}
