/*
 * Draws a horizontal ruler with one tick per integer from mMin to mMax, plus a pointer line, and
 * turns the scroller's final X offset into the selected value. Dragging calls smoothScrollBy with
 * each move's delta. Each pointer draw recomputes mCountScale from that offset and reports it to
 * mScrollListener. Lifting the finger clamps the value to the selected range and snaps the offset
 * to a whole tick. onMeasure sets the visible range and the centre value that the pointer math
 * reads, so it must run before drawing.
 */
package com.quarinor.widgets.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhiHorizontalScaleView extends BaseScaleView
{

    public PhiHorizontalScaleView(Context context)
    {
        super(context);
    }

    public PhiHorizontalScaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PhiHorizontalScaleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public PhiHorizontalScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initVar()
    {
        // Fixes the ruler to values 3 through 150; every layout size in setScaleRange follows from
        // this.
        setScaleRange(3, 150);
    }

    public void setCurrentValue(int value)
    {
        if(value < mMinSelected || value > mMaxSelected)
        {
            return;
        }
        // Posted so the offset is computed after layout, when the measured width is known.
        post(new Runnable()
        {

            @Override
            public void run()
            {
                // Example: width 360 and margin 6 give countScale 30, so value 50 with mMin 3
                // gives finalX (50-30-3)*6 = 102.
                int countScale = getMeasuredWidth() / mScaleMargin / 2;
                final int finalX = (value - countScale - mMin) * mScaleMargin;
                mScroller.setFinalX(finalX);
                postInvalidate();
            }
        });

    }

    /**
     * Resets the selectable range to the full range and derives sizes from margin 6 and tick
     * height 12: for 3..150 the content is 147*6 = 882 wide, mRectHeight is 70 and major ticks are
     * 24 tall, with the label baseline above the tallest tick by mDetal plus 6dp.
     */
    public void setScaleRange(int minValue, int maxValue)
    {
        mMax = maxValue;
        mMin = minValue;
        mMinSelected = mMin;
        mMaxSelected = mMax;
        setScaleMargin(6);
        setScaleHeight(12);
        mRectWidth = (mMax - mMin) * mScaleMargin;
        mRectHeight = 70 * mScaleHeight / 12;
        mScaleMaxHeight = 2 * mScaleHeight;
        mScaleTextHeight = mRectHeight - mScaleMaxHeight - mScaleHeight - mDetal - (int) dp2px(6);
        mScaleWidth = (int) dp2px(1);
        mScaleMaxWidth = (int) dp2px(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Caps the height at mRectHeight whatever the parent offers; the width still follows the
        // parent's spec.
        int height = MeasureSpec.makeMeasureSpec(mRectHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
        mScaleScrollViewRange = getMeasuredWidth();
        // Both start as the value under the centre at zero offset: width 360, margin 6 and mMin 3
        // give 30 + 3 = 33.
        mTempScale = mScaleScrollViewRange / mScaleMargin / 2 + mMin;
        mMidCountScale = mScaleScrollViewRange / mScaleMargin / 2 + mMin;
    }

    @Override
    protected void onDrawLine(Canvas canvas, Paint paint)
    {
    }

    @Override
    protected void onDrawScale(Canvas canvas, Paint paint)
    {
        // Integer division: mRectHeight 70 gives text size 17.
        paint.setTextSize(mRectHeight / 4);
        // i is the tick's position from the left edge and k its value. Multiples of 10 get a thick
        // labelled tick, multiples of 5 a medium one, and the rest a short one, all rising from
        // the bottom edge.
        for(int i = 0, k = mMin; i <= mMax - mMin; i++, k++)
        {
            if(k % 10 == 0)
            {
                paint.setStrokeWidth(mScaleMaxWidth);
                canvas.drawLine(i * mScaleMargin, mRectHeight, i * mScaleMargin, mRectHeight - mScaleMaxHeight - mDetal, paint);
                paint.setStrokeWidth(0);
                canvas.drawText(String.valueOf(k), i * mScaleMargin, mScaleTextHeight, paint);

            }
            else if(k % 5 == 0)
            {
                paint.setStrokeWidth(mScaleWidth);
                canvas.drawLine(i * mScaleMargin, mRectHeight, i * mScaleMargin, mRectHeight - mScaleHeight - (mScaleMaxHeight - mScaleHeight) / 2 - mDetal, paint);
            }
            else
            {
                paint.setStrokeWidth(mScaleWidth);
                canvas.drawLine(i * mScaleMargin, mRectHeight, i * mScaleMargin, mRectHeight - mScaleHeight - mDetal, paint);
            }
        }
    }

    @Override
    protected void onDrawPointer(Canvas canvas, Paint paint)
    {
        paint.setColor(0xFFF39800);
        paint.setStrokeWidth(8);
        // Rounding the offset to the nearest tick, then adding half the visible ticks and mMin,
        // gives the value under the pointer: finalX 102, margin 6 and width 360 give 17 + 30 + 3 =
        // 50.
        int countScale = mScaleScrollViewRange / mScaleMargin / 2;
        int finalX = mScroller.getFinalX();
        int tmpCountScale = (int) Math.rint((double) finalX / mScaleMargin);
        mCountScale = tmpCountScale + countScale + mMin;
        if(mScrollListener != null)
        {
            // Runs on every pointer draw, so the listener can receive the same value repeatedly;
            // mIsInit is cleared after the first report.
            mScrollListener.onScaleScroll(mIsInit, mCountScale);
            mIsInit = false;
        }
        // Sits countScale ticks past the offset, which is where the tick of value mCountScale lies
        // in content coordinates.
        canvas.drawLine(finalX + countScale * mScaleMargin, mRectHeight, finalX + countScale * mScaleMargin, mRectHeight - mScaleMaxHeight - mScaleHeight - mDetal, paint);
    }

    /**
     * 选中固定刻度
     * 
     * @param val
     *            刻度
     */
    @Override
    public void scrollToScale(int val)
    {
        // Bounds are mMin and mMax, not the selected range. The shift is relative to the current
        // value: going from 50 to 60 with margin 6 moves the offset by +60.
        if(val < mMin || val > mMax)
        {
            return;
        }
        int dx = (val - mCountScale) * mScaleMargin;
        smoothScrollBy(dx, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int x = (int) event.getX();
        int dx;
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if(mScroller != null)
                {
                    // Stops any running scroll animation, so a new drag starts from where the
                    // content stands.
                    if(!mScroller.isFinished())
                    {
                        mScroller.abortAnimation();
                    }
                }
                mScrollLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dx (finger moving left) raises the value.
                dx = mScrollLastX - x;
                // mTempScale holds the value from the previous move, so this tests the direction
                // of travel. When the value has fallen to mMinSelected, further drags right go to
                // super without scrolling, and likewise at mMaxSelected. If the value did not
                // change, neither test applies.
                if(mCountScale - mTempScale < 0)
                {
                    if(mCountScale <= mMinSelected && dx <= 0)
                    {
                        return super.onTouchEvent(event);
                    }
                }
                else if(mCountScale - mTempScale > 0)
                {
                    if(mCountScale >= mMaxSelected && dx >= 0)
                    {
                        return super.onTouchEvent(event);
                    }
                }
                smoothScrollBy(dx, 0);
                mScrollLastX = x;
                postInvalidate();

                // mCountScale changes only on the next pointer draw, so this records the value
                // before this move's scroll.
                mTempScale = mCountScale;
                break;
            case MotionEvent.ACTION_UP:

                // Clamps to the selected range, then snaps to the exact tick: value 50 with
                // mMidCountScale 33 and margin 6 gives 102, the same offset that setCurrentValue
                // sets.
                if(mCountScale < mMinSelected)
                {
                    mCountScale = mMinSelected;
                }

                if(mCountScale > mMaxSelected)
                {
                    mCountScale = mMaxSelected;
                }
                int finalX = (mCountScale - mMidCountScale) * mScaleMargin;
                mScroller.setFinalX(finalX);

                postInvalidate();
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

}
