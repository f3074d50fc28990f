/*
 * Small org.json helpers that build the SDK result object, parse text and convert maps.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    // 返回给调用方的结果：{"errno":..,"errmsg":..,"data":..}
    public static JSONObject buildResult(int errno, String errmsg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("errno", errno);
            result.put("errmsg", errmsg);
            // With null data, put removes the key, so the result then has no data field.
            result.put("data", data);
        } catch (JSONException e) {
            DebugLogger.d("JsonUtils", e.toString());
        }
        return result;
    }

    // 解析失败时返回 null
    public static JSONObject parseObject(String text) {
        try {
            // Any exception, including one caused by null text, yields null.
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }
}
