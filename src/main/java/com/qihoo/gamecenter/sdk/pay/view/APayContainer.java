package com.qihoo.gamecenter.sdk.pay.view;

/**
 * 支付界面的容器，由调起支付的一方交入。
 */
public interface APayContainer {
    /** 是否正在去支付宝签约 */
    void setSigning(boolean signing);
}
