/*
 * An abstract, flat CardView whose only child is a vertical LinearLayout that every add method
 * writes into. Headers go to the top, footers to the end, and content goes to index 0 or 1
 * depending on whether the container already has children. Subclasses implement fillContent to
 * build their content from the JSON string that CardViewHolder passes on each bind.
 */
package com.quarinor.widgets.card;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/*
 *  CardView基类
 */

public abstract class BaseCardView extends CardView {

    private LinearLayout mViewGroup;

    public BaseCardView(Context context) {
        super(context);
        // All constructors end in initView, and initView reads only the context.
        initView(context, null, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        // Clears any existing children so the LinearLayout created below is this card's sole
        // child.
        removeAllViews();

        // 设置Card基本属性
        setRadius(0);
        setCardElevation(0);
        setMaxCardElevation(2);
        setUseCompatPadding(false);
        // 拉进Card与屏幕两侧的距离
        setContentPadding(-5, -10, -5, -10);

        // 全屏显示
        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card itself fills its parent's width and wraps its height. FrameLayout params are
        // used for it.
        setLayoutParams(wrapParams);

        // Every header, content and footer view goes into this container rather than into the card
        // directly.
        mViewGroup = new LinearLayout(context);
        mViewGroup.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams groupParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mViewGroup, groupParams);
    }

    /**
     * add head view at the top of the container.
     */
    public void addHeader(View view) {
        // Inserting at index 0 pushes any existing children down, so the header added last ends up
        // on top.
        mViewGroup.addView(view, 0);
    }

    public void addHeader(View view, LinearLayout.LayoutParams params) {
        mViewGroup.addView(view, 0, params);
    }

    public void addFooter(View view) {
        // Appended after every existing child.
        mViewGroup.addView(view);
    }

    public void addFooter(View view, LinearLayout.LayoutParams params) {
        mViewGroup.addView(view, params);
    }

    public void addContent(View view) {
        int location = 0;
        // When the container is empty, content goes to index 0. With one or more children it goes
        // to index 1, right after whatever is at 0; for example, after a header, content lands at
        // 1 and a footer already present moves to 2.
        if (mViewGroup.getChildCount() != 0) {
            location = 1;
        }
        mViewGroup.addView(view, location);
    }

    public void addContent(View view, LinearLayout.LayoutParams params) {
        int location = 0;
        if (mViewGroup.getChildCount() != 0) {
            location = 1;
        }
        mViewGroup.addView(view, location, params);
    }

    /**
     * Exposes the internal container so callers can change its children directly.
     */
    public ViewGroup getContainer() {
        return mViewGroup;
    }

    /**
     * Called with the card's JSON string each time the holder is bound, so an implementation must
     * handle being refilled.
     */
    public abstract void fillContent(String jsonArray);

}
