/*
 * Performs blocking HTTP GETs through HttpURLConnection and returns the body as bytes or UTF-8
 * text, with null for every failure. One shared instance serves all callers, and both get
 * overloads go through getBytes. On Android, these calls must run off the main thread.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * SDK 的 HTTP GET 请求
 */
public class HttpRequester {

    private static HttpRequester instance = null;

    public static synchronized HttpRequester getInstance(Context ctx) {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    // 应答内容，失败时为 null
    public String get(String url) {
        return get(url, null);
    }

    // headers（可为 null）随请求发出
    public String get(String url, Map<String, String> headers) {
        byte[] body = getBytes(url, headers);
        // Decodes as UTF-8 regardless of any charset the server declares.
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    public byte[] getBytes(String url, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading may each wait up to 10 seconds before throwing, which ends in
            // the null return below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only 200 counts as success; any other status, such as 404 or 204, is logged and
            // returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log2.error("HttpRequester", "http ", conn.getResponseCode(), " url = ", url);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // Reads the full body into one array, so a large response sits wholly in memory.
                return in.readAllBytes();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log2.error("HttpRequester", e.toString(), " url = ", url);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, success or failure, to release the connection.
                conn.disconnect();
            }
        }
    }
}
