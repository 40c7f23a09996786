/*
 * Converts dp values to pixels with the display density.
 */
package com.drarilix.bailingwo.utils;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Rounds to the nearest pixel: 12 dp at density 2.0 gives 24 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10.3 dp at 1.5 gives 15.45 + 0.5 =
        // 15.95, which becomes 15 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
