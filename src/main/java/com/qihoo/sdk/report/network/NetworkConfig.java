package com.qihoo.sdk.report.network;

/**
 * 上报的网络状态
 */
public class NetworkConfig {

    /** 本进程已开始新会话 (SessionManager.checkSession 置位) */
    public static boolean sessionStarted = false;
}
