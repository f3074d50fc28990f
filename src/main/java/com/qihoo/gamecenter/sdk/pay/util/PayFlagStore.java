/*
 * Static facade that forwards string-keyed pay flag and cached flag reads and writes to
 * PayConfigStore with the caller's Context, plus a standalone amount check.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

public class PayFlagStore {

    public final static void setPayFlag(Context ctx, String key, boolean cached) {
        PayConfigStore.setPayFlag(ctx, key, cached);
    }

    public static boolean isInvalidAmount(long amount) {
        // Rejects negatives and amounts that are not multiples of 100: 250 gives true, 300 gives
        // false, and 0 passes as valid.
        return amount < 0 || amount%100 != 0;
    }

    public final static boolean getPayFlag(Context ctx, String key) {
        return PayConfigStore.getPayFlag(ctx, key);
    }

    public final static void setCachedFlag(Context ctx, String key, boolean cached) {
        PayConfigStore.setCachedFlag(ctx, key, cached);
    }

    public final static boolean isCachedFlagSet(Context ctx, String key) {
        return PayConfigStore.isCachedFlagSet(ctx, key);
    }

}
