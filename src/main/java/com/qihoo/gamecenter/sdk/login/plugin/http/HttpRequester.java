/*
 * Adds the single X-Plugin-Key header and forwards to the common HttpRequester's get.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.content.Context;

import java.util.Collections;

/**
 * 插件协议的 HTTP GET：请求头 X-Plugin-Key 带上本次的密钥
 */
public class HttpRequester {

    /** @return 应答内容，失败时为 null */
    public static String request(Context context, String url, String key) {
        // The full name is needed because this class has the same simple name as the one it calls.
        return com.qihoo.gamecenter.sdk.common.http.HttpRequester.getInstance(context)
                .get(url, Collections.singletonMap("X-Plugin-Key", key));
    }
}
