/*
 * Holds the last string passed to onResult and parses it when asked.
 */
package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import org.json.JSONObject;

/**
 * RequestTask 的回调，保存应答内容
 */
public class RequestCallback {

    private String result;

    public void onResult(String result, Context context) {
        this.result = result;
    }

    // 应答的 JSON，无应答或不是 JSON 时为 null
    public JSONObject getJsonResult() {
        // Parses again on each call rather than caching the object.
        return JsonUtils.parseObject(result);
    }
}
