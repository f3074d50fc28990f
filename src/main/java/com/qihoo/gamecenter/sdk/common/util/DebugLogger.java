/*
 * Forwards debug messages to Log.d unchanged, with the caller's tag.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

public class DebugLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
