/*
 * Lays out year, month and day wheels from one inflated layout and fills them from the base
 * class's lists, labelling each value with a unit string from resources. A selection in the year
 * or month wheel recomputes the allowed months and days through adjustDaysIndex and moves the
 * month and day wheels to the clamped positions; the day wheel has no listener. The constructors
 * must run initView before initData because initData uses the wheels.
 */
package com.quarinor.widgets.birthday;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.widgets.R;
import com.quarinor.widgets.birthday.wheel.PhiWheelPicker;

import java.util.List;

public class BirthdayInfoSpinnerView extends AbsBirthdaySpinnerView implements AbsBirthdaySpinnerView.BirthdayValueFormatter,
        PhiWheelPicker.OnItemSelectedListener {

    private View mPickerView;
    private PhiWheelPicker mYearPicker;
    private PhiWheelPicker mMonthPicker;
    private PhiWheelPicker mDayPicker;

    private List<String> mYearList;
    private List<String> mMonthList;
    private List<String> mDayList;

    public BirthdayInfoSpinnerView(Context context) {
        super(context);
        initView(context);
        initData();
    }

    public BirthdayInfoSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
    }

    private void initView(Context context) {
        mPickerView = View.inflate(context, R.layout.view_select_birthday_info, null);
        mYearPicker = (PhiWheelPicker) mPickerView.findViewById(R.id.birthday_year_view);
        mMonthPicker = (PhiWheelPicker) mPickerView.findViewById(R.id.birthday_month_view);
        mDayPicker = (PhiWheelPicker) mPickerView.findViewById(R.id.birthday_day_view);
        mYearPicker.setOnItemSelectedListener(this);
        mMonthPicker.setOnItemSelectedListener(this);
        addView(mPickerView);
    }

    /**
     * Sets both the selected and the hint text color on all three wheels.
     */
    public void setSelectedItemColor(int color) {
        mYearPicker.setSelectedItemTextColor(color);
        mYearPicker.setItemHintTextColor(color);
        mMonthPicker.setSelectedItemTextColor(color);
        mMonthPicker.setItemHintTextColor(color);
        mDayPicker.setSelectedItemTextColor(color);
        mDayPicker.setItemHintTextColor(color);
    }

    private void initData() {
        // Installing this formatter first rewrites the base lists with units before they reach the
        // wheels, and the wheels then share those same list objects with the base class.
        setValueFormatter(this);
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

    @Override
    public void setCurrentValue(String dateValue) {
        // do nothing
    }

    /**
     * Zero-pads to year-month-day; a position that getValueByIndex maps to 0 prints as 0000 or 00.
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
        // The three values come from the wheels' current positions rather than from the data or
        // position arguments.
        int year = getValueByIndex(Type.YEAR, mYearPicker.getCurrentItemPosition());
        int month = getValueByIndex(Type.MONTH, mMonthPicker.getCurrentItemPosition());
        int day = getValueByIndex(Type.DAY, mDayPicker.getCurrentItemPosition());

        AbsBirthdaySpinnerView.MonthDay correctDateIndex = null;
        if (pickerId == R.id.birthday_year_view) {
            correctDateIndex = adjustDaysIndex(year, month, day);
        } else if (pickerId == R.id.birthday_month_view) {
            correctDateIndex = adjustDaysIndex(year, month, day);
        }
        // Only year and month selections produce a result; for any other picker correctDateIndex
        // stays null and nothing moves.
        if (correctDateIndex != null) {
            mMonthPicker.setSelectedItemPosition(correctDateIndex.month);
            mDayPicker.setSelectedItemPosition(correctDateIndex.day);
        }
    }

    /**
     * Appends the unit to the number, e.g. 15 plus the day unit; an unknown type gets no suffix.
     */
    @Override
    public String getFormattedValue(Type option, int value) {
        String unit = "";
        switch (option) {
            case YEAR:
                unit = getResources().getString(R.string.birthday_year);
                break;
            case MONTH:
                unit = getResources().getString(R.string.birthday_month);
                break;
            case DAY:
                unit = getResources().getString(R.string.birthday_day);
                break;
            default:
                break;
        }
        return value + unit;
    }
}
