/*
 * Thin pass-through to Log2, so all pay code logs through one helper.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import com.qihoo.gamecenter.sdk.support.utils.Log2;

import org.json.JSONObject;

/**
 * 支付模块的日志。
 */
public class PayLog {
    public static void d(String tag, String msg) {
        Log2.d(tag, msg);
    }

    public static void i(String tag, Object... msgs) {
        // The varargs parts are concatenated by Log2.debug with no separators.
        Log2.debug(tag, msgs);
    }

    public static void e(String tag, String msg) {
        Log2.error(tag, msg);
    }

    public static void log(String tag, String msg) {
        // Identical to d.
        Log2.d(tag, msg);
    }

    public static void logJson(String tag, String title, JSONObject json) {
        Log2.debug(tag, title, json);
    }
}
