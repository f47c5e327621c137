package com.quarinor.widgets.utils;

import android.content.Context;

/**
 * Unit conversions for the widgets' layout code.
 */
public class SwitchUtils {

    /**
     * dp to whole pixels at the context's screen density, rounded to the nearest pixel.
     */
    public static int dipToPx(float dip, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
