/*
 * Places a 360-coin order: it builds the pay URL with true as the builder flag (the Alipay quick
 * order passes false) and hands it to PayOrderRequest.send.
 */
package com.qihoo.gamecenter.sdk.pay.request;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.pay.util.QiHooPayHelper;

/**
 * 360币下单。
 */
public class QcoinOrderRequest extends PayOrderRequest {
    public QcoinOrderRequest(Activity activity, Intent intent) {
        super(activity, intent);
    }

    public void sendRequest(RequestCallback callback) {
        send(QiHooPayHelper.buildPayUrl(context, intent, true), callback);
    }
}
