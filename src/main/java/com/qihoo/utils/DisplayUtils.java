/*
 * Converts dp to pixels with the application's display metrics, cached on first use. Adding 0.5
 * before truncating rounds to nearest: 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
 */
package com.qihoo.utils;

import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics metrics = null;

    public static int dp2px(float dpValue) {
        return (int) (dpValue * getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics() {
        if (metrics == null) {
            metrics = AppContext.getContext().getResources().getDisplayMetrics();
        }
        return metrics;
    }


}
