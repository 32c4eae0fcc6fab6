/*
 * Converts dp to pixels and reads the display size in pixels.
 */
package com.e510.libutils.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen metrics in pixels.
 */
public class ScreenUtils {

    public static int dpToPx(int dp) {
        // Uses the system density rather than a context's, so no Context is needed; at density
        // 2.75, 10 dp gives round(27.5) = 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return getWindowSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getWindowSize(context).y;
    }

    public static Point getWindowSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
