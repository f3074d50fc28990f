package com.qihoo.sdk.report.sender;

import android.content.Context;

import com.qihoo.sdk.report.support.GlobalConfig;
import com.qihoo.sdk.report.support.HeaderBuilder;
import com.qihoo.sdk.report.support.JsonUtil;
import com.qihoo.sdk.report.support.LogUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把一条记录连同设备头信息发往统计服务器: POST {"header":…, "data":[记录]} 到 GlobalConfig.reportUrl
 */
public class ReportSender {

    private static final String TAG = "ReportSender";

    /** 在调用线程取好头信息, 在后台线程发送 */
    public static void send(Context context, JSONObject record) {
        JSONObject body = new JSONObject();
        // The body is built on the caller thread, so the sending thread gets only a finished
        // string.
        JsonUtil.putValue(body, "header", HeaderBuilder.getHeader(context, LogUtil.getDeviceId(context), false));
        JsonUtil.putValue(body, "data", new JSONArray().put(record));
        final String text = body.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(text);
            }
        }).start();
    }

    private static void post(String text) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(GlobalConfig.reportUrl).openConnection();
            // setDoOutput(true) makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(text.getBytes("UTF-8"));
            }
            // getResponseCode sends the request and waits for the answer. The answer's body is not
            // read.
            LogUtil.debug(TAG, "sent, response " + connection.getResponseCode());
        } catch (Exception e) {
            // A failed send is only logged; the record is neither kept nor retried.
            LogUtil.error(TAG, "", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
