package com.qihoo.updatesdk.lib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qihoo.utils.AppContext;

/**
 * When the last update tip opened, kept in prefs.
 */
public class UpdateCheckTimer {
    private static final String KEY_LAST_TIP_TIME = "update_last_tip_time";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    // true when the last tip is older than interval (ms), or there was none
    public static boolean isCheckDue(long interval) {
        return System.currentTimeMillis() - prefs().getLong(KEY_LAST_TIP_TIME, 0) > interval;
    }

    static void recordTip() {
        prefs().edit().putLong(KEY_LAST_TIP_TIME, System.currentTimeMillis()).apply();
    }
}
