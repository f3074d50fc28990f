/*
 * Stores pay settings through PrefUtils under fixed key prefixes, so pay flags, cached flags and
 * the timestamp live in one store without their keys clashing.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

/**
 * 支付配置：支付标志、缓存标志、支付方式的 last_modified，存在 prefs 中。
 */
public class PayConfigStore {
    private static final String LAST_MODIFIED = "com.qihoo.gamecenter.sdk.pay.last_modified";

    /**
     * The stored key is the prefix plus the caller's key. For example, key "x" becomes pay_flag_x.
     */
    public static void setPayFlag(Context ctx, String key, boolean flag) {
        PrefUtils.putBoolean(ctx, "pay_flag_" + key, flag);
    }

    /**
     * A flag that was never set reads as false.
     */
    public static boolean getPayFlag(Context ctx, String key) {
        return PrefUtils.getBoolean(ctx, "pay_flag_" + key, false);
    }

    public static void setCachedFlag(Context ctx, String key, boolean cached) {
        PrefUtils.putBoolean(ctx, "pay_cached_flag_" + key, cached);
    }

    /**
     * Uses its own pay_cached_flag_ prefix, so it never collides with pay flags of the same key.
     */
    public static boolean isCachedFlagSet(Context ctx, String key) {
        return PrefUtils.getBoolean(ctx, "pay_cached_flag_" + key, false);
    }

    public static long getLastModified(Context ctx) {
        String lastModified = PrefUtils.getString(ctx, LAST_MODIFIED);
        // A missing or empty value reads as 0. Any text that is not a number makes Long.parseLong
        // throw NumberFormatException.
        return TextUtils.isEmpty(lastModified) ? 0 : Long.parseLong(lastModified);
    }

    public static void setLastModified(Context ctx, long lastModified) {
        // Written as decimal text so that getLastModified can parse it back.
        PrefUtils.putString(ctx, LAST_MODIFIED, String.valueOf(lastModified));
    }
}
