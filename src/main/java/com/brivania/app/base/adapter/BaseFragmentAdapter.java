/*
 * Hands a caller-supplied list of fragments to a ViewPager by index, with the page count equal to
 * the list size. FragmentPagerAdapter calls getItem only when its FragmentManager holds no
 * fragment yet for a position, so replacing a list entry later does not replace a page that was
 * already created.
 */
package com.brivania.app.base.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pager adapter showing one fragment of the given list per page. */
public class BaseFragmentAdapter<F extends Fragment> extends FragmentPagerAdapter {
    private final Context mContext;
    private final ArrayList<F> mFragments;

    public BaseFragmentAdapter(Context context, FragmentManager fm, ArrayList<F> fragments) {
        super(fm);
        mContext = context;
        mFragments = fragments;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public F getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
