/*
 * Tilts a page in its own plane around the middle of its bottom edge by 18.75° per unit of
 * position, because -15 times -1.25 is 18.75; position 1 leans it 18.75° clockwise.
 */
package com.quarinor.widgets.banner.transformer;

import android.view.View;

/*
 * RotateDown
 *
 */
public class RotateDownTransformer extends ABaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        final float rotation = ROT_MOD * position * -1.25f;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

}
