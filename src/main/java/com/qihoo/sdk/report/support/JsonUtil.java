/*
 * Writes into a JSONObject without throwing: putValue skips a null object and logs any JSON error,
 * and putField relies on it, writing an empty string for a null value.
 */
package com.qihoo.sdk.report.support;

import org.json.JSONObject;

/**
 * JSON 写入: 对象为空时什么也不做
 */
public class JsonUtil {

    /** 写入值; 值为空时不写 */
    public static void putValue(JSONObject object, String name, Object value) {
        if (object == null) {
            return;
        }
        try {
            object.putOpt(name, value);
        } catch (Exception e) {
            LogUtil.error("JsonUtil", name, e);
        }
    }

    /** 写入字段: 值为空时写空串, 字段总在 */
    public static void putField(JSONObject object, String name, Object value) {
        putValue(object, name, value == null ? "" : value);
    }
}
