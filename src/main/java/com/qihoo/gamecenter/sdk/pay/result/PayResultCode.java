package com.qihoo.gamecenter.sdk.pay.result;

/**
 * 支付结果码（与 QiHooPayHelper.getErrorMessage 的取值一致）。
 */
public class PayResultCode {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    /** 支付进行中 */
    public static final int ONGOING = -2;
    /** 本地错误：下单请求没有得到应答 */
    public static final int LOCERROR = -3;
    /** 下单失败 */
    public static final int ORDER_FAILURE = 2;
    /** 登录 token 失效（服务端错误码 4010201） */
    public static final int TOKEN_INVALID = 4010201;
    /** 登录 QT 失效（服务端错误码 4009911 ~ 4009914） */
    public static final int QT_INVALID = 4009911;
}
