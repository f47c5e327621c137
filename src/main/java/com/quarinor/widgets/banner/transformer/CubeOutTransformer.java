/*
 * Rotates a page about its vertical axis by 90° times position, pivoting at mid-height on its
 * right edge for negative positions and on its left edge otherwise, so -1 gives -90°.
 */
package com.quarinor.widgets.banner.transformer;

import android.view.View;

/*
 * CubeOut
 *
 */
public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * .5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
