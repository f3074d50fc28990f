/*
 * Writes to android.util.Log at debug or error level. The varargs forms first concatenate their
 * parts into one message.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.util.Log;

public class Log2 {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    // 各参数依次拼接后输出
    public static void debug(String tag, Object... msgs) {
        Log.d(tag, join(msgs));
    }

    public static void error(String tag, Object... msgs) {
        // Joins the parts the same way debug does, but logs at error level.
        Log.e(tag, join(msgs));
    }

    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            // StringBuilder.append(Object) writes null as "null", so null parts appear literally
            // in the log.
            sb.append(msg);
        }
        return sb.toString();
    }
}
