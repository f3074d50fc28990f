/*
 * Static entry points that turn screen lifecycle calls, events and errors into reports. onResume
 * stamps the time and has SessionManager check the session. onPause uses that stamp to record how
 * long the screen stayed in front, then updates the session time. onEvent and onError each build a
 * JSON record with a timestamp and pass it to ReportSender.send. Because all screens share one
 * resume stamp, each onPause must follow the onResume of the same screen.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.sender.ReportSender;
import com.qihoo.sdk.report.support.JsonUtil;
import com.qihoo.sdk.report.support.SessionManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统计 SDK 的入口: 会话 (onResume/onPause), 事件和错误的上报
 */
public class QHStatAgent {

    /** 上报级别, 各级的上报间隔见 GlobalConfig */
    public enum DataUploadLevel {
        L1, L5
    }

    /**
     * Holds the last onResume time for all screens; for example, resume at 1000 and pause at 4500
     * records 3500 ms.
     */
    private static long resumeTime;

    /** 界面回到前台: 检查会话, 超时则上报旧会话并开始新会话 */
    public static void onResume(Context context) {
        resumeTime = System.currentTimeMillis();
        SessionManager.checkSession(context);
    }

    /** 界面离开前台: 记下该界面的停留时间, 会话超时从此刻算起 */
    public static void onPause(Context context) {
        long now = System.currentTimeMillis();
        // The class name of the given context is the record key, so callers pass the Activity
        // itself and not the application context.
        SessionManager.recordActivity(context, context.getClass().getName(), now - resumeTime);
        SessionManager.updateSessionTime(context, now);
    }

    /** 事件上报: 所有事件都由此发出 */
    public static void onEvent(Context context, String id, Map<String, String> params) {
        JSONObject record = new JSONObject();
        JsonUtil.putValue(record, "event", id);
        // putOpt writes nothing for a null value, so a null params map leaves out the "params"
        // key.
        JsonUtil.putValue(record, "params", params == null ? null : new JSONObject(params));
        JsonUtil.putValue(record, "time", System.currentTimeMillis());
        ReportSender.send(context, record);
    }

    /** 错误上报: 错误信息 (如调用栈) 和来源 (如 "dcsdk") */
    public static void onError(Context context, String error, String source) {
        JSONObject record = new JSONObject();
        JsonUtil.putValue(record, "error", error);
        JsonUtil.putValue(record, "source", source);
        JsonUtil.putValue(record, "time", System.currentTimeMillis());
        ReportSender.send(context, record);
    }
}
