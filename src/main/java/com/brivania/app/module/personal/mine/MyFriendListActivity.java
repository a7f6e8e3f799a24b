/*
 * Shows fans (page 0) and favorites (page 1) as swipeable pages in a ConvenientBanner, with two
 * tab labels and an underline that slides along with the swipe. Tabs and pages stay in step both
 * ways: tapping a tab sets the current page, and selecting a page updates which tab is marked. The
 * search box opens a user list fragment inside R.id.framelayout when the keyboard's search action
 * fires, and clearing the text hides it again. That fragment is created on the first search and
 * reused afterwards with the new key.
 */
package com.brivania.app.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseFragmentAdapter;
import com.brivania.app.module.user.FanFavListFragment;
import com.brivania.app.module.user.UserListFragment;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.banner.ConvenientBanner;

public class MyFriendListActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_fan)
    private TextView tv_fan;

    @Inject(R.id.tv_fav)
    private TextView tv_fav;

    @Inject(R.id.underline)
    private View underline;

    @Inject(R.id.et_search)
    private EditText et_search;

    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;

    /**
     * Bound to R.id.framelayout in afterOnCreate; it shows and hides the search fragment over the
     * pages.
     */
    private FragmentManager mFragmentManager;
    /**
     * Null until the first search, then reused.
     */
    private UserListFragment mUserListFragment;
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myfriend);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_fan.setOnClickListener(this);
        tv_fav.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs after the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showSearchResult();
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count,
                                          int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only clearing the box hides the results; typing alone never searches.
                if(CommonUtil.isEmpty(et_search.getText().toString())){
                    hideSearchResult();
                }
            }
        });
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels) {
                // With two pages, now runs from 0 to 1. The underline moves by that fraction of
                // the distance CommonUtil.getViewDistX reports between the two tabs, so halfway
                // through a swipe from page 0 (offset 0.5) it sits halfway across.
                float now = position + positionOffset;

                underline.setTranslationX(CommonUtil.getViewDistX(tv_fav, tv_fan) * now);
            }

            @Override
            public void onPageSelected(int position) {
                // Only indices 0 and 1 exist, matching the two fragments added in afterOnCreate.
                switch (position) {
                    case 0:
                        onFanSelected();
                        break;
                    case 1:
                        onFavSelected();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_fan:
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_fav:
                cb_banner.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);

        ArrayList<FanFavListFragment> fragments = new ArrayList<FanFavListFragment>();

        // Each constructor argument matches the page index the tabs use: 0 for the fan tab and 1
        // for the fav tab.
        FanFavListFragment fan = new FanFavListFragment(0);
        FanFavListFragment fav = new FanFavListFragment(1);

        fragments.add(fan);
        fragments.add(fav);

        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while the user switches between them.
        cb_banner.getViewPager().setOffscreenPageLimit(2);
        cb_banner.setCurrentItem(0);
        // Sets the tab state directly, because otherwise tab selection only changes on page-select
        // callbacks or tab taps.
        onFanSelected();
    }

    private class Adapter extends BaseFragmentAdapter<FanFavListFragment> {

        public Adapter(Context context,
                android.support.v4.app.FragmentManager fm, ArrayList<FanFavListFragment> fragments) {
            super(context, fm, fragments);
        }
    }

    private void showSearchResult() {
        if (mUserListFragment == null) {
            // Created only on the first search; later searches just replace the key on the same
            // instance.
            mUserListFragment = new UserListFragment(0);
        }
        mUserListFragment.setSearchKey(et_search.getText().toString());
        mFragmentManager.showFragment(mUserListFragment);
    }

    private void hideSearchResult() {
        mFragmentManager.hideFragment(mUserListFragment);
    }

    private void onFanSelected() {
        tv_fan.setSelected(true);
        tv_fav.setSelected(false);
    }

    private void onFavSelected() {
        tv_fan.setSelected(false);
        tv_fav.setSelected(true);
    }

}
