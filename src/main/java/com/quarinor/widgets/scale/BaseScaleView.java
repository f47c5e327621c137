package com.quarinor.widgets.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Scroller;

/**
 * Base of the scale (ruler) views. The content scrolls with mScroller; its final offset is the
 * position the pointer reads, so subclasses set or move that offset and draw the line, the ticks
 * and the pointer in content coordinates.
 */
public abstract class BaseScaleView extends View
{
    // range of values and the part of it that may be selected
    protected int mMax;
    protected int mMin;
    protected int mMinSelected;
    protected int mMaxSelected;

    // sizes in pixels: tick spacing, tick lengths and widths, content size, label baseline
    protected int mScaleMargin;
    protected int mScaleHeight;
    protected int mScaleMaxHeight;
    protected int mScaleWidth;
    protected int mScaleMaxWidth;
    protected int mScaleTextHeight;
    protected int mRectWidth;
    protected int mRectHeight;
    // extra length added to every tick
    protected int mDetal = 4;

    protected Scroller mScroller;
    // last touch coordinate along the scroll direction
    protected int mScrollLastX;
    // value under the pointer, the value at the last move, and the value at scroll offset 0
    protected int mCountScale;
    protected int mTempScale;
    protected int mMidCountScale;
    // visible length along the scroll direction
    protected int mScaleScrollViewRange;

    protected OnScrollListener mScrollListener;
    // true until the listener has been told once
    protected boolean mIsInit = true;

    private Paint mPaint;

    public BaseScaleView(Context context)
    {
        super(context);
        init();
    }

    public BaseScaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        mScroller = new Scroller(getContext());
        initVar();
        // the whole range starts selectable
        mMinSelected = mMin;
        mMaxSelected = mMax;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    protected abstract void initVar();

    protected abstract void onDrawLine(Canvas canvas, Paint paint);

    protected abstract void onDrawScale(Canvas canvas, Paint paint);

    protected abstract void onDrawPointer(Canvas canvas, Paint paint);

    public abstract void scrollToScale(int val);

    public void setScaleMargin(int margin)
    {
        mScaleMargin = margin;
    }

    public void setScaleHeight(int height)
    {
        mScaleHeight = height;
    }

    public void setOnScrollListener(OnScrollListener listener)
    {
        mScrollListener = listener;
    }

    protected float dp2px(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        mPaint.setColor(Color.GRAY);
        onDrawLine(canvas, mPaint);
        onDrawScale(canvas, mPaint);
        onDrawPointer(canvas, mPaint);
    }

    /**
     * Moves the scroll target by dx, dy from where the last scroll was headed.
     */
    public void smoothScrollBy(int dx, int dy)
    {
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        postInvalidate();
    }

    @Override
    public void computeScroll()
    {
        if(mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    public interface OnScrollListener
    {
        void onScaleScroll(boolean isInit, int scale);
    }
}
