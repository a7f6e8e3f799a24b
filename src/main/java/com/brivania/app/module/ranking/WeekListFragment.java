/*
 * Hosts two ranking lists behind two tab labels and shows one at a time in the framelayout
 * container. Each list fragment is made on first selection and kept, so switching tabs reuses it.
 * afterOnCreate must set up the fragment manager before the first selection, because both select
 * methods use it.
 */
package com.brivania.app.module.ranking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseFragment;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

public class WeekListFragment extends BaseFragment {

    private RankListFragment mSendListFragment;
    private RankListFragment mReceiveListFragment;


    @Inject(value = R.id.tv_send)
    private TextView tv_send;
    @Inject(value = R.id.tv_receive)
    private TextView tv_receive;

    /**
     * Set in afterOnCreate; both select methods use it, so neither may run before that.
     */
    FragmentManager mFragmentManager;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_weeklist);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                selectSendList();
                break;
            case R.id.tv_receive:
                selectReceiveList();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Must come before selectSendList below, which shows its fragment through this manager.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        selectSendList();//默认加载送出榜
    }

    private void selectSendList() {
        tv_send.setSelected(true);
        tv_receive.setSelected(false);
        // The fragment is made once and cached, so repeated taps show the same instance and keep
        // its state.
        if (mSendListFragment == null) {
            mSendListFragment = new RankListFragment(3);
        }
        // Tab highlight is set above before the swap, so the selected label and the shown list
        // stay paired.
        mFragmentManager.showChildFragment(mSendListFragment);
    }

    private void selectReceiveList() {
        tv_send.setSelected(false);
        tv_receive.setSelected(true);
        if (mReceiveListFragment == null) {
            mReceiveListFragment = new RankListFragment(4);
        }
        mFragmentManager.showChildFragment(mReceiveListFragment);

    }

}
