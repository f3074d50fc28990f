package com.qihoo.gamecenter.sdk.common.net;

import org.json.JSONObject;

/**
 * 网络请求的结果：errCode 非 0 表示请求失败
 */
public interface RequestCallback {
    /**
     * Check errCode before reading ret, since any nonzero code marks a failed request.
     */
    void onFinished(int errCode, String errMsg, JSONObject ret);
}
