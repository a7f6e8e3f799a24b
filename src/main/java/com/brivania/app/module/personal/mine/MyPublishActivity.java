/*
 * Hosts a DynamicListFragment for the current user's userid in R.id.framelayout and lets iv_mode
 * switch that fragment between its display modes. The fragment is built once and shown through the
 * manager from initFragmentManager. isGrid follows each toggle so that iv_mode's drawable can
 * change with it.
 */
package com.brivania.app.module.personal.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

/** 我的发布 */
public class MyPublishActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_mode)
    private ImageView iv_mode;
    /**
     * Starts false and flips only when the fragment exists, which keeps it in step with the
     * changeMode calls.
     */
    private boolean isGrid = false;
    private FragmentManager mFragmentManager;
    private DynamicListFragment mDynamicListFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mypublish);
    }

    @Override
    protected void initViews() {}

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_mode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_mode:
                if (mDynamicListFragment != null) {
                    mDynamicListFragment.changeMode();
                    // The listmode drawable is shown when isGrid becomes true, and gridmode when
                    // it becomes false.
                    if (isGrid) {
                        isGrid = false;
                        iv_mode.setImageResource(R.drawable.gridmode);
                    } else {
                        isGrid = true;
                        iv_mode.setImageResource(R.drawable.listmode);
                    }
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The manager must exist before showDynamicListFragment uses it.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showDynamicListFragment();
    }

    private void showDynamicListFragment() {
        // Created once with the userid read at that moment; later calls reshow the same instance.
        if (mDynamicListFragment == null) {
            mDynamicListFragment = new DynamicListFragment(App.getApp().getUserInfo().getUserid());
        }
        mFragmentManager.showFragment(mDynamicListFragment);
    }
}
