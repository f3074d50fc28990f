/*
 * Forwards to Log2.d, and d and debug end in the same call.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * 浮窗模块的日志
 */
public class SuspendLog {

    public static void debug(String tag, String msg) {
        Log2.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        // An alias of debug.
        debug(tag, msg);
    }
}
