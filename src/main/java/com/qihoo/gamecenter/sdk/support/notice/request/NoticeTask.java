/*
 * Builds and sends a signed GET request for an app notice. The constructor reads the app key, sign
 * key and mid once. doRequest gathers the intent's extras and these values into a sorted map, adds
 * a millisecond timestamp, appends the signed query to a fixed endpoint and returns the
 * HttpRequester's response. doInBackground only forwards to doRequest.
 */
package com.qihoo.gamecenter.sdk.support.notice.request;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.common.request.RequestTask;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.EncodeUtil;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.TreeMap;

public class NoticeTask extends RequestTask {

    private HttpRequester requester;

    private String appKey;

    private String mid;

    private String signKey;

    public NoticeTask(Context ctx, Intent intent) {
        super(ctx, intent);

        appKey = DensityUtil.getAppKey(context);
        signKey = DensityUtil.getSignKey(context);
        mid = DensityUtil.getMid(context);

        requester = HttpRequester.getInstance(ctx);
    }

    @Override
    public String doRequest(String... strings) {
        // A TreeMap keeps keys in ascending order, so buildSignedQuery always sees the parameters
        // in the same order, for example app_key, ex_notice_id, mid, t, type_id, user_id. Extras
        // that were never set go in as null values.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("app_key", appKey);
        treeMap.put("ex_notice_id", intent.getStringExtra("ex_notice_id"));
        treeMap.put("type_id", intent.getStringExtra("type_id"));
        treeMap.put("user_id", intent.getStringExtra("user_id"));
        treeMap.put("mid", EncodeUtil.encode(mid));
        // The current time in milliseconds makes every request URL different.
        treeMap.put("t", String.valueOf(System.currentTimeMillis()));

        String requestUrl = "https://notice-api.example/mobile/get_app_notice.json" + "?" + DensityUtil.buildSignedQuery(treeMap, signKey);
        Log2.debug("NoticeTask", "url = ", requestUrl);
        return requester.get(requestUrl);
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The arguments are cast and passed on, but doRequest builds the request only from the
        // intent and fields.
        return doRequest((String[]) objects);
    }
}
