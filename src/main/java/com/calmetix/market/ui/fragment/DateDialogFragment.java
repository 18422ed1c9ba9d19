/*
 * Date picker dialog with three wheels: year from 1900 to the year of the given calendar, month 1
 * to 12, and day. The day range follows the selected month and leap year. setData fills the wheels
 * and positions them from the calendar. The year and month change listeners rebuild the day
 * adapter whenever either wheel moves. The Use button runs the caller's click listener, which can
 * read the choice back through getSetCalendar, where wheel indexes are converted to year, month
 * and day.
 */
package com.calmetix.market.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calmetix.market.R;
import com.calmetix.market.utils.DensityUtils;
import com.calmetix.market.widget.wheel.NumericWheelAdapter;
import com.calmetix.market.widget.wheel.OnWheelChangedListener;
import com.calmetix.market.widget.wheel.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ValidFragment")
public class DateDialogFragment extends DialogFragment {
    /**
     * END_YEAR is static and is assigned by every constructor, so all instances share the value
     * set by the most recently constructed dialog.
     */
    private static int START_YEAR = 1900, END_YEAR;

    private Context context;
    private Calendar calendar;
    private View.OnClickListener clickListener;
    /**
     * Month numbers stored as strings and matched against String.valueOf of a 1-based month.
     * February is in neither list and falls to the leap-year branch.
     */
    private String[] months_big = {"1","3","5","7","8","10","12"};
    private String[] months_small = {"4","6","9","11"};
    private List<String> lstMonthBig = Arrays.asList(months_big);
    private List<String> lstMonthSmall = Arrays.asList(months_small);
    WheelView dialogDateWvYear, dialogDateWvMonth, dialogDateWvDay;
    Button dialogDateBtnUse;
    private View view;

    /**
     * calendar must be non-null, because its year is read here.
     */
    public DateDialogFragment(Context context, Calendar calendar, View.OnClickListener clickListener) {
        this.context = context;
        this.calendar = calendar;
        this.clickListener = clickListener;
        this.END_YEAR = this.calendar.get(Calendar.YEAR);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_date, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Views must be looked up before setEvent and setData touch them, so initView runs first.
        initView();
        setEvent();
        setData();
        return dialog;
    }

    private void initView() {
        dialogDateWvYear = (WheelView) view.findViewById(R.id.dialog_date_wv_year);
        dialogDateWvMonth = (WheelView) view.findViewById(R.id.dialog_date_wv_month);
        dialogDateWvDay = (WheelView) view.findViewById(R.id.dialog_date_wv_day);
        dialogDateBtnUse = (Button) view.findViewById(R.id.dialog_date_btn_use);
        // 15 dp is converted to pixels for the current screen density and written into each
        // wheel's TEXT_SIZE field.
        int textSize = DensityUtils.dp2px(context, 15);
        dialogDateWvYear.TEXT_SIZE = textSize;
        dialogDateWvMonth.TEXT_SIZE = textSize;
        dialogDateWvDay.TEXT_SIZE = textSize;

    }

    private void setEvent() {
        dialogDateBtnUse.setOnClickListener(clickListener);
        dialogDateWvYear.addChangingListener(wheelListenerYear);
        dialogDateWvMonth.addChangingListener(wheelListenerMonth);
    }

    private void setData() {
        // The year wheel's index 0 is 1900; a calendar in year 2000 gives 101 entries, with 2000
        // at index 100.
        dialogDateWvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        dialogDateWvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        if (calendar != null) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            // This selects the last year entry, which is the calendar's own year as long as
            // END_YEAR was last set from this calendar.
            dialogDateWvYear.setCurrentItem(END_YEAR - START_YEAR);
            // Calendar.MONTH is 0-based like the wheel index, so it is used directly, and month+1
            // gives the month number for the list lookup.
            dialogDateWvMonth.setCurrentItem(month);
            if (lstMonthBig.contains(String.valueOf(month+1))) {
                dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 31));
            } else if (lstMonthSmall.contains(String.valueOf(month+1))) {
                dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 30));
            } else {
                // && binds tighter than ||, so a year is leap when it is divisible by 4 but not by
                // 100, or divisible by 400: 2000 gives 29 days and 1900 gives 28.
                if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
                    dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 29));
                } else {
                    dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 28));

                }
            }
            // Days are 1-based and wheel indexes are 0-based, so day 15 selects index 14.
            dialogDateWvDay.setCurrentItem(day - 1);
        }
    }

    private final OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The wheel index is turned back into a year, so index 100 gives 2000.
            int year_num = newValue + START_YEAR;
            // 判断大小月及是否闰年,用来确定"日"的数据
            if (lstMonthBig.contains(String.valueOf(dialogDateWvMonth.getCurrentItem() + 1))) {
                dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 31));
            } else if (lstMonthSmall.contains(String.valueOf(dialogDateWvMonth.getCurrentItem() + 1))) {
                dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 30));
            } else {
                if ((year_num % 4 == 0) && (year_num % 100 != 0) || (year_num % 400 == 0)) {
                    dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 29));
                } else {
                    dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        }
    };

    // 月增加监听
    private final OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Index 1 gives month 2, which matches neither list and so takes the leap-year branch.
            int month_num = newValue + 1;
            // 判断大小月及是否闰年,用来确定"日"的数据
            if (lstMonthBig.contains(String.valueOf(month_num))) {
                dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 31));
            } else if (lstMonthSmall.contains(String.valueOf(month_num))) {
                dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 30));
            } else {
                // The year is recomputed from the year wheel's index because this listener only
                // knows the month.
                if (((dialogDateWvYear.getCurrentItem() + START_YEAR) % 4 == 0)
                        && ((dialogDateWvYear.getCurrentItem() + START_YEAR) % 100 != 0)
                        || ((dialogDateWvYear.getCurrentItem() + START_YEAR) % 400 == 0)) {
                    dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 29));
                } else {
                    dialogDateWvDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        }
    };

    /**
     * Calendar.getInstance starts from the current moment and only year, month and day are
     * replaced, so hour, minute and the smaller fields keep the time of the call.
     */
    public Calendar getSetCalendar() {
        Calendar c = Calendar.getInstance();
        int year = dialogDateWvYear.getCurrentItem() + START_YEAR;
        // The wheel index already matches Calendar's 0-based month, so it is passed unchanged.
        int month = dialogDateWvMonth.getCurrentItem(); //默认从 0 开始计数
        int day = dialogDateWvDay.getCurrentItem() + 1;
        c.set(year, month, day);
        return c;
    }
}
