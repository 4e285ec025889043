package com.melterio.views;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to screen pixels for the current display.
 */
public class DimensionUtils {

    public static float dpToPx(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static float dpToPixels(int dp, Context context) {
        return dpToPx(dp, context);
    }
}
