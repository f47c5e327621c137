/*
 * Draws a vertical ruler whose values fall from mMax at the top to mMin at the bottom, plus a
 * pointer line, and turns the scroller's final Y offset into the selected value. Dragging calls
 * smoothScrollBy with each move's vertical delta. Each pointer draw recomputes mCountScale and
 * reports it to mScrollListener. Lifting the finger clamps to mMin..mMax and snaps the offset to a
 * whole tick. onMeasure sets the visible range and the centre value that the pointer math reads,
 * so it must run first.
 */
package com.quarinor.widgets.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhiVerticalScaleView extends BaseScaleView
{

    public PhiVerticalScaleView(Context context)
    {
        super(context);
    }

    public PhiVerticalScaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PhiVerticalScaleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public PhiVerticalScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Keeps the current margin, tick sizes and textPos from initVar, and recomputes only the
     * content height, the width and the major tick length.
     */
    public void setScaleRange(int minValue, int maxValue)
    {
        mMax = maxValue;
        mMin = minValue;
        mMinSelected = mMin;
        mMaxSelected = mMax;
        mRectHeight = (mMax - mMin) * mScaleMargin;
        mRectWidth = 80 * mScaleHeight / 14 + 8;
        mScaleMaxHeight = 2 * mScaleHeight;
    }

    public void setCurrentValue(int value)
    {
        // Values outside the selected range are ignored, and the posted work runs after
        // measurement. Example: height 600 and margin 6 give countScale 50, so value 150 with mMax
        // 240 gives finalY (240-50-150)*6 = 240.
        if(value < mMinSelected || value > mMaxSelected)
        {
            return;
        }
        post(new Runnable()
        {

            @Override
            public void run()
            {
                int countScale = getMeasuredHeight() / mScaleMargin / 2;
                final int finalY = (mMax - countScale - value) * mScaleMargin;
                mScroller.setFinalY(finalY);
                postInvalidate();
            }
        });

    }

    @Override
    protected void initVar()
    {
        // Defaults to 240 down to 30 with margin 6 and tick height 14: content height 210*6 =
        // 1260, width 80 + 8 = 88, major tick 28.
        mMax = 240;
        mMin = 30;
        setScaleMargin(6);
        setScaleHeight(14);
        mRectHeight = (mMax - mMin) * mScaleMargin;
        mRectWidth = 80 * mScaleHeight / 14 + 8;
        mScaleMaxHeight = 2 * mScaleHeight;
        mScaleWidth = (int) dp2px(1);
        mScaleMaxWidth = (int) dp2px(3);
        mScaleTextHeight = (int) dp2px(6);
        // Left x of the labels: the width less the major and minor tick lengths, mDetal and 12dp.
        textPos = mRectWidth - mScaleMaxHeight - mScaleHeight - mDetal - (int) dp2px(12);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mScaleScrollViewRange = getMeasuredHeight();
        // Value at the centre with zero offset: height 600 gives 240 - 50 = 190.
        mTempScale = mMax - (mScaleScrollViewRange / mScaleMargin / 2);
        mMidCountScale = mMax - (mScaleScrollViewRange / mScaleMargin / 2);
    }

    @Override
    protected void onDrawLine(Canvas canvas, Paint paint)
    {
    }

    @Override
    protected void onDrawScale(Canvas canvas, Paint paint)
    {
        // Integer division: width 88 gives text size 17.
        paint.setTextSize(mRectWidth / 5);
        // The tick kind is chosen by i, so labels fall on every tenth tick counted from mMax, and
        // k drops by 10 with each label. Ticks extend leftward from the right edge at y = i *
        // margin.
        for(int i = 0, k = mMax; i <= mMax - mMin; i++)
        {
            if(i % 10 == 0)
            {
                paint.setStrokeWidth(mScaleMaxWidth);
                canvas.drawLine(mRectWidth - mScaleMaxHeight - mDetal, i * mScaleMargin, mRectWidth, i * mScaleMargin, paint);
                paint.setStrokeWidth(0);
                // Adding a third of the text size lowers the baseline so the label sits near its
                // tick.
                canvas.drawText(String.valueOf(k), textPos, i * mScaleMargin + paint.getTextSize() / 3, paint);
                k = k - 10;
            }
            else if(i % 5 == 0)
            {
                paint.setStrokeWidth(mScaleWidth);
                canvas.drawLine(mRectWidth - mScaleHeight - (mScaleMaxHeight - mScaleHeight) / 2 - mDetal, i * mScaleMargin, mRectWidth, i * mScaleMargin, paint);
            }
            else
            {
                paint.setStrokeWidth(mScaleWidth);
                canvas.drawLine(mRectWidth - mScaleHeight - mDetal, i * mScaleMargin, mRectWidth, i * mScaleMargin, paint);
            }
        }
    }

    private int textPos;

    @Override
    protected void onDrawPointer(Canvas canvas, Paint paint)
    {
        paint.setColor(0xFFF39800);
        paint.setStrokeWidth(8);
        int countScale = mScaleScrollViewRange / mScaleMargin / 2;
        int finalY = mScroller.getFinalY();
        // Rounds the offset to a tick and counts down from mMax: finalY 240, margin 6 and height
        // 600 give 240 - (40 + 50) = 150.
        int tmpCountScale = (int) Math.rint((double) finalY / mScaleMargin);
        mCountScale = mMax - (tmpCountScale + countScale);
        if(mScrollListener != null)
        {
            mScrollListener.onScaleScroll(mIsInit, mCountScale);
            mIsInit = false;
        }
        // The y is where the tick of value mCountScale lies in content coordinates; the line spans
        // the major plus minor tick length from the right edge.
        canvas.drawLine(mRectWidth - mScaleMaxHeight - mScaleHeight, finalY + countScale * mScaleMargin, mRectWidth, finalY + countScale * mScaleMargin, paint);
    }

    @Override
    public void scrollToScale(int val)
    {
        if(val < mMin || val > mMax)
        {
            return;
        }
        // Current value minus target, because values fall downward: going from 150 to 140 with
        // margin 6 moves the offset by +60.
        int dy = (mCountScale - val) * mScaleMargin;
        smoothScrollBy(0, dy);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int y = (int) event.getY();
        int dy;
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if(mScroller != null)
                {
                    if(!mScroller.isFinished())
                    {
                        mScroller.abortAnimation();
                    }
                }
                // The last touch Y is kept in mScrollLastX.
                mScrollLastX = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy (finger moving up) lowers the value.
                dy = mScrollLastX - y;
                // Compares with the previous move's value to get the direction. At mMax while
                // still rising, or at mMin while falling, the drag goes to super without
                // scrolling. Bounds here are mMin and mMax, not the selected range.
                if(mCountScale - mTempScale > 0)
                {
                    if(mCountScale >= mMax && dy <= 0)
                    {
                        return super.onTouchEvent(event);
                    }
                }
                else if(mCountScale - mTempScale < 0)
                {
                    if(mCountScale <= mMin && dy >= 0)
                    {
                        return super.onTouchEvent(event);
                    }
                }
                smoothScrollBy(0, dy);
                mScrollLastX = y;
                postInvalidate();

                mTempScale = mCountScale;
                break;
            case MotionEvent.ACTION_UP:

                // Clamps, then snaps: mMidCountScale 190 and value 150 with margin 6 give finalY
                // 240, matching setCurrentValue.
                if(mCountScale < mMin)
                {
                    mCountScale = mMin;
                }

                if(mCountScale > mMax)
                {
                    mCountScale = mMax;
                }
                int finalY = (mMidCountScale - mCountScale) * mScaleMargin;
                mScroller.setFinalY(finalY);

                postInvalidate();
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }
}
