/*
 * Bottom-anchored dialog with three linked wheels: years from 1900 to the current year, months 1
 * to 12, and the days of the chosen month. The year, month and day fields hold the current
 * selection; they start at today, the wheel listeners update them, and a year or month change
 * refills the day wheel so the day stays valid. Confirm hands the date to the listener as a
 * zero-padded string, and either button closes the dialog.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.wheelview.wheelview_one.adapter.ArrayWheelAdapter;
import library.mlibrary.view.wheelview.wheelview_one.widget.WheelView;

/** Year, month and day wheels; confirm reports the picked date as yyyy-MM-dd. */
public class DateDialog extends BaseDialog {
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.wv_year)
    private WheelView<Integer> wv_year;
    @Inject(R.id.wv_month)
    private WheelView<Integer> wv_month;
    @Inject(R.id.wv_day)
    private WheelView<Integer> wv_day;
    /**
     * month is 1-based, unlike Calendar.MONTH, so it is shifted by one whenever it is read from or
     * passed to Calendar.
     */
    private int year, month, day;
    private Listener listener;

    public DateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_date);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        wv_year.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<Integer>() {
            @Override
            public void onItemSelected(int position, Integer o) {
                year = o;
                fillDays();
            }
        });
        wv_month.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<Integer>() {
            @Override
            public void onItemSelected(int position, Integer o) {
                month = o;
                fillDays();
            }
        });
        wv_day.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<Integer>() {
            @Override
            public void onItemSelected(int position, Integer o) {
                day = o;
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
        wv_year.setWheelSize(5);
        wv_month.setWheelSize(5);
        wv_day.setWheelSize(5);
        wv_year.setWheelAdapter(new ArrayWheelAdapter<Integer>(getContext()));
        wv_month.setWheelAdapter(new ArrayWheelAdapter<Integer>(getContext()));
        wv_day.setWheelAdapter(new ArrayWheelAdapter<Integer>(getContext()));
        wv_year.setWheelData(range(1900, year));
        // Wheel positions are zero-based indices into the data, so a year y sits at index y − 1900
        // and month m at m − 1.
        wv_year.setSelection(year - 1900);
        wv_month.setWheelData(range(1, 12));
        wv_month.setSelection(month - 1);
        fillDays();
    }

    /** Refills the day wheel with the days of the picked month, keeping the day when it still exists. */
    private void fillDays() {
        Calendar c = Calendar.getInstance();
        // Day 1 is set explicitly because Calendar is lenient: keeping today's day of month, say
        // 31, would roll a February into March and measure the wrong month.
        c.set(year, month - 1, 1);
        // Example: day 31, then picking February of a non-leap year gives max 28, so day becomes
        // 28 and the wheel selects index 27.
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.min(day, max);
        wv_day.setWheelData(range(1, max));
        wv_day.setSelection(day - 1);
    }

    /**
     * Inclusive at both ends; from greater than to yields an empty list.
     */
    private static ArrayList<Integer> range(int from, int to) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm && listener != null) {
            // A fixed locale keeps the digits ASCII whatever the device language; month 3 and day
            // 7 print as 03 and 07.
            listener.onConfirm(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day));
        }
        // Runs for both buttons, so the dialog closes whether or not a date was confirmed.
        cancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty onConfirm rather than an interface, so callers override only what they
     * need; with no listener set, confirm simply closes.
     */
    public static class Listener {
        public void onConfirm(String time) {}
    }
}
