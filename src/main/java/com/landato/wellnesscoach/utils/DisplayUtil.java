package com.landato.wellnesscoach.utils;

import android.content.Context;

/**
 * Converts dp and sp values to pixels with the display metrics of the given context, rounded to
 * the nearest pixel.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
