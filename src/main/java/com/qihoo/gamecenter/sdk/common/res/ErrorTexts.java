/*
 * Maps each message key to its fixed Chinese text, held in the enum constant and read by get; a
 * new message needs a new constant.
 */
package com.qihoo.gamecenter.sdk.common.res;

/**
 * SDK 的提示文字
 */
public class ErrorTexts {

    public enum StringKey {
        unknown_error("未知错误"),
        pay_proceeding("支付进行中"),
        pay_cancel("支付已取消"),
        pay_succeed("支付成功"),
        pay_fail("支付失败"),
        order_num_achieve_fail("获取订单号失败");

        private final String text;

        StringKey(String text) {
            this.text = text;
        }
    }

    public static String get(StringKey key) {
        return key.text;
    }
}
