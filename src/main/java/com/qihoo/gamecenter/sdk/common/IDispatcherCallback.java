package com.qihoo.gamecenter.sdk.common;

/**
 * SDK 界面关闭时的回调，data 为界面返回的结果
 */
public interface IDispatcherCallback {
    void onFinished(String data);
}
