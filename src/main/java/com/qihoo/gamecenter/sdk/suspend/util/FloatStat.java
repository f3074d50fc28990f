/*
 * Reports a float-window event to QHStatAgent with a single pkg parameter holding the package name
 * passed in.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

/**
 * 浮窗模块的统计：事件带上游戏的包名
 */
public class FloatStat {

    public static void onEvent(String eventId, String packageName, Context context) {
        // A fresh map is made on every call, so parameters never carry over from one event to the
        // next.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkg", packageName);
        QHStatAgent.onEvent(context, eventId, params);
    }
}
