/*
 * Shows a date picker for choosing a birthday, capped at the current moment, and passes every
 * change straight to the caller's OnDateChangedListener. The constructor starts the picker on
 * today's date, and setDatetime can then move it to a stored yyyy-MM-dd value.
 */
package com.qw.game.util.dialog;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.qw.game.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BirthdayDialog extends CommonDialog {

    private DatePicker mDatePicker;

    public BirthdayDialog(Context context, DatePicker.OnDateChangedListener onDateChangedListener) {
        super(context);
        initView(onDateChangedListener);
    }

    /**
     * Parses a yyyy-MM-dd string: for example, "1990-05-20" gives year 1990, Calendar month 4
     * (months count from zero) and day 20 for updateDate. Text that cannot be parsed only logs the
     * stack trace and leaves the picker on its previous date.
     */
    public void setDatetime(String datetime) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(getSimpleDateFormat().parse(datetime));
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            mDatePicker.updateDate(year, month, day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initView(DatePicker.OnDateChangedListener onDateChangedListener) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        View view = getLayoutInflater().inflate(R.layout.popup_update_birthday, null);
        // 日期选择器
        mDatePicker = view.findViewById(R.id.popup_date_picker);
        mDatePicker.setMaxDate(System.currentTimeMillis());
        mDatePicker.init(year, month, day, onDateChangedListener);

        setContentView(view);
    }

    private SimpleDateFormat getSimpleDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }
}
