package com.qihoo.gamecenter.sdk.pay.risk;

import android.content.Context;

/**
 * 下单时的风控参数。程序中没有风控 SDK 可读，两者都为空，下单 url 便不带它们（设备信息由 device_info 带上）。
 */
public class RiskInfoHelper {
    public static String getQuickInfo(Context ctx) {
        return "";
    }

    public static String getRiskControl(Context ctx) {
        return "";
    }
}
