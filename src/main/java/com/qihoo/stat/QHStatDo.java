/*
 * Sends an event and its parameters to QHStatAgent.onEvent, using the application context held by
 * AppContext.
 */
package com.qihoo.stat;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.utils.AppContext;

import java.util.HashMap;

public class QHStatDo {

    // 无 Context 的打点，用应用的 Context 上报
    public static void event(String eventId, HashMap<String, String> params) {
        QHStatAgent.onEvent(AppContext.getContext(), eventId, params);
    }
}
