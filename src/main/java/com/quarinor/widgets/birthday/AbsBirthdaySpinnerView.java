/*
 * Keeps the numeric year, month and day choices of a birthday picker alongside parallel lists of
 * display strings that subclasses bind to their wheels. The constructors build 121 years ending at
 * the current one, twelve months and the days of the default month, then format them through
 * mValueFormatter. adjustDaysIndex grows or shrinks the month and day lists in place when the year
 * or month changes and returns clamped zero-based positions, while setValueFormatter rewrites the
 * strings in place. Because the string lists are handed out by reference, each integer list and
 * its string list must stay the same length and order.
 */
package com.quarinor.widgets.birthday;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public abstract class AbsBirthdaySpinnerView extends FrameLayout {

    /**
     * Together these pick the year 24 years before now, July at index 6 and the 15th at index 14.
     */
    public static final int DEFAULT_AGE = 24;
    public static final int DEFAULT_MONTH = 7;
    public static final int DEFAULT_DAY = 15;
    /**
     * Shows the bare number; field initializers run before the constructor body, so initData
     * formats with this one.
     */
    private BirthdayValueFormatter mValueFormatter = new BirthdayValueFormatter() {
        @Override
        public String getFormattedValue(Type option, int value) {
            return String.valueOf(value);
        }
    };
    private List<Integer> mYears;
    private List<Integer> mMonths;
    private List<Integer> mDays;

    private List<String> mYearList;
    private List<String> mMonthList;
    private List<String> mDayList;

    public AbsBirthdaySpinnerView(Context context) {
        super(context);
        initData();
    }

    public AbsBirthdaySpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public AbsBirthdaySpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    /**
     * Days are built for the default year and month, so the July default yields 31 days; the
     * integer lists must exist before initDataList formats them.
     */
    private void initData() {
        mYears = generateYears(120);
        mMonths = generateNaturalSequent(12);
        int year = mYears.get(getDefaultIndexByType(Type.YEAR));
        int month = mMonths.get(getDefaultIndexByType(Type.MONTH));
        mDays = generateDays(year, month);
        mYearList = new ArrayList<>();
        mMonthList = new ArrayList<>();
        mDayList = new ArrayList<>();
        initDataList();
    }

    /**
     * Returns the live lists rather than copies, so later changes by adjustDaysIndex and
     * setValueFormatter reach whatever holds them.
     */
    protected final List<String> getDefaultYears() {
        return mYearList;
    }

    protected final List<String> getDefaultMonths() {
        return mMonthList;
    }

    protected final List<String> getDefaultDays() {
        return mDayList;
    }

    protected int getDefaultIndexByType(Type type) {
        switch (type) {
            case YEAR:
                // With 121 years the index is 121 - 24 - 1 = 96, which holds the current year
                // minus 24.
                return mYears.size() - DEFAULT_AGE - 1;
            case MONTH:
                return DEFAULT_MONTH - 1;
            case DAY:
                return DEFAULT_DAY - 1;
            default:
                return 0;
        }
    }

    /**
     * The Integer parameter makes List.indexOf compare by equals rather than treat the value as a
     * position; a value that is absent gives -1.
     */
    protected int indexOf(Type type, Integer value) {
        switch (type) {
            case YEAR:
                return mYears.indexOf(value);
            case MONTH:
                return mMonths.indexOf(value);
            case DAY:
                return mDays.indexOf(value);
            default:
                return 0;
        }
    }

    protected Integer getValueByIndex(Type type, int index) {
        // A negative index gives 0, as does a DAY index past the end of mDays.
        Integer defaultValue = 0;
        if (index < 0) {
            return defaultValue;
        }
        switch (type) {
            case YEAR:
                if (index < mYears.size()) {
                    return mYears.get(index);
                }
            case MONTH:
                if (index < mMonths.size()) {
                    return mMonths.get(index);
                }
            case DAY:
                if (index < mDays.size()) {
                    return mDays.get(index);
                }
                break;
            default:
                break;
        }
        return defaultValue;
    }

    public void setValueFormatter(BirthdayValueFormatter formatter) {
        // Null, or the formatter already in use, is ignored; otherwise every string entry is
        // rewritten in place.
        if (formatter != null && mValueFormatter != formatter) {
            mValueFormatter = formatter;
            notifyDataFormatChange();
        }
    }

    public abstract void setCurrentValue(String dateValue);

    public abstract String getCurrentValue();

    /**
     * Resizes the month list to the months allowed in year and the day list to the days of the
     * given month, then turns the 1-based month and day into zero-based positions clamped to those
     * lists. Example: with 31 days listed and a 28-day February, indices 30 down to 28 are removed
     * and day 30 becomes index 27.
     */
    protected MonthDay adjustDaysIndex(int year, int month, int day) {
        int targetNumber = getMonthNumberOfYear(year);
        int curNumber = mMonths.size();
        if (targetNumber < curNumber) {
            // Removing from the end keeps the lower indices valid while the list shrinks, and it
            // keeps the integer list and the string list in step.
            for (int i = curNumber - 1; i >= targetNumber; i--) {
                mMonthList.remove(i);
                mMonths.remove(i);
            }
        } else if (targetNumber > curNumber) {
            for (int i = curNumber; i < targetNumber; i++) {
                // The value at index i is i+1, so the list stays 1-based and matches its string
                // list entry for entry.
                mMonths.add(i + 1);
                mMonthList.add(mValueFormatter.getFormattedValue(Type.MONTH, i + 1));
            }
        }
        int correctMonth;
        // Month 7 in a year limited to 3 months becomes index 2; a month of 0 gives -1.
        if (month >= targetNumber) {
            correctMonth = targetNumber - 1;
        } else {
            correctMonth = month - 1;
        }

        // The day count is taken for the month as passed in, not for correctMonth.
        targetNumber = getDayNumberOfMonth(year, month);
        curNumber = mDays.size();
        if (targetNumber < curNumber) {
            for (int i = curNumber - 1; i >= targetNumber; i--) {
                mDays.remove(i);
                mDayList.remove(i);
            }
        } else if (targetNumber > curNumber) {
            for (int i = curNumber; i < targetNumber; i++) {
                mDays.add(i + 1);
                mDayList.add(mValueFormatter.getFormattedValue(Type.DAY, i + 1));
            }
        }
        int correctDay;
        if (day >= targetNumber) {
            correctDay = targetNumber - 1;
        } else {
            correctDay = day - 1;
        }
        return new MonthDay(correctMonth, correctDay);
    }

    private List<Integer> generateNaturalSequent(int maxNumber) {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= maxNumber; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Runs from year-numbers up to the current year inclusive, so 120 gives 121 entries.
     */
    private List<Integer> generateYears(int numbers) {
        int year = DateTime.now().getYear();
        List<Integer> list = new ArrayList<>();
        for (int i = year - numbers; i <= year; i++) {
            list.add(i);
        }
        return list;
    }

    private List<Integer> generateDays(int year, int month) {
        int number = getDayNumberOfMonth(year, month);
        return generateNaturalSequent(number);
    }

    private int getDayNumberOfMonth(int year, int month) {
        // In the current year, the current month and any later month are capped at today's day of
        // month.
        if (year == DateTime.now().getYear() && month >= DateTime.now().getMonthOfYear()) {
            return DateTime.now().getDayOfMonth();
        }
        if (month == 1 || month == 3 || month == 5 || month == 10 || month == 12
                || month == 7||month == 8) {
            return 31;
        }
        if (month == 2) {
            // This is the Gregorian leap rule, so a year divisible by 100 but not by 400 gets 28.
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                return 29;
            }
            return 28;
        }
        return 30;
    }

    private int getMonthNumberOfYear(int year) {
        //判断year是当前年，month取data的month
        if (year == DateTime.now().getYear()) {
            return DateTime.now().getMonthOfYear();
        }
        return 12;
    }

    /**
     * Uses set rather than add, so the string lists must already match the integer lists in size.
     */
    private void notifyDataFormatChange() {
        for (int i = 0; i < mYears.size(); i++) {
            mYearList.set(i, mValueFormatter.getFormattedValue(Type.YEAR, mYears.get(i)));
        }
        for (int i = 0; i < mMonths.size(); i++) {
            mMonthList.set(i, mValueFormatter.getFormattedValue(Type.MONTH, mMonths.get(i)));
        }
        for (int i = 0; i < mDays.size(); i++) {
            mDayList.set(i, mValueFormatter.getFormattedValue(Type.DAY, mDays.get(i)));
        }
    }

    private void initDataList() {
        for (int i = 0; i < mYears.size(); i++) {
            mYearList.add(mValueFormatter.getFormattedValue(Type.YEAR, mYears.get(i)));
        }
        for (int i = 0; i < mMonths.size(); i++) {
            mMonthList.add(mValueFormatter.getFormattedValue(Type.MONTH, mMonths.get(i)));
        }
        for (int i = 0; i < mDays.size(); i++) {
            mDayList.add(mValueFormatter.getFormattedValue(Type.DAY, mDays.get(i)));
        }
    }

    public enum Type {
        YEAR, MONTH, DAY
    }

    /**
     * Holds the zero-based month and day positions that adjustDaysIndex produces, not calendar
     * values.
     */
    public static class MonthDay {
        public int month;
        public int day;

        public MonthDay(int month, int day) {
            this.month = month;
            this.day = day;
        }
    }

    /**
     * Turns a numeric value of the given type into the text shown in the wheel.
     */
    public interface BirthdayValueFormatter {
        String getFormattedValue(Type type, int value);
    }
}
