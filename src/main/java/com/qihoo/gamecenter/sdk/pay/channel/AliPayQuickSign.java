/*
 * Places an Alipay quick-pay order through AliPayQuickOrderRequest and routes the server reply to
 * a PayResultListener. The caller builds the object with the activity, intent, listener and flags,
 * then calls requestOrder. On success, the reply's paydata either reports SUCCESS at once or
 * carries a sign_url, which is opened in the Alipay app through a deep link. On failure, server
 * error codes are sorted into PayResultCode values. The response's order id is kept in a field
 * shared by the callback branches.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.res.ErrorTexts;
import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.request.AliPayQuickOrderRequest;
import com.qihoo.gamecenter.sdk.pay.result.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.result.PayResultListener;
import com.qihoo.gamecenter.sdk.pay.util.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayQuickSign {
    private Activity activity = null;
    private Intent intent = null;
    private PayResultListener payCallback = null;
    private APayContainer payContainer = null;
    private String extraParams = "";
    private String orderId = "";

    /**
     * Passed unchanged to the order request, together with extraParams.
     */
    private boolean quickSign = false;

    /**
     * constructor
     *
     * @param activity    ALiPayQuick运行时的上下文句柄
     * @param payCallback 支付结果的callback handle
     */
    public AliPayQuickSign(APayContainer payContainer, Activity activity, Intent intent, PayResultListener payCallback, boolean quickSign, String extraParams) {
        this.intent = intent;
        this.activity = activity;
        this.payCallback = payCallback;
        this.quickSign = quickSign;
        this.extraParams = extraParams;
        this.payContainer = payContainer;
    }

    // 返回是否已去支付宝签约
    private boolean startAlipaySign(String signUrl) {
        if (activity != null) {
            if (!QiHooPayHelper.isPackageInstalled(activity, "com.eg.android.AlipayGphone")) {
                ToastUtils.show(activity, "您需要先安装支付宝钱包才能授权", Gravity.BOTTOM);
            } else {
                if(payContainer != null) {
                    // Marks the container as signing before leaving the app, so the flag is set
                    // even if the launch fails afterwards.
                    payContainer.setSigning(true);
                }
                LoadingDialogManager.INSTANCE.show(activity, "正在跳转去支付宝签约...");

                try {
                    // The sign URL is percent-encoded in GBK and carried as the url query
                    // parameter of the alipays scheme link.
                    String url = "alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(signUrl, "GBK");
                    Intent sign = new Intent();
                    sign.setData(Uri.parse(url));
                    activity.startActivity(sign);
                    return true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /*
        1、	error_code：错误码；
        2、	error：错误描述信息；
        3、	order_id：订单号，后续流程需要；
        4、	paydata：支付相关数据；
        5、	sign_url：签约url，用于调起支付宝签约
     */
    public void requestOrder (){
        new AliPayQuickOrderRequest(activity, intent, quickSign, extraParams).sendRequest(new RequestCallback() {
            @Override
            public void onFinished(int errCode, String errMsg, JSONObject ret) {
                // The preference key joins a fixed prefix with the qihoo_user_id intent extra. The
                // flag it reads only decides whether failure statistics are sent below.
                boolean isSignDaikou = PrefUtils.getBoolean(activity, "IsSignAliPayDaiKou" + intent.getStringExtra("qihoo_user_id"), false);
                PayLog.logJson("ALiPayQuick", "\nOrder Info: \n", ret);
                // Runs before any result is dispatched, on every reply, whatever its outcome.
                payCallback.onRequestFinished(true, null);

                if (errCode != 0) {
                    payCallback.onResult(PayResultCode.LOCERROR, "", errMsg);
                } else {
                    // A null response leaves this sentinel in place, which sends control into the
                    // failure branch. When the key is missing, org.json's optInt returns 0, so a
                    // reply without error_code counts as success.
                    int error_code = Integer.MAX_VALUE;
                    String errorMsg = "";
                    if (ret != null) {
                        error_code = ret.optInt("error_code");
                        errorMsg = ret.optString("error");
                        PayLog.log("ALiPayQuick", "下单请求结果：" + ret.toString());
                        orderId = ret.optString("order_id");
                    }

                    if (error_code == 0) {
                        String payData = ret.optString("paydata");
                        JSONObject aliQCPayData = null;
                        try {
                            aliQCPayData = new JSONObject(payData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        orderId = ret.optString("order_id");

                        // Both paydata and order_id must be non-empty. Otherwise the order is
                        // reported as ORDER_FAILURE even though error_code was 0.
                        if (!TextUtils.isEmpty(payData) && !TextUtils.isEmpty(orderId)) {
                            PayLog.log("ALiPayQuick", "下单成功");
                            String signUrl = aliQCPayData.optString("sign_url");
                            PayLog.log("ALiPayQuick", "下单成功,sign_url=" + signUrl);
                            // An empty sign_url means no sign step is required, so the order is
                            // reported as SUCCESS with its id and a sign-success event is logged.
                            if(TextUtils.isEmpty(signUrl)) {
                                payCallback.onResult(PayResultCode.SUCCESS, orderId, "");

                                StatHelper.onEvent(activity, "360sdk_pay_alipay_daikou_sign_success");
                            } else {
                                // The boolean tells the listener whether Alipay was actually
                                // opened. This lets it tell a launched sign flow from a missing
                                // app.
                                payCallback.onSignStarted(orderId, startAlipaySign(signUrl), "");
                            }
                        } else {
                            PayLog.log("ALiPayQuick", "下单失败：errCode=0,但其他数据异常");
                            payCallback.onResult(PayResultCode.ORDER_FAILURE, "", ErrorTexts.get(ErrorTexts.StringKey.order_num_achieve_fail));

                            if(isSignDaikou) {
                                StatHelper.onEventWithParams(activity, "360sdk_pay_alipay_daikou_sign_failed", StatHelper.buildParams("PayFailedReason", "订单相关数据为空"));
                            }
                        }
                    } else {
                        PayLog.log("ALiPayQuick", "下单失败");

                        if(isSignDaikou) {
                            StatHelper.onEventWithParams(activity, "360sdk_pay_alipay_daikou_sign_failed", StatHelper.buildParams("PayFailedReason", error_code + ":" + errorMsg));
                        }

                        // Codes are checked in order. Listed groups map to ORDER_FAILURE with the
                        // server text, TOKEN_INVALID or QT_INVALID; both login groups show the
                        // same relogin message.
                        if (error_code == 400 || error_code == 4009909) {
                            payCallback.onResult(PayResultCode.ORDER_FAILURE, "", ret.optString("error"));
                        } else if (error_code == 4010201 || error_code == 4010202) {
                            payCallback.onResult(PayResultCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
                        } else if (error_code == 4009911 || error_code == 4009912 || error_code == 4009914 || error_code == 4009913) {
                            payCallback.onResult(PayResultCode.QT_INVALID, "", "登录已失效,请重新登录");
                        } else if (!TextUtils.isEmpty(orderId)) {
                            payCallback.onResult(PayResultCode.FAILURE, "", errorMsg);
                        } else {
                            payCallback.onResult(PayResultCode.ORDER_FAILURE, "", errorMsg);
                        }
                    }
                }
            }
        }, extraParams);
    }
}
