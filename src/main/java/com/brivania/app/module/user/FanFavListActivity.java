/*
 * Shows a list of fans or followed users inside a single fragment. The title and the fragment both
 * depend on an int type read from the launching intent. onGetIntent stores the type and initViews
 * sets the title from it. afterOnCreate builds FanFavListFragment with that type and shows it in
 * R.id.framelayout.
 */
package com.brivania.app.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

public class FanFavListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    private FragmentManager mFragmentManager;
    /**
     * Stays 0 when the intent has no "type" extra. Values other than 0 and 1 leave the title as
     * the layout set it.
     */
    private int type = 0;//0:粉丝 1关注

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_fanfavlist);
    }

    @Override
    protected void initViews() {
        // Reads type, so the title matches the intent only if onGetIntent has already run.
        switch (type) {
            case 0:
                tv_title.setText("我的粉丝");
                break;
            case 1:
                tv_title.setText("关注的人");
                break;
        }
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        // The fragment gets the type under the same "type" key the intent used.
        FanFavListFragment fanFavListFragment = new FanFavListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fanFavListFragment.setArguments(bundle);
        mFragmentManager.showFragment(fanFavListFragment);
    }
}
