/*
 * Reads and writes one private SharedPreferences file; each write uses commit, which saves to disk
 * synchronously before returning.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地配置（SharedPreferences）
 */
public class PrefUtils {

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("qihoo_sdk_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key) {
        // Returns null when the key is absent.
        return getPrefs(ctx).getString(key, null);
    }

    public static void putString(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).commit();
    }

    public static void remove(Context ctx, String key) {
        getPrefs(ctx).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return getPrefs(ctx).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        getPrefs(ctx).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context ctx, String key) {
        // An absent key reads as 0, the same as a stored 0.
        return getPrefs(ctx).getInt(key, 0);
    }

    public static void putInt(Context ctx, String key, int value) {
        getPrefs(ctx).edit().putInt(key, value).commit();
    }
}
