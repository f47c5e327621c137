/*
 * Scales a page about its center to position+1 when position is negative and to |1-position|
 * otherwise, so -0.25 gives 0.75, and makes it fully transparent outside positions -1 to 1.
 */
package com.quarinor.widgets.banner.transformer;

import android.view.View;

/*
 * ZoomIn
 *
 */
public class ZoomInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * .5f);
        view.setPivotY(view.getHeight() * .5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
