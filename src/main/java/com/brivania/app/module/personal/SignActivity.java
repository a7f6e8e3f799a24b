/*
 * Shows the current month's sign-in calendar and a panel for today, letting the user sign in once
 * per day. afterOnCreate fills the header, builds the month grid in initList, then calls
 * querySignList. querySignList and signIn parse the reply into mSign and refill mSigns, which the
 * Adapter reads on every bind to mark signed days. checkTodaySigned then sets isTodaySigned from
 * mSigns, and showInfo hands the panel update to mHandler. iv_switch toggles which of the two
 * panels is visible.
 */
package com.brivania.app.module.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.pojo.personal.SignInListResponse;
import com.brivania.app.util.HttpUtils;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

/**
 * Note：签到
 */

public class SignActivity extends BaseActivity {
    /**
     * currentMode holds one of these two values, and switchMode flips between them.
     */
    private static final int MODE_SIGN = 0;
    private static final int MODE_CALENDAR = 1;


    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_ym)
    private TextView tv_ym;
    @Inject(R.id.iv_switch)
    private ImageView iv_switch;
    @Inject(R.id.calendarLL)
    private LinearLayout calendarLL;
    @Inject(R.id.rv_calendar)
    private RecyclerView rv_calendar;
    @Inject(R.id.signRL)
    private RelativeLayout signRL;
    @Inject(R.id.tv_date)
    private TextView tv_date;
    @Inject(R.id.tv_tip)
    private TextView tv_tip;
    @Inject(R.id.tv_week)
    private TextView tv_week;
    @Inject(R.id.tv_status)
    private TextView tv_status;

    private Adapter mAdapter;

    /**
     * One entry per grid cell: null for the blank cells before the first of the month, then one
     * parsed date per day. The adapter is built on this same list instance.
     */
    private ArrayList<Long> mDates;
    //签到记录
    private ArrayList<Long> mSigns;
    //0  签到 1 日历
    private int currentMode = MODE_CALENDAR;
    /**
     * Indexed by month number minus one; e.g. month "3" gives index 2, "Mar", shown in tv_ym with
     * the year.
     */
    private String[] monthList = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    private String mYear, mMonth;
    //今天是否签到
    private boolean isTodaySigned = false;
    /**
     * Latest parsed reply from either request. mHandler reads its message for tv_tip, so showInfo
     * posts only once this is non-null.
     */
    private SignInListResponse mSign;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_sign);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_status:
                // isTodaySigned is never reset to false here, so once today is signed, further
                // taps on tv_status do nothing.
                if (!isTodaySigned)
                    signIn();
                break;
            case R.id.iv_switch:
                switchMode();
                break;
        }
    }


    /**
     * Flips currentMode and shows the matching panel. The hidden panel is set INVISIBLE rather
     * than GONE, so it keeps its space in the layout.
     */
    private void switchMode() {
        if (currentMode == MODE_SIGN) {
            currentMode = MODE_CALENDAR;
            signRL.setVisibility(View.INVISIBLE);
            calendarLL.setVisibility(View.VISIBLE);

            iv_switch.setImageResource(R.drawable.sign_img);
        } else {
            currentMode = MODE_SIGN;
            signRL.setVisibility(View.VISIBLE);
            calendarLL.setVisibility(View.INVISIBLE);

            iv_switch.setImageResource(R.drawable.sign_calendar);
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        //默认为日历  切换到签到
        switchMode();
        String week = getDayInWeek(CommonUtil.getDayInWeek(CommonUtil.getCurrentMS()));
        tv_week.setText(week);
        mYear = CommonUtil.formatDate(CommonUtil.getCurrentMS(), "yyyy");
        mMonth = CommonUtil.formatDate(CommonUtil.getCurrentMS(), "M");
        // mMonth uses the unpadded "M" pattern, so it parses to 1..12 and indexes monthList
        // directly.
        int monthint = Integer.parseInt(mMonth);
        tv_ym.setText(monthList[monthint - 1] + "." + mYear);
        tv_date.setText(CommonUtil.formatDate(CommonUtil.getCurrentMS(), "dd"));

        // initList must run before querySignList, because the reply handler clears mSigns and
        // notifies mAdapter, both created there.
        initList();
        querySignList();
    }

    /**
     * 星期名称
     *
     * @param d 一周中的第几天，1 为星期日
     */
    public String getDayInWeek(int d) {
        // Values outside 1..7 match no case and keep this default, so they also read as Sunday.
        String s = "星期日";
        switch (d) {
            case 1:
                s = "星期日";
                break;
            case 2:
                s = "星期一";
                break;
            case 3:
                s = "星期二";
                break;
            case 4:
                s = "星期三";
                break;
            case 5:
                s = "星期四";
                break;
            case 6:
                s = "星期五";
                break;
            case 7:
                s = "星期六";
                break;
        }
        return s;
    }


    /**
     * Builds the cells for a 7-column grid: getFirstDayWeek() - 1 leading nulls pad the first row,
     * then one entry per day up to getTotalDay(). For example, if the first of the month reports
     * 4, three nulls come first and day 1 sits in the fourth column; a reported 1 adds no padding.
     */
    private void initList() {
        mSigns = new ArrayList<Long>();
        mDates = new ArrayList<Long>();

        for (int i = getFirstDayWeek() - 1; i > 0; i--) {
            mDates.add(null);
        }

        int n = getTotalDay();
        for (int m = 1; m <= n; m++) {
            // Each day is built as a year-month-day string and parsed back to a Long with
            // "yyyy-MM-d". The adapter formats these values as they are, without the factor of
            // 1000 applied to server times.
            mDates.add(CommonUtil.formatDate(mYear + "-" + mMonth + "-" + m, "yyyy-MM-d"));
        }

        mAdapter = new Adapter(this, mDates);
        rv_calendar.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 7));
        rv_calendar.setAdapter(mAdapter);
    }

    /**
     * Takes the first of the month through two CommonUtil.getDateOff steps, the second with an
     * offset of -1, and reads the resulting day number; e.g. a result of "31" gives 31 day cells
     * in initList.
     */
    private int getTotalDay() {
        long nextfirstday = CommonUtil.getDateOff(mYear + "-" + mMonth + "-01", 2, 1, "yyyy-MM-dd");
        String lastdaystring = CommonUtil.formatDate(CommonUtil.getDateOff(nextfirstday, 5, -1), "d");
        int das = Integer.parseInt(lastdaystring);
        return das;
    }

    private int getFirstDayWeek() {
        return CommonUtil.getDayInWeek(mYear + "-" + mMonth + "-01", "yyyy-MM-dd");
    }



    /**
     * Loads the sign-in records. On a "200" api_code the records replace mSigns, the grid
     * refreshes, and today's flag and panel text update; other codes show the server's api_msg. A
     * parse failure shows a toast. The progress indicator is dismissed on every path.
     */
    private void querySignList() {
        showBbProgress();

        HttpUtils.getInstance()
                .interfaceapi("see-signin?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            mSign = gson.fromJson(string, SignInListResponse.class);
                            if (mSign.getApi_code().equals("200")) {
                                ArrayList<Long> signs = mSign.getUsersign_time();

                                // mSigns is cleared and refilled in place, because the adapter
                                // reads this field on every bind.
                                mSigns.clear();
                                if (!CommonUtil.isEmpty(signs))
                                    mSigns.addAll(signs);

                                mAdapter.notifyDataSetChangedHandler();
                                // This order matters: checkTodaySigned needs the refilled mSigns,
                                // and showInfo needs the updated flag for the button label.
                                checkTodaySigned();
                                showInfo();
                            } else {
                                showToastShort(mSign.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("查询签到记录失败");
                        }
                        dismissBbProgress();
                    }
                });
    }

    /**
     * Sets isTodaySigned when any record falls on today. Records are multiplied by 1000 before
     * formatting, and both sides compare as yyyy-MM-dd strings, so time of day is ignored.
     */
    private void checkTodaySigned() {
        String today = CommonUtil.formatDate(CommonUtil.getCurrentMS(), "yyyy-MM-dd");
        if (!CommonUtil.isEmpty(mSigns)) {
            for (long time : mSigns) {
                String times = CommonUtil.formatDate(time * 1000l, "yyyy-MM-dd");
                if (times.equals(today)) {
                    isTodaySigned = true;
                    break;
                }
            }
        }
    }

    /**
     * Message 0 refreshes the sign-in panel with the tip from mSign, today's day number, and a
     * button label chosen by isTodaySigned. The Handler has no Looper argument, so it runs on the
     * thread that built the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_tip.setText(mSign.getMessage());
                    tv_date.setText(CommonUtil.formatDate(CommonUtil.getCurrentMS(), "dd"));
                    if(isTodaySigned) tv_status.setText("已签到");
                    else tv_status.setText("签到");
                    break;
            }
        }
    };

    private void showInfo() {
        if (mSign != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Sends the sign-in request. Its success path matches querySignList's, so the returned record
     * list marks today in the grid and changes the button label. Unlike the query, a network
     * failure here also shows a toast.
     */
    private void signIn() {
        showBbProgress();

        HttpUtils.getInstance()
                .interfaceapi("signin?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        dismissBbProgress();
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            mSign = gson.fromJson(string, SignInListResponse.class);
                            if (mSign.getApi_code().equals("200")) {
                                ArrayList<Long> signs = mSign.getUsersign_time();

                                mSigns.clear();
                                if (!CommonUtil.isEmpty(signs))
                                    mSigns.addAll(signs);

                                mAdapter.notifyDataSetChangedHandler();
                                checkTodaySigned();
                                showInfo();
                            } else {
                                showToastShort(mSign.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("签到失败");
                        }
                        dismissBbProgress();
                    }
                });
    }

    private class Adapter extends BaseAdapter<Holder, Long> {

        public Adapter(Context context, ArrayList<Long> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_calendar, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        /**
         * Each cell is one seventh of (screen width minus 30dp) wide and one ninth of it tall,
         * using integer division. For example, a 1080px screen with 30dp at 90px gives 990, so
         * cells are 141px by 110px.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            int width = CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(30, getContext());
            holder.itemView.getLayoutParams().width = (width / 7);
            holder.itemView.getLayoutParams().height = (width / 9);

            Long time = getItem(position);
            if (time != null) {
                holder.tv_date.setText(CommonUtil.formatDate(time, "d"));

                boolean signed = false;
                // Each bound day scans all of mSigns and compares day strings. A match selects
                // tv_date, which marks the day as signed.
                for (long sign : mSigns) {
                    String s1 = CommonUtil.formatDate(sign * 1000l, "yyyy-MM-dd");
                    String s2 = CommonUtil.formatDate(time, "yyyy-MM-dd");
                    if (s1.equals(s2)) {
                        signed = true;
                        break;
                    }
                }

                if (signed)
                    holder.tv_date.setSelected(true);
                else
                    holder.tv_date.setSelected(false);
            } else {
                // Padding cells clear text and selection explicitly, because a recycled view may
                // still carry an earlier day's state.
                holder.tv_date.setText("");
                holder.tv_date.setSelected(false);
            }
        }

    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_date)
        private TextView tv_date;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
