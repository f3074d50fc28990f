package com.qihoo.utils;

import android.util.Log;

public class LogUtils {

    // Debug switch of the update SDK: off in the released game.
    static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
