package com.galmetra.bus.consumer.util;

import android.content.Context;

/**
 * Conversion of density-independent pixels to screen pixels.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp in pixels on this screen, rounded to the nearest pixel (e.g. 8dp at 3x gives 24).
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Same as dp2px. */
    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
