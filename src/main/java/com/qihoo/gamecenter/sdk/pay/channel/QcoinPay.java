/*
 * Places an order for a 360-coin payment and turns the server's reply into a PayResultListener
 * outcome. The constructor stores the caller's activity, intent and listener, and gives QcoinUtil
 * a resource path. requestOrder then sends a QcoinOrderRequest built from that same activity and
 * intent. Two stored preference switches pick how the reply is handled: one path may clone the
 * intent and launch QcoinActivity for a result with a token and seckey, while the other reports
 * the order id directly. The orderId field is written by every reply whose error_code reads as 0.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SdkPaths;
import com.qihoo.gamecenter.sdk.common.res.ErrorTexts;
import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatParams;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.pay.request.QcoinOrderRequest;
import com.qihoo.gamecenter.sdk.pay.result.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.result.PayResultListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;
import com.qihoopp.qcoinpay.QcoinActivity;
import com.qihoopp.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class QcoinPay {
    private Activity activity = null;
    private Intent intent = null;
    private PayResultListener payCallback = null;
    /**
     * Empty until a reply reads error_code 0, then holds that reply's order_id, which may itself
     * be empty.
     */
    private String orderId = "";

    /**
     * constructor
     *
     * @param activity    360币支付运行时的上下文句柄
     * @param payCallback 360币支付结果的callback handle
     */
    public QcoinPay(Activity activity, Intent intent, PayResultListener payCallback) {
        this.intent = intent;
        this.activity = activity;
        this.payCallback = payCallback;

        // Set in the constructor so QcoinUtil has its resource path before requestOrder can launch
        // QcoinActivity.
        String qcoinResPath = "360sdk_res/res_514_7.dat";
        PayLog.log("QihooCoinPay", "360bi res_path:" + qcoinResPath);
        QcoinUtil.setResFullPath(qcoinResPath);
    }

    private void startQcoinActivity(String token, String seckey) {
        // Cloning leaves the caller's intent unchanged while the copy gains a target class and
        // three extras, and any extras already on the caller's intent are carried along to
        // QcoinActivity.
        Intent qcoin = (Intent) intent.clone();
        qcoin.setClass(activity, QcoinActivity.class);
        // The load folder is the SDK base path with "514" appended directly, and no separator is
        // added here.
        qcoin.putExtra("basefolder_load", SdkPaths.getBasePath(activity)
                + "514");
        qcoin.putExtra("token", token);
        qcoin.putExtra("seckey", seckey);
        // QcoinActivity's outcome arrives in the calling activity's onActivityResult under request
        // code 2, not through payCallback.
        activity.startActivityForResult(qcoin, 2);
    }

    /*
         1、	error_code：错误码；
         2、	error：错误描述信息；
         3、	order_id：订单号，后续流程需要；
         4、	record：
             a)	token：调用360币sdk所需的token；
             b)	seckey：调用360币sdk所需的seckey；
         5、	code：返回状态，success为成功；
     */
    public void requestOrder() {
        new QcoinOrderRequest(activity, intent).sendRequest(new RequestCallback() {
            @Override
            public void onFinished(int errCode, String errMsg, JSONObject ret) {
                PayLog.logJson("QihooCoinPay", "\nOrder Info: \n", ret);
                // onRequestFinished fires before errCode or ret is checked, so the listener hears
                // that the request ended even when it failed. Every branch below then calls
                // onResult exactly once.
                payCallback.onRequestFinished(true, null);
                // The SDK-launch path needs pay_pwd_switch to be exactly 0 and qcoin_pwd_switch
                // exactly 1. For example, 0 and 1 take this branch, while 1 and 1, or 0 and 0, go
                // to the direct path below.
                if (PrefUtils.getInt(activity, "pay_pwd_switch") == 0 && PrefUtils.getInt(activity, "qcoin_pwd_switch") == 1) {

                    if (errCode == 0 && ret != null) {
                        int error_code = ret.optInt("error_code");
                        if (error_code == 0) {
                            orderId = ret.optString("order_id");
                            JSONObject r = ret.optJSONObject("record");
                            // Without a record object the reply counts as a finished order: a
                            // non-empty order_id gives SUCCESS and an empty one gives FAILURE.
                            if (r != null) {
                                String token = r.optString("token");
                                String seckey = r.optString("seckey");
                                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(seckey)) {
                                    // ONGOING with the order id is reported before the activity
                                    // starts, because the final result only comes back through the
                                    // activity result.
                                    payCallback.onResult(PayResultCode.ONGOING, orderId, "调用360币sdk");
                                    startQcoinActivity(token, seckey);
                                } else {
                                    payCallback.onResult(PayResultCode.ORDER_FAILURE, "", ErrorTexts.get(ErrorTexts.StringKey.order_num_achieve_fail));
                                }
                            } else {
                                if (!TextUtils.isEmpty(orderId)) {
                                    payCallback.onResult(PayResultCode.SUCCESS, orderId, "");
                                } else {
                                    payCallback.onResult(PayResultCode.FAILURE, "", ErrorTexts.get(ErrorTexts.StringKey.order_num_achieve_fail));
                                }
                            }

                        } else if (error_code == 4010201 || error_code == 4010202) {
                            payCallback.onResult(PayResultCode.TOKEN_INVALID, "", "登录已失效，请重新登录");
                        } else if (error_code == 4009911 || error_code == 4009912 || error_code == 4009913 || error_code == 4009914) {
                            payCallback.onResult(PayResultCode.QT_INVALID, "", "登录已失效,请重新登录");
                        } else {
                            payCallback.onResult(PayResultCode.ORDER_FAILURE, "", ret.optString("error"));
                        }
                    } else {
                        // A transport error, or a null body even with errCode 0, reports LOCERROR
                        // with the request's own message.
                        payCallback.onResult(PayResultCode.LOCERROR, "", errMsg);
                    }

                } else {
                    if (errCode != 0) {
                        payCallback.onResult(PayResultCode.LOCERROR, "", errMsg);
                        // Only the direct path records the 360sdk_360bi_pay_fail stat event.
                        QHStatDo.event("360sdk_360bi_pay_fail", StatParams.of(errMsg));
                    } else {
                        // Starting at Integer.MAX_VALUE means a null ret skips the success branch
                        // and matches none of the listed codes. It therefore ends in ORDER_FAILURE
                        // with an empty message, and ret is never read.
                        int error_code = Integer.MAX_VALUE;
                        String errorMsg = "";
                        if (ret != null) {
                            error_code = ret.optInt("error_code");
                            errorMsg = ret.optString("error");
                            PayLog.log("QihooCoinPay", "下单请求结果：" + ret.toString());
                        }

                        if (error_code == 0) {
                            // ret is non-null here because error_code can only become 0 by reading
                            // it. optInt also gives 0 when the key is absent, so a body lacking
                            // error_code enters this branch.
                            String msg = ret.optString("code");
                            String payData = ret.optString("paydata");
                            orderId = ret.optString("order_id");

                            if ("success".equals(msg) && !TextUtils.isEmpty(payData) && !TextUtils.isEmpty(orderId)) {
                                PayLog.log("QihooCoinPay", "下单成功");
                                payCallback.onResult(PayResultCode.SUCCESS, orderId, "");
                            } else if (!TextUtils.isEmpty(orderId)) {
                                payCallback.onResult(PayResultCode.SUCCESS, orderId, "");
                            } else {
                                PayLog.log("QihooCoinPay", "下单失败：errCode=0,但其他数据异常");
                                QHStatDo.event("360sdk_360bi_pay_fail", StatParams.of(error_code + ":" + errorMsg));
                                payCallback.onResult(PayResultCode.ORDER_FAILURE, "", ErrorTexts.get(ErrorTexts.StringKey.order_num_achieve_fail));
                            }

                        } else {
                            PayLog.log("QihooCoinPay", "下单失败");
                            QHStatDo.event("360sdk_360bi_pay_fail", StatParams.of(error_code + ":" + errorMsg));
                            // ret is non-null here because the code was read from it. These codes
                            // pass the server's error text through, as the final else does via
                            // errorMsg.
                            if (error_code == 400 || error_code == 4009909) {
                                payCallback.onResult(PayResultCode.ORDER_FAILURE, "", ret.optString("error"));
                            } else if (error_code == 4010201 || error_code == 4010202) {
                                payCallback.onResult(PayResultCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
                            } else if (error_code == 4009911 || error_code == 4009912 || error_code == 4009914 || error_code == 4009913) {
                                payCallback.onResult(PayResultCode.QT_INVALID, "", "登录已失效,请重新登录");
                            } else {
                                payCallback.onResult(PayResultCode.ORDER_FAILURE, "", errorMsg);
                            }
                        }
                    }
                }
            }
        });
    }
}
