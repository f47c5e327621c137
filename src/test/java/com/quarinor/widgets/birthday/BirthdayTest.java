/*
 * Tests the birthday picker popup and the spinner views behind it in a Robolectric activity.
 * showPopup builds a popup whose listener appends each chosen date string to a shared list, shows
 * it at the bottom and idles the looper. Tests then set a date, or drag the year, month and day
 * pickers, and press OK. They assert on the list, the popup's showing state and the activity
 * window's dim alpha. Two more tests call the spinner views directly to check how month and day
 * lists are trimmed for leap years and for the current year, and to check the unit labels of the
 * info variant.
 */
package com.quarinor.widgets.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quarinor.widgets.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BirthdayTest {

    private Activity activity;
    /**
     * Filled by the popup listener on every OK press; JUnit creates a new test instance for each
     * test method, so the list starts empty in each test.
     */
    private final List<String> picked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PhiBirthdayPopupWindow showPopup() {
        PhiBirthdayPopupWindow popup = new PhiBirthdayPopupWindow(activity)
                .setOnBirthdaySelectedListener(new PhiBirthdayPopupWindow.OnBirthdaySelectedListener() {
                    @Override
                    public void onBirthdaySelected(String birthday) {
                        picked.add(birthday);
                    }
                });
        // built, not yet shown: the activity is not dimmed
        assertEquals(1.0f, windowAlpha(), 0);
        popup.showAtBottom();
        // Runs work posted while showing, before the test inspects the popup.
        ShadowLooper.idleMainLooper();
        return popup;
    }

    @Test
    public void popupHandsChosenDateToListenerAndDismisses() {
        PhiBirthdayPopupWindow popup = showPopup().setBirthdayValue("1990-02-10");
        assertTrue(popup.isShowing());
        // While the popup is shown the activity window alpha is expected at 0.6, and back at 1.0
        // once OK dismisses the popup.
        assertEquals(0.6f, windowAlpha(), 0);
        popup.getContentView().findViewById(R.id.ok_action).performClick();
        assertEquals("[1990-02-10]", picked.toString());
        assertFalse(popup.isShowing());
        assertEquals(1.0f, windowAlpha(), 0);
        // a second date on the same popup, after the first shortened the month and day lists
        popup.setBirthdayValue("1990-03-31");
        popup.getContentView().findViewById(R.id.ok_action).performClick();
        assertEquals("[1990-02-10, 1990-03-31]", picked.toString());
    }

    private float windowAlpha() {
        return activity.getWindow().getAttributes().alpha;
    }

    @Test
    public void draggingToTheEndOffersNothingBeyondToday() {
        PhiBirthdayPopupWindow popup = showPopup();
        View content = popup.getContentView();
        dragToEnd(content.findViewById(R.id.birthday_year_view));
        dragToEnd(content.findViewById(R.id.birthday_month_view));
        dragToEnd(content.findViewById(R.id.birthday_day_view));
        content.findViewById(R.id.ok_action).performClick();
        // With every column at its last entry the result is today's date, so the expected value
        // follows the run date; LocalDate.toString gives the same yyyy-MM-dd form the listener
        // receives.
        assertEquals("[" + LocalDate.now() + "]", picked.toString());
    }

    // a slow drag far up, then a second's worth of frames to settle and report
    private static void dragToEnd(View picker) {
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // A move from y = 100 to y = -100000 goes far beyond any list length, so each picker
        // reaches its final item whatever its item count.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, -100000, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, -100000, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void adjustDaysIndexFollowsLeapYearsAndTheCurrentYear() {
        BirthdaySpinnerView view = new BirthdaySpinnerView(activity);
        // The returned month and day are zero-based indices: month index 1 is February, and day
        // index 28 is the 29th, the last day in leap year 2000.
        AbsBirthdaySpinnerView.MonthDay md = view.adjustDaysIndex(2000, 2, 31);
        assertEquals(1, md.month);
        assertEquals(28, md.day);
        assertEquals(29, view.getDefaultDays().size());
        // 1900 is divisible by 100 but not by 400, so it is not a leap year: February 29 clamps to
        // index 27, and the day list has 28 entries.
        assertEquals(27, view.adjustDaysIndex(1900, 2, 29).day);
        assertEquals(28, view.getDefaultDays().size());
        view.adjustDaysIndex(2024, 2, 1);
        assertEquals("29", view.getDefaultDays().get(28));

        LocalDate today = LocalDate.now();
        // For the current year both lists stop at today, so December 31 clamps to today's month
        // and day indices.
        md = view.adjustDaysIndex(today.getYear(), 12, 31);
        assertEquals(today.getMonthOfYear() - 1, md.month);
        assertEquals(today.getDayOfMonth() - 1, md.day);
        assertEquals(today.getMonthOfYear(), view.getDefaultMonths().size());
        assertEquals(today.getDayOfMonth(), view.getDefaultDays().size());
        // A past year restores all twelve months after the current-year trim above.
        view.adjustDaysIndex(1999, 12, 31);
        assertEquals(12, view.getDefaultMonths().size());
        assertEquals("12", view.getDefaultMonths().get(11));
    }

    @Test
    public void infoSpinnerShowsUnitLabels() {
        BirthdayInfoSpinnerView view = new BirthdayInfoSpinnerView(activity);
        String year = activity.getString(R.string.birthday_year);
        assertEquals((LocalDate.now().getYear() - 120) + year, view.getDefaultYears().get(0));
        assertEquals("2" + activity.getString(R.string.birthday_month), view.getDefaultMonths().get(1));
        assertEquals("31" + activity.getString(R.string.birthday_day), view.getDefaultDays().get(30));
        // The default value is expected to be July 15, 24 years back, in yyyy-MM-dd form without
        // the unit labels.
        assertEquals((LocalDate.now().getYear() - 24) + "-07-15", view.getCurrentValue());
    }
}
