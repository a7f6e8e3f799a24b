/*
 * Hosts three record lists as pages of a ConvenientBanner, with three tab labels and a sliding
 * underline that follow the pager. afterOnCreate adds the pages in a fixed order: charge, then
 * send, then receive. onClick and onPageSelected hard-code the same indices, so all three places
 * must change together. Tapping a tab moves the pager. Moving the pager drives the underline
 * offset and decides which label is selected.
 */
package com.brivania.app.module.personal.record;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseFragmentAdapter;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.banner.ConvenientBanner;

/**
 * 账单记录的主界面
 */
public class BillRecordActivity extends BaseActivity {
    /**
     * Pager that holds the three record fragments; page indices 0, 1 and 2 map to charge, send and
     * receive.
     */
    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_charge)
    private TextView tv_charge;
    @Inject(R.id.tv_receive)
    private TextView tv_receive;
    @Inject(R.id.tv_send)
    private TextView tv_send;
    /**
     * Moved sideways while paging; with no offset it sits at page 1, the send tab.
     */
    @Inject(R.id.underline)
    private View underline;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_billrecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_charge.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
        tv_send.setOnClickListener(this);

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // now is the fractional page, e.g. halfway from page 0 to page 1 gives 0.5.
                // Subtracting 1 makes page 1 the zero point. Page 0 then shifts by minus one unit
                // of the distance CommonUtil.getViewDistX reports between tv_send and tv_charge,
                // 0.5 by minus half a unit, and page 2 by plus one unit.
                float now = (position + positionOffset);
                underline.setTranslationX((now - 1) * CommonUtil.getViewDistX(tv_send, tv_charge));
            }

            @Override
            public void onPageSelected(int position) {
                // Only changes which label is highlighted; any index outside 0 to 2 is ignored.
                switch (position) {
                    case 0:
                        onChargeSelected();
                        break;
                    case 1:
                        onSendSelected();
                        break;
                    case 2:
                        onReceiveSelected();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab taps only change the pager's page here; label selection is left to onPageSelected.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                // 选中送出记录
                cb_banner.setCurrentItem(1);
                break;
            case R.id.tv_charge:
                // 充值记录
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_receive:
                // 选中收入记录
                cb_banner.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The order of the adds defines the page indices that onClick and onPageSelected rely on.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        ChargeRecordFragment crf = new ChargeRecordFragment();
        SendGiftRecordFragment srf = new SendGiftRecordFragment();
        ReceiveGiftRecordFragment rrf = new ReceiveGiftRecordFragment();
        fragments.add(crf);
        fragments.add(srf);
        fragments.add(rrf);
        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);
        // With three pages, an off-screen limit of 3 keeps all three pages held by the ViewPager
        // when switching tabs, so their loaded lists stay in place.
        cb_banner.getViewPager().setOffscreenPageLimit(3);
        cb_banner.setCurrentItem(0);
        // Sets the first tab's highlight directly instead of waiting for a page-selected callback
        // for the starting page.
        onChargeSelected();
    }

    /**
     * Together with the two helpers below, keeps exactly one of the three labels selected at a
     * time.
     */
    private void onChargeSelected(){
        tv_charge.setSelected(true);
        tv_send.setSelected(false);
        tv_receive.setSelected(false);
    }

    private void onSendSelected(){
        tv_charge.setSelected(false);
        tv_send.setSelected(true);
        tv_receive.setSelected(false);
    }

    private void onReceiveSelected(){
        tv_charge.setSelected(false);
        tv_send.setSelected(false);
        tv_receive.setSelected(true);
    }

    /**
     * Only passes the fragment list through; page creation comes from BaseFragmentAdapter.
     */
    private class Adapter extends BaseFragmentAdapter<BaseFragment> {
        public Adapter(Context context, FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(context, fm, fragments);
        }
    }
}
