/*
 * Leaves pages with negative position in place and shifts the others left by width times position,
 * so 0.5 on a 400px page moves it 200px.
 */
package com.quarinor.widgets.banner.transformer;

import android.view.View;

/*
 * Stack
 *
 */
public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }
}
