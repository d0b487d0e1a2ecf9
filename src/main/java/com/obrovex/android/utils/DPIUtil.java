/*
 * Converts dp to pixels using the system display density, rounding to the nearest pixel.
 */
package com.obrovex.android.utils;

import android.content.res.Resources;

public class DPIUtil {

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds positive values: 10dp at a density of 2.75 gives
        // 27.5 + 0.5 = 28 pixels.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
