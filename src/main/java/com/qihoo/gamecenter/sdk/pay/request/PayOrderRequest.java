/*
 * The order of calls matters: send stores the URL and only then starts the task, and doRequest
 * later reads that field to do the GET. Subclasses build the URL and call send, and the caller's
 * callback receives the mapped outcome.
 */
package com.qihoo.gamecenter.sdk.pay.request;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.common.request.RequestTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

/**
 * 下单请求：在后台取下单 url 的应答，在主线程交给 RequestCallback
 * （请求失败时 errCode 为 -1；否则 errCode 为 0，ret 为应答的 JSON）。
 */
public class PayOrderRequest extends RequestTask {
    /**
     * Written by send just before start and read by doRequest. Each send replaces the previous
     * value.
     */
    private String url;

    public PayOrderRequest(Context context, Intent intent) {
        super(context, intent);
    }

    protected void send(String url, final RequestCallback callback) {
        this.url = url;
        // Fully qualified because this request-layer callback has the same simple name as the net
        // RequestCallback that the caller passes in.
        start(new com.qihoo.gamecenter.sdk.common.request.RequestCallback() {
            @Override
            public void onResult(String result, Context context) {
                super.onResult(result, context);
                // A null response means the GET produced nothing, and it is reported as a failure.
                if (result == null) {
                    callback.onFinished(-1, "网络请求失败，请稍后重试", null);
                } else {
                    callback.onFinished(0, "", getJsonResult());
                }
            }
        });
    }

    @Override
    public String doRequest(String... strings) {
        PayLog.d("PayOrderRequest", "url=" + url);
        // The return value of this GET is the result that onResult receives, so a null here
        // becomes errCode -1.
        return HttpRequester.getInstance(context).get(url);
    }
}
