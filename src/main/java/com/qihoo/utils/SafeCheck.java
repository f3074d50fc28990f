/*
 * Debug-only assertions. When LogUtils reports debug mode, a wrong calling thread or a false
 * condition is logged and raises a RuntimeException; otherwise the checks do nothing.
 */
package com.qihoo.utils;

public class SafeCheck {

    public static void assertThread(long threadId, String callerName) {
        if (LogUtils.isDebug() && ThreadUtils.getCurrentThreadId() != threadId) {
            // The new exception only supplies a stack trace for the log.
            LogUtils.logError("appstore error", "safeCheckThread ", new RuntimeException());
            throw new RuntimeException("com.qihoo.appstore assert " + callerName);
        }
    }

    public static void assertThread(String callerName) {
        // The expected thread defaults to the main thread id from ThreadUtils.
        assertThread(ThreadUtils.getMainThreadId(), callerName);
    }

    public static void assertCondition(boolean condition) {
        // Outside debug mode a false condition is silently ignored.
        if (!condition && LogUtils.isDebug()) {
            LogUtils.logError("appstore error", "safeCheck ", new RuntimeException());
            throw new RuntimeException("com.qihoo.appstore assert ");
        }
    }

    public static void assertCondition(boolean condition, String callerName) {
        if (!condition && LogUtils.isDebug()) {
            LogUtils.logError("appstore error", "safeCheck ", new RuntimeException());
            throw new RuntimeException("com.qihoo.appstore assert  " + callerName);
        }
    }

}
