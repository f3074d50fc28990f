/*
 * All overloads end in QHStatAgent.onEvent; the two-argument form sends null params, and
 * onEventWithParams behaves exactly like the three-argument onEvent.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

/**
 * SDK 的打点统计，交给统计 SDK 上报
 */
public class StatHelper {

    public static void onEvent(Context ctx, String eventId) {
        onEvent(ctx, eventId, null);
    }

    public static void onEvent(Context ctx, String eventId, HashMap<String, String> params) {
        QHStatAgent.onEvent(ctx, eventId, params);
    }

    public static void onEventWithParams(Context ctx, String eventId, HashMap<String, String> params) {
        onEvent(ctx, eventId, params);
    }

    /**
     * Returns a mutable one-entry map, so callers may add more keys.
     */
    public static HashMap<String, String> buildParams(String key, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return params;
    }
}
