/*
 * Shows year, month and day wheels filled with the base class's plain number strings, since it
 * never installs another formatter. setCurrentValue parses a date string with Joda-Time and
 * positions the wheels, and getCurrentValue reads them back as a zero-padded year-month-day
 * string. A selection in the year or month wheel reruns adjustDaysIndex, so the month and day
 * wheels offer only dates up to today that are valid for the month.
 */
package com.quarinor.widgets.birthday;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.widgets.R;
import com.quarinor.widgets.birthday.wheel.PhiWheelPicker;

import java.util.List;

import org.joda.time.LocalDateTime;

public class BirthdaySpinnerView extends AbsBirthdaySpinnerView implements PhiWheelPicker.OnItemSelectedListener {
    private View mPickerView;
    private PhiWheelPicker mYearPicker;
    private PhiWheelPicker mMonthPicker;
    private PhiWheelPicker mDayPicker;

    private List<String> mYearList;
    private List<String> mMonthList;
    private List<String> mDayList;

    public BirthdaySpinnerView(Context context) {
        super(context);
        initView(context);
        initData();
    }

    public BirthdaySpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
    }

    private void initView(Context context) {
        mPickerView = View.inflate(context, R.layout.view_select_birthday, null);
        mYearPicker = (PhiWheelPicker) mPickerView.findViewById(R.id.birthday_year_view);
        mMonthPicker = (PhiWheelPicker) mPickerView.findViewById(R.id.birthday_month_view);
        mDayPicker = (PhiWheelPicker) mPickerView.findViewById(R.id.birthday_day_view);
        mYearPicker.setOnItemSelectedListener(this);
        mMonthPicker.setOnItemSelectedListener(this);
        addView(mPickerView);
    }

    /**
     * The wheels receive the base class's live lists, so later in-place resizes act on the same
     * objects.
     */
    private void initData() {
        mYearList = getDefaultYears();
        mMonthList = getDefaultMonths();
        mDayList = getDefaultDays();
        mYearPicker.setData(mYearList);
        mMonthPicker.setData(mMonthList);
        mDayPicker.setData(mDayList);

        mYearPicker.setSelectedItemPosition(getDefaultIndexByType(Type.YEAR));
        mMonthPicker.setSelectedItemPosition(getDefaultIndexByType(Type.MONTH));
        mDayPicker.setSelectedItemPosition(getDefaultIndexByType(Type.DAY));
    }

    /**
     * Unlike the info variant, this leaves the hint text color unchanged.
     */
    public void setSelectedItemColor(int color) {
        mYearPicker.setSelectedItemTextColor(color);
        mMonthPicker.setSelectedItemTextColor(color);
        mDayPicker.setSelectedItemTextColor(color);
    }

    @Override
    public void setCurrentValue(String dateValue) {
        // Null or empty input is ignored and the wheels keep their positions.
        if (TextUtils.isEmpty(dateValue)) {
            return;
        }
        try {
            // A string that LocalDateTime.parse rejects throws here, before any wheel moves.
            LocalDateTime dateTime = LocalDateTime.parse(dateValue);
            int year = dateTime.getYear();
            int month = dateTime.getMonthOfYear();
            int day = dateTime.getDayOfMonth();
            // A year outside the 121-year list gives index -1 from indexOf.
            mYearPicker.setSelectedItemPosition(indexOf(Type.YEAR, year));
            // Trims the month and day lists to what the parsed year and month allow, and gives
            // the month and day positions in those lists.
            AbsBirthdaySpinnerView.MonthDay correctDateIndex = adjustDaysIndex(year, month, day);
            mMonthPicker.setSelectedItemPosition(correctDateIndex.month);
            mDayPicker.setSelectedItemPosition(correctDateIndex.day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero-padded year-month-day; a position that getValueByIndex cannot map prints as 0000 or 00.
     */
    @Override
    public String getCurrentValue() {
        int year = getValueByIndex(Type.YEAR, mYearPicker.getCurrentItemPosition());
        int month = getValueByIndex(Type.MONTH, mMonthPicker.getCurrentItemPosition());
        int day = getValueByIndex(Type.DAY, mDayPicker.getCurrentItemPosition());
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    @Override
    public void onItemSelected(PhiWheelPicker picker, Object data, int position) {
        int pickerId = picker.getId();
        int year = getValueByIndex(Type.YEAR, mYearPicker.getCurrentItemPosition());
        int month = getValueByIndex(Type.MONTH, mMonthPicker.getCurrentItemPosition());
        int day = getValueByIndex(Type.DAY, mDayPicker.getCurrentItemPosition());

        // Stays null for any picker other than year or month, so only those two selections move
        // the month and day wheels.
        AbsBirthdaySpinnerView.MonthDay correctDateIndex = null;
        if (pickerId == R.id.birthday_year_view) {
            correctDateIndex = adjustDaysIndex(year, month, day);
        } else if (pickerId == R.id.birthday_month_view) {
            correctDateIndex = adjustDaysIndex(year, month, day);
        }
        if (correctDateIndex != null) {
            mMonthPicker.setSelectedItemPosition(correctDateIndex.month);
            mDayPicker.setSelectedItemPosition(correctDateIndex.day);
        }
    }
}
