/*
 * Gives the ids of the calling thread and of the main looper's thread, so callers can compare
 * them.
 */
package com.qihoo.utils;

import android.os.Looper;

public class ThreadUtils {

    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }

    public static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }
}
