/*
 * Collects user search filters and starts searches in two ways. Typing a keyword and pressing the
 * keyboard's search action shows an embedded UserListFragment filtered by that text, and clearing
 * the field hides it again. The gender and time button groups, the age dialog and the city and
 * star pickers all write into one shared SearchParams object. City and star choices come back
 * through onActivityResult. The submit button hands that object to SearchResultActivity under the
 * "searchkey" extra, while afterOnCreate seeds the defaults and derives isVip from the user's VIP
 * expiry.
 */
package com.brivania.app.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.entity.SearchParams;
import com.brivania.app.entity.event.SkipToVipBuyEvent;
import com.brivania.app.module.live.city.CitySelectedActivity;
import com.brivania.app.widget.dialog.AgeSelectDialog;
import com.brivania.app.widget.dialog.ConfirmDialog;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索
 *
 */
public class SearchActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_search)
    private EditText et_search;
    @Inject(R.id.tv_city)
    private TextView tv_city;
    @Inject(R.id.tv_gender_all)
    private TextView tv_gender_all;
    @Inject(R.id.tv_gender_boy)
    private TextView tv_gender_boy;
    @Inject(R.id.tv_gender_girl)
    private TextView tv_gender_girl;
    @Inject(R.id.tv_time_now)
    private TextView tv_time_now;
    @Inject(R.id.tv_time_15m)
    private TextView tv_time_15m;
    @Inject(R.id.tv_time_1h)
    private TextView tv_time_1h;
    @Inject(R.id.tv_time_1d)
    private TextView tv_time_1d;
    @Inject(R.id.tv_time_3d)
    private TextView tv_time_3d;
    @Inject(R.id.tv_age)
    private TextView tv_age;
    @Inject(R.id.tv_star)
    private TextView tv_star;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    private FragmentManager mFragmentManager;
    private UserListFragment mUserListFragment;


    private static final int REQUEST_CITY = 0;
    private static final int REQUEST_STAR = 1;
    /**
     * Single filter object that every selector on this screen changes and that is sent whole on
     * submit; afterOnCreate seeds gender "-1" and time "1", and the other fields keep whatever
     * SearchParams starts with until the user picks a value.
     */
    private SearchParams params = new SearchParams();
    private String cityId;
    private String cityName;
    private String starId;
    private String starName;
    private AgeSelectDialog mAgeSelectDialog;

    /**
     * True only when the stored VIP expiry lies after the current clock; it is computed once in
     * afterOnCreate.
     */
    private boolean isVip;
    private ConfirmDialog mVipConfirmDialog;
    /**
     * Message 0 posts SkipToVipBuyEvent(0) on the default EventBus; the VIP confirm dialog sends
     * it with a delay and then calls finish(), so the post is delivered after finish() has been
     * requested.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    EventBus.getDefault().post(new SkipToVipBuyEvent(0));
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_gender_all.setOnClickListener(this);
        tv_gender_boy.setOnClickListener(this);
        tv_gender_girl.setOnClickListener(this);
        tv_time_now.setOnClickListener(this);
        tv_time_15m.setOnClickListener(this);
        tv_time_1h.setOnClickListener(this);
        tv_time_1d.setOnClickListener(this);
        tv_time_3d.setOnClickListener(this);
        tv_age.setOnClickListener(this);
        tv_star.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        // Only IME_ACTION_SEARCH triggers the in-page search; returning false leaves the action
        // unconsumed, so the editor's default handling still runs.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){

                    showSearchResult();
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the result fragment as soon as the field becomes empty, which returns the
                // screen to the filter view; non-empty edits do nothing until the search action is
                // pressed.
                if (CommonUtil.isEmpty(et_search.getText().toString())) {
                    hideSearchResult();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                toResultActivity();
                break;
            case R.id.tv_city:
                startActivityForResult(new Intent(this, CitySelectedActivity.class), REQUEST_CITY);
                break;
            // Each gender button deselects the other two before writing its code, which keeps the
            // group single-choice: this button stores "-1", tv_gender_boy stores "1" and
            // tv_gender_girl stores "0".
            case R.id.tv_gender_all:

                tv_gender_all.setSelected(true);
                tv_gender_boy.setSelected(false);
                tv_gender_girl.setSelected(false);

                params.setGender("-1");
                break;
            case R.id.tv_gender_boy:

                tv_gender_all.setSelected(false);
                tv_gender_boy.setSelected(true);
                tv_gender_girl.setSelected(false);

                params.setGender("1");
                break;
            case R.id.tv_gender_girl:

                tv_gender_all.setSelected(false);
                tv_gender_boy.setSelected(false);
                tv_gender_girl.setSelected(true);

                params.setGender("0");
                break;
            // The five time buttons follow the same single-choice pattern and store "1" through
            // "5" in the order tv_time_now, tv_time_15m, tv_time_1h, tv_time_1d, tv_time_3d.
            case R.id.tv_time_now:

                tv_time_now.setSelected(true);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(false);

                params.setTime("1");
                break;
            case R.id.tv_time_15m:

                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(true);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(false);

                params.setTime("2");
                break;
            case R.id.tv_time_1h:

                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(true);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(false);

                params.setTime("3");
                break;
            case R.id.tv_time_1d:

                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(true);
                tv_time_3d.setSelected(false);

                params.setTime("4");
                break;
            case R.id.tv_time_3d:

                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(true);

                params.setTime("5");
                break;
            case R.id.tv_age:
                showAgeSelectDialog();
                break;
            case R.id.tv_star:
                toStarMatchActivity();
                break;
        }
    }

    /**
     * Sends the current starId as "starid", which is null until a star has come back once; the
     * picker's answer returns through onActivityResult with REQUEST_STAR.
     */
    private void toStarMatchActivity() {
        Intent intent = new Intent(this, StarMatchActivity.class);
        intent.putExtra("starid", starId);
        startActivityForResult(intent, REQUEST_STAR);
    }

    /**
     * Only the filter selections in params travel under "searchkey"; the keyword typed in
     * et_search is never written into params, so it is not part of this search.
     */
    private void toResultActivity() {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("searchkey", params);
        startActivity(intent);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Must run before showSearchResult or hideSearchResult, because both use mFragmentManager.
        mFragmentManager = initFragmentManager(R.id.framelayout);

        //初始默认值
        tv_gender_all.setSelected(true);
        tv_time_now.setSelected(true);
        // These defaults match the tv_gender_all and tv_time_now buttons selected just above, so
        // the UI and params agree before any click.
        params.setGender("-1");
        params.setTime("1");

        // The expiry is multiplied by 1000 to compare it with the millisecond clock, so it is
        // treated as seconds, and 1000L keeps the product in long arithmetic. Example: an expiry
        // of 100 gives 100000 ms, which the present clock exceeds, so off is negative and isVip is
        // false. A zero or negative expiry sets false without reading the clock.
        long viptime = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (viptime > 0){
            long current = CommonUtil.getCurrentMS();
            long off = viptime - current;
            if (off > 0){
                isVip = true;
            }else {
                isVip = false;
            }
        }else {
            isVip = false;
        }

    }

    /**
     * Creates the fragment once and reuses it, refreshing its search key from the current text on
     * each search before showing it.
     */
    private void showSearchResult() {
        if (mUserListFragment == null) {
            mUserListFragment = new UserListFragment(2);
        }
        mUserListFragment.setSearchKey(et_search.getText().toString());
        mFragmentManager.showFragment(mUserListFragment);
    }

    private void hideSearchResult() {
        mFragmentManager.hideFragment(mUserListFragment);
    }

    //年龄选择
    private void showAgeSelectDialog(){
        // The dialog and its listener are built once and reused; a selection stores the id in
        // params and shows the age text on tv_age.
        if (mAgeSelectDialog == null){
            mAgeSelectDialog = new AgeSelectDialog(this);
            mAgeSelectDialog.setListener(new AgeSelectDialog.Listener() {
                @Override
                public void onSelected(String id, String age) {
                    params.setAge(id);
                    tv_age.setText(age);
                }
            });
        }
        mAgeSelectDialog.show();
    }
    //跳转购买会员
    private void skipToVipBuy(){
        // Built once on first use; confirming schedules the handler's message 0 for 50 ms later
        // and then closes this screen.
        if (mVipConfirmDialog == null){
            mVipConfirmDialog = new ConfirmDialog(this);
            mVipConfirmDialog.setTitle("温馨提示");
            mVipConfirmDialog.setTip("会员高级筛选为会员专享\n是否立即加入会员？");
            mVipConfirmDialog.setConfirm("成为会员");
            mVipConfirmDialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    mHandler.sendEmptyMessageDelayed(0, 50);
                    finish();
                }
            });
        }
        mVipConfirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK the returned id goes into both the field and params, and the returned
        // name is shown on the matching TextView.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CITY:
                    cityId = data.getStringExtra("cityid");
                    tv_city.setText(data.getStringExtra("cityname"));
                    params.setCity(cityId);
                    break;
                case REQUEST_STAR:
                    starId = data.getStringExtra("starid");
                    tv_star.setText(data.getStringExtra("starname"));
                    params.setStar(starId);
                    break;
            }

        } else {

            // Any other result, such as leaving the picker without choosing, clears that filter to
            // an empty string instead of keeping the previous choice.
            switch (requestCode) {
                case REQUEST_CITY:
                    cityId = "";
                    tv_city.setText("");
                    params.setCity(cityId);
                    break;
                case REQUEST_STAR:
                    starId = "";
                    tv_star.setText("");
                    params.setStar(starId);
                    break;
            }

        }
    }

}
