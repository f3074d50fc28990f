/*
 * Builds the Alipay quick-order URL with the same pay-URL builder that QcoinOrderRequest uses,
 * adds quick_sign=1 when signing, appends the extra string and sends the result through
 * PayOrderRequest.send.
 */
package com.qihoo.gamecenter.sdk.pay.request;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.pay.util.QiHooPayHelper;

/**
 * 支付宝快捷（代扣）下单：移动支付下单 url，签约时加 quick_sign=1，其后接调用方给的附加参数（"&k=v…"）。
 */
public class AliPayQuickOrderRequest extends PayOrderRequest {
    private boolean quickSign;
    private String extra;

    public AliPayQuickOrderRequest(Activity activity, Intent intent, boolean quickSign, String extra) {
        super(activity, intent);
        this.quickSign = quickSign;
        this.extra = extra;
    }

    /**
     * @param extraParams 与构造时的 extra 相同，url 中已带上
     */
    public void sendRequest(RequestCallback callback, String extraParams) {
        // The extra string is appended exactly as given, so it must start with '&'. For example,
        // with quickSign true and extra "&a=1", the URL is base + "&quick_sign=1&a=1". The builder
        // gets false here, while the 360-coin order passes true.
        send(QiHooPayHelper.buildPayUrl(context, intent, false) + (quickSign ? "&quick_sign=1" : "") + extra, callback);
    }
}
