/*
 * Builds JSON stat parameter strings holding a ui value and, in one variant, the milliseconds
 * elapsed since a shared static start time set by markStartTime.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class PayStatHelper {

    /**
     * Stays 0 until markStartTime runs, so an earlier buildStatParams reports the current epoch
     * milliseconds as t.
     */
    private static long startTime = 0;

    // 统计参数：ui 及距 markStartTime 的耗时
    public static String buildStatParams(String ui) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ui", ui);
        params.put("t", System.currentTimeMillis() - startTime);
        return JsonUtils.toJson(params);
    }

    // 记录起始时间
    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    // 统计参数：仅 ui
    public static String buildUiParams(String ui) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ui", ui);
        return JsonUtils.toJson(params);
    }
}
