/*
 * Stores timestamps and day stamps in the default preference file under keys the caller chooses,
 * mostly TimeKey names. It compares them with the clock to tell whether an interval has passed or
 * the day has changed.
 */
package com.qihoo.sdk.report.support;

import android.content.Context;

import java.util.Calendar;

/**
 * time util
 */
public class TimeCache {

    public static enum TimeKey {
        SurvivalSendTime, SurvivalSendDate, SurvivalSaveDate, LastSendDate, TodayNumber, ControlUpdateTime, StartDate, TodayExceptionDate;
    }

    public static void saveCurrentTime(Context context, String key) {
        SharedPrefs.put(context, key, System.currentTimeMillis());
    }

    /**
     * Integer division truncates: 59,999 ms checked against 60 seconds gives 59, so the result is
     * false. A missing key reads as 0, so the interval counts as elapsed.
     */
    public static boolean isIntervalElapsed(Context context, String key, long second) {
        long preTime = SharedPrefs.getLong(context, key, 0L);
        long current = System.currentTimeMillis();
        long times = (current - preTime);

        LogUtil.log("TimeCache", "checkInterval:" + key + "," + times / 1000 + "-" + second);

        if (times / 1000 >= second) {
            return true;
        }
        return false;
    }

    /**
     * A missing key reads as 0, which no day stamp equals, so the first check returns false.
     */
    public static boolean isSameDate(Context context, String key) {
        long pre = SharedPrefs.getLong(context, key, 0L);
        long current = currentDate();
        LogUtil.log("TimeCache", "checkDateIsSame:" + key + "," + current + "-" + pre);
        if (current == pre) {
            return true;
        }
        return false;
    }

    public static void setCurrentDate(Context context, String key) {
        long current = currentDate();
        LogUtil.log("TimeCache", "setCurrentDate:" + key + "," + current);

        SharedPrefs.put(context, key, current);
    }

    /** 今天: 年 * 1000 + 一年中的第几天 */
    private static long currentDate() {
        // Calendar.getInstance uses the default time zone, so the stamp changes at local midnight.
        // Day of year is at most 366, below 1000, so stamps never overlap and they grow across a
        // change of year.
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
