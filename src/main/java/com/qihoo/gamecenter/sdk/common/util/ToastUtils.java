/*
 * Shows short toasts, at the bottom by default, placed by the given gravity with zero offsets.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context ctx, String msg) {
        show(ctx, msg, Gravity.BOTTOM);
    }

    public static void show(Context ctx, String msg, int gravity) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
