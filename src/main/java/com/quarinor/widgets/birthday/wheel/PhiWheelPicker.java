/*
 * Keeps a single scroll offset in pixels, and derives everything from it. Touch changes the offset
 * directly, and flings and snaps run through mScrollRunnable on animation frames. onDraw maps the
 * offset to rows. Because the selection is computed from the offset rather than stored, drawing,
 * getCurrentItemPosition and the listener always agree on which item is selected.
 */
package com.quarinor.widgets.birthday.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items; the item in the middle row is the selected one. It draws the very
 * list it was given, so edits the caller makes to that list show at the next draw, and a position
 * past the end of a shortened list reads as the last item. A drag or fling ends on an item and
 * then reports it to the listener; setSelectedItemPosition does not report.
 */
public class PhiWheelPicker extends View {

    /**
     * The number of rows in the measured height; the third row is the middle one.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * A raw list, so items of any type are shown through String.valueOf.
     */
    private List mData = new ArrayList();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private VelocityTracker mTracker;
    private final int mMinFling;
    private final int mMaxFling;

    private final int mItemHeight;
    // scroll in pixels: item i is in the middle row at i * mItemHeight
    private int mOffset;
    /**
     * Y of the previous touch event, so each move adds only the change since then.
     */
    private int mLastY;

    private int mSelectedItemTextColor = 0xFF333333;
    private int mItemHintTextColor = 0xFF999999;

    private OnItemSelectedListener mListener;

    // runs the fling, then the snap to the nearest item, then reports that item
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // While the scroller is still running, follow it and come back on the next frame.
            if (mScroller.computeScrollOffset()) {
                mOffset = mScroller.getCurrY();
                invalidate();
                postOnAnimation(this);
                return;
            }
            // Once the scroller stops, snap to the nearest row. With a row height of 72 and an
            // offset of 100, the position rounds to 1 and the target is 72. A 150 ms scroll of -28
            // then runs, and the next pass reports item 1.
            int position = getCurrentItemPosition();
            int target = position * mItemHeight;
            if (mOffset != target) {
                mScroller.startScroll(0, mOffset, 0, target - mOffset, 150);
                postOnAnimation(this);
            } else if (mListener != null && !mData.isEmpty()) {
                mListener.onItemSelected(PhiWheelPicker.this, mData.get(position), position);
            }
        }
    };

    public PhiWheelPicker(Context context) {
        this(context, null);
    }

    public PhiWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        // The row height is twice the text size. For example, 18sp at a scaled density of 2 gives
        // 36px text, 72px rows and a measured height of 360px plus padding.
        mItemHeight = (int) (mPaint.getTextSize() * 2);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
    }

    public void setData(List data) {
        mData = data;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        // Stops any pending snap or fling first, so neither can move the new offset or report
        // afterwards.
        removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
        // Clamped, so a position past the end selects the last item and a negative position
        // selects the first.
        mOffset = clampOffset(position * mItemHeight);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return Math.round((float) clampOffset(mOffset) / mItemHeight);
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    /**
     * Colour of the items around the selected one.
     */
    public void setItemHintTextColor(int color) {
        mItemHintTextColor = color;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private int clampOffset(int offset) {
        // For an empty or one-item list the maximum is 0, so every offset clamps to 0.
        int max = Math.max(0, (mData.size() - 1) * mItemHeight);
        return Math.max(0, Math.min(offset, max));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (Object item : mData) {
            width = Math.max(width, (int) mPaint.measureText(String.valueOf(item)));
        }
        // Adds one row height of width as horizontal room around the widest label.
        width += getPaddingLeft() + getPaddingRight() + mItemHeight;
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int offset = clampOffset(mOffset);
        int selected = getCurrentItemPosition();
        int centerY = getHeight() / 2;
        // ascent is negative, so this moves the baseline down until the text is centred on its
        // row's middle line.
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
        // Draws only the rows within half the view height of the centre, plus one more on each
        // side. With centerY 180, a row height of 72 and an offset of 144, first is max(0, 0 - 1)
        // = 0 and last is 324 / 72 + 1 = 5, capped at the last index.
        int first = Math.max(0, (offset - centerY) / mItemHeight - 1);
        int last = Math.min(mData.size() - 1, (offset + centerY) / mItemHeight + 1);
        for (int i = first; i <= last; i++) {
            mPaint.setColor(i == selected ? mSelectedItemTextColor : mItemHintTextColor);
            // Row i is centred at centerY exactly when the offset equals i * mItemHeight.
            float y = centerY + i * mItemHeight - offset + baseline;
            canvas.drawText(String.valueOf(mData.get(i)), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the wheel is
                    // touched.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Catches a running fling or snap, so the finger takes over at the current offset.
                removeCallbacks(mScrollRunnable);
                mScroller.forceFinished(true);
                mOffset = clampOffset(mOffset);
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers y, which raises the offset and brings later items
                // into the middle.
                mOffset = clampOffset(mOffset + mLastY - y);
                mLastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at the system's maximum fling speed.
                mTracker.computeCurrentVelocity(1000, mMaxFling);
                int velocity = (int) mTracker.getYVelocity();
                if (Math.abs(velocity) > mMinFling) {
                    // The velocity is negated because an upward swipe has a negative velocity but
                    // must raise the offset. clampOffset(Integer.MAX_VALUE) is the offset of the
                    // last item, so the fling cannot pass it.
                    mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, clampOffset(Integer.MAX_VALUE));
                }
                mTracker.recycle();
                mTracker = null;
                // Posted even without a fling, so a slow release still snaps to a row and reports
                // it.
                postOnAnimation(mScrollRunnable);
                break;
            default:
                break;
        }
        // Returning true keeps every event of the gesture coming to this view.
        return true;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(PhiWheelPicker picker, Object data, int position);
    }
}
