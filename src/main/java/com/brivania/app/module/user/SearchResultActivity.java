/*
 * Shows the results of a filtered search by reading the SearchParams that SearchActivity stored
 * under "searchkey". It passes them as arguments to a single UserListFragment placed in
 * R.id.framelayout.
 */
package com.brivania.app.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.entity.SearchParams;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

public class SearchResultActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    private FragmentManager mFragmentManager;
    private UserListFragment mUserListFragment;
    private SearchParams mParams;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_searchresult);
    }

    @Override
    protected void initViews() {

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
        // afterOnCreate forwards mParams unchanged, so this extra must already be read by the time
        // that method runs.
        mParams = (SearchParams) intent.getSerializableExtra("searchkey");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showSearchResult();
    }

    private void showSearchResult() {
        if (mUserListFragment == null) {
            mUserListFragment = new UserListFragment(1);
        }

        // The params reach the fragment as arguments under the same "searchkey" key that the
        // intent used.
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchkey", mParams);
        mUserListFragment.setArguments(bundle);
        mFragmentManager.showFragment(mUserListFragment);
    }

}
