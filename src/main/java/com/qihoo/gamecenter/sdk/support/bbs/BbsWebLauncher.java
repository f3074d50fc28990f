package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * 在 ContainerActivity 的网页（function_code 2049）里打开论坛、活动等页面
 */
public class BbsWebLauncher {

    /**
     * @param intent   带着调用方参数（如 screen_orientation）的 intent
     * @param url      页面地址
     * @param from     打开页面的地方
     * @param callback 页面关闭时回调
     */
    public static void open(Context context, Intent intent, String url, String from, IDispatcherCallback callback) {
        intent.putExtra("function_code", 2049);
        intent.putExtra("page_url", url);
        intent.putExtra("page_from", from);
        Matrix.invokeActivity(context, intent, callback);
    }
}
