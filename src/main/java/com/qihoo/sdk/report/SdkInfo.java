package com.qihoo.sdk.report;

/**
 * 使用统计 SDK 的产品 (头信息 "p")
 */
public class SdkInfo {
    public static String product = "gamesdk";
}
