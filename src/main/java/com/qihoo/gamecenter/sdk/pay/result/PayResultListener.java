/*
 * Callbacks that the paying side implements to hear about order placement, the final pay outcome
 * and Alipay signing.
 */
package com.qihoo.gamecenter.sdk.pay.result;

/**
 * 下单与支付结果的回调，由调起支付的一方实现。
 */
public interface PayResultListener {
    /** 下单请求已返回 */
    void onRequestFinished(boolean finished, String msg);

    /**
     * Reports the final pay outcome together with its order id.
     */
    void onResult(int resultCode, String orderId, String msg);

    /** 已去支付宝签约 */
    void onSignStarted(String orderId, boolean started, String msg);
}
