package com.zeus.ads.api.utils;

import android.content.Context;

/**
 * Converts between dp and px with the display density, rounding to the nearest pixel or dp.
 */
public class DimensUtils {

    public static int dip2px(Context context, float dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dip(Context context, float pxValue) {
        return Math.round(pxValue / context.getResources().getDisplayMetrics().density);
    }
}
