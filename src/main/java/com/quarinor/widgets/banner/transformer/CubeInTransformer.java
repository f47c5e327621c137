/*
 * Rotates a page about its vertical axis by -90° times position, hinged on its top-left edge when
 * position is positive and its top-right edge otherwise, so 0.5 gives -45°.
 */
package com.quarinor.widgets.banner.transformer;

import android.view.View;

/*
 * CubeIn
 *
 */
public class CubeInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
