/*
 * Two wheels, for day and hour, whose choices are indexes into the weeks and times arrays built in
 * the constructor. The OK button reads both wheels and passes the two indexes to the listener. The
 * last chosen indexes are kept in fields, so the wheels reopen on them when the dialog is built
 * again. getWeekStr and getTimeStr turn indexes back into labels.
 */
package com.calmetix.market.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calmetix.market.R;
import com.calmetix.market.utils.DensityUtils;
import com.calmetix.market.widget.wheel.WheelAdapter;
import com.calmetix.market.widget.wheel.WheelView;

/**
 * Picks the weekly update time of a product: a day of the week (index 0 is Sunday) and an hour
 * (index 0 is 01:00, 23 is 24:00).
 */
@SuppressLint("ValidFragment")
public class SetUpdateTimeDialogFragment extends DialogFragment {

    /**
     * Set only by the two-argument constructor, so null means the framework rebuilt the fragment
     * and it closes itself.
     */
    private Context context;
    private UpdateTimeListener listener;
    private String[] weeks;
    /**
     * Filled in the two-argument constructor, so the no-argument constructor leaves these entries
     * null and weeks unset.
     */
    private String[] times = new String[24];
    private WheelView wvWeek, wvTime;
    /**
     * Both start at index 0 and are updated on each OK click.
     */
    private int weekIndex = 0, timeIndex = 0;

    public interface UpdateTimeListener {
        void callback(int weekIndex, int timeIndex);
    }

    public SetUpdateTimeDialogFragment() {
    }

    public SetUpdateTimeDialogFragment(Context context, UpdateTimeListener listener) {
        this.context = context;
        this.listener = listener;
        // Sunday comes first, so index 0 is week_7 and each index i from 1 to 6 is week_i.
        weeks = new String[]{context.getString(R.string.week_7), context.getString(R.string.week_1),
                context.getString(R.string.week_2), context.getString(R.string.week_3),
                context.getString(R.string.week_4), context.getString(R.string.week_5),
                context.getString(R.string.week_6)};
        for (int i = 0; i < times.length; i++) {
            // %02d pads to two digits, so index 8 gives "09 : 00", formatted with the default
            // locale.
            times[i] = String.format("%02d : 00", i + 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            // recreated by the framework (rotation, process restore) without the screen that showed it: close
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_update_time, null);
        wvWeek = (WheelView) view.findViewById(R.id.set_update_time_wv_week);
        wvTime = (WheelView) view.findViewById(R.id.set_update_time_wv_time);
        Button btnOk = (Button) view.findViewById(R.id.set_update_time_btn_ok);
        // 15 dp converted to px and written into each wheel's public TEXT_SIZE field before the
        // adapters are set.
        int textSize = DensityUtils.dp2px(context, 15);
        wvWeek.TEXT_SIZE = textSize;
        wvTime.TEXT_SIZE = textSize;
        wvWeek.setAdapter(new ArrayWheelAdapter(weeks));
        wvTime.setAdapter(new ArrayWheelAdapter(times));
        wvWeek.setCurrentItem(weekIndex);
        wvTime.setCurrentItem(timeIndex);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekIndex = wvWeek.getCurrentItem();
                timeIndex = wvTime.getCurrentItem();
                // The dialog stays open after OK, so dismissing it is up to the listener.
                listener.callback(weekIndex, timeIndex);
            }
        });
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Takes any index, not the stored one, and an index outside 0 to 6 throws.
     */
    public String getWeekStr(int weekIndex) {
        return weeks[weekIndex];
    }

    public String getTimeStr(int timeIndex) {
        return times[timeIndex];
    }

    private static class ArrayWheelAdapter implements WheelAdapter {
        private String[] items;

        ArrayWheelAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        public String getItem(int index) {
            return items[index];
        }

        @Override
        public int getMaximumLength() {
            // Returns the longest label's length in chars, for example 7 for "01 : 00", or 0 for
            // an empty array.
            int max = 0;
            for (String item : items) {
                max = Math.max(max, item.length());
            }
            return max;
        }
    }
}
