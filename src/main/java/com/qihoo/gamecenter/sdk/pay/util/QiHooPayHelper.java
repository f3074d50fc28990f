/*
 * Builds the signed payment request URL from the extras of the caller's intent. It also starts the
 * payment, menu and customer-service screens, each by copying that intent and adding a function
 * code. buildPayUrl joins getPayBaseUrl with buildSignedParams, and both pick the recharge-order
 * flow by the same test on use360bi and the order_source extra. getErrorMessage turns a result
 * code into the JSON result string returned to callers.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ChannelUtils;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.ErrorTexts;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.pay.result.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.risk.RiskInfoHelper;

import java.util.TreeMap;

public class QiHooPayHelper {
    /**
     * Any code not listed falls back to the unknown-error text. -1 maps to the cancel text, and
     * the token code maps to a fixed literal.
     */
    public static String getErrorMessage(int errCode) {
        String errMsg = ErrorTexts.get(ErrorTexts.StringKey.unknown_error);
        if (errCode == PayResultCode.ONGOING) {
            errMsg = ErrorTexts.get(ErrorTexts.StringKey.pay_proceeding);
        } else if (errCode == -1) {
            errMsg = ErrorTexts.get(ErrorTexts.StringKey.pay_cancel);
        } else if (errCode == PayResultCode.SUCCESS) {
            errMsg = ErrorTexts.get(ErrorTexts.StringKey.pay_succeed);
        } else if (errCode == PayResultCode.FAILURE) {
            errMsg = ErrorTexts.get(ErrorTexts.StringKey.pay_fail);
        } else if (errCode == PayResultCode.TOKEN_INVALID) {
            errMsg = "token已失效";
        }

        return JsonUtils.buildResult(errCode, errMsg, null).toString();
    }

    public static String buildPayUrl(Context ctx, Intent i, boolean use360bi) {
        String baseUrl = getPayBaseUrl(ctx, i, use360bi);
        // The base URL already ends in "?", so the signed query is appended directly. Only the
        // base URL, not the signed parameters, is logged.
        String url = baseUrl + buildSignedParams(ctx, i, use360bi);
        PayLog.d("QiHooPayHelper", "generatePayUrl=" + baseUrl);
        return url;
    }

    public static void startPayActivity(Activity ctx, Intent passedIn) {
		Bundle b = new Bundle();
		b.putInt("function_code", 1032);
		b.putBoolean("is_in_sdk_call", true);

		// Cloning leaves the caller's intent unchanged. putExtras then adds the function code and
		// flag, replacing any extras of the same name in the copy.
		Intent newI = (Intent) passedIn.clone();
		newI.putExtras(b);
        PayLog.i("QiHooPayHelper", "payamount:" + newI.getStringExtra("pay_amount"));
		// The result comes back to this activity's onActivityResult with request code 108.
		ctx.startActivityForResult(newI, 108);
	}

    public static void openCheckedMenu(Activity activity, Intent passedIn, String menu) {
        Bundle b = new Bundle();
        b.putInt("function_code", 1028);
        b.putString("checked_menu", menu);
        b.putBoolean("is_in_sdk_call", true);

        Intent newI = (Intent) passedIn.clone();
        newI.putExtras(b);
        // Started without asking for a result, unlike the pay and customer-service screens.
        activity.startActivity(newI);
    }

	public static void startCustomerService(Activity ctx, Intent i, String defaultTab) {
		int tab = 0;
		try {
			// A missing or non-numeric tab, e.g. "abc", falls back to 0; "2" gives tab 2.
			tab = TextUtils.isEmpty(defaultTab) ? 0 : Integer.valueOf(defaultTab);
		} catch (Exception e) {
			tab = 0;
		}
		PayLog.i("QiHooPayHelper", "startCustomerService --> tab = ", tab);

		Bundle b = new Bundle();
		b.putInt("function_code", 2057);
		b.putInt("custom_service_default_tab", tab);
		b.putBoolean("is_in_sdk_call", true);

		Intent newI = (Intent) i.clone();
		newI.putExtras(b);
		// The result comes back with request code 107.
		ctx.startActivityForResult(newI, 107);
	}

    /**
     * Any failure of the package lookup, not only a missing package, is reported as not installed.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        final PackageManager packageManager = ctx.getPackageManager();
        boolean found = false;
        try {
            packageManager.getPackageInfo(packageName, 0);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        } catch (Throwable e) {
            found = false;
        }
        if (found) return true;
        return false;
    }

    public static String getPayBaseUrl(Context ctx, Intent i, boolean use360bi) {
        // buildSignedParams uses the same use360bi or order_source "1" test to keep coupon and
        // coin parameters off this recharge endpoint.
        if (use360bi || "1".equals(i.getStringExtra("order_source"))) {
            return "https://mgame.sdkvendor.example/recharge/create_order.json?";
        }

        return "https://mgame.sdkvendor.example/internal/mobile_pay.json?";
    }

    private static String buildSignedParams(Context ctx, Intent i, boolean use360bi) {
        // A TreeMap iterates keys in ascending order, so the parameters reach buildSignedQuery
        // sorted by name whatever the order of the puts. Extras that are absent go in as null
        // values.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("access_token", i.getStringExtra("access_token"));
        params.put("amount", i.getStringExtra("pay_amount"));
        params.put("app_ext1", i.getStringExtra("app_ext_1"));
        params.put("app_ext2", i.getStringExtra("app_ext_2"));
        params.put("app_key", DensityUtil.getAppKey(ctx));
        params.put("app_order_id", i.getStringExtra("app_order_id"));
        params.put("app_uid", i.getStringExtra("app_user_id"));
        params.put("app_uname", i.getStringExtra("app_user_name"));
        params.put("bank_code", i.getStringExtra("bank_code"));
        params.put("pay_mode", "21");
        params.put("notify_uri", i.getStringExtra("notify_uri"));
        // This parameter comes from the order_source_real extra, while the endpoint choice reads
        // the order_source extra.
        params.put("order_source", i.getStringExtra("order_source_real"));
        String returnUri = i.getStringExtra("return_uri");
        if(!TextUtils.isEmpty(returnUri)){
            params.put("return_uri", returnUri);
        }
        params.put("platform_id", "2");
        params.put("product_id", i.getStringExtra("product_id"));
        params.put("product_name", i.getStringExtra("product_name"));
        params.put("sign_type", "md5");
        params.put("user_id", i.getStringExtra("qihoo_user_id"));
        params.put("src", DensityUtil.getSrc(ctx));
        params.put("sign_attr", "1");
        params.put("ret_orderid", "1");
        // 固定参数
        params.put("crypt_type", "rsa");
        params.put("is_qiku", SdkConfig.isQiku() ? "1" : "0");
        params.put("channel", ChannelUtils.getChannel(ctx));


        if (!TextUtils.isEmpty(i.getStringExtra("bank_code"))) {

            long amount = 0;
            try {
                // A missing or non-numeric amount leaves 0, which is then passed to
                // isInvalidAmount.
                amount = Long.parseLong(i.getStringExtra("pay_amount"));
            } catch (Exception e) {
            }

            // Coupon fields are sent only for a non-empty bank code, outside the recharge flow,
            // and with an amount that isInvalidAmount accepts. Coin amount and pay token are added
            // only when use_qihoobi is also set.
            if (!use360bi && !"1".equals(i.getStringExtra("order_source")) && !PayFlagStore.isInvalidAmount(amount)) {
                params.put("coupon_code", i.getStringExtra("coupon_id"));
                params.put("coupon_amount", i.getStringExtra("coupon_amount"));
                if(i.getBooleanExtra("use_qihoobi", false)) {
                    params.put("qcoin_amount", i.getStringExtra("qihoo_amount"));
                    // 【支付】token
                    params.put("yaphonepwd_token", i.getStringExtra("pay_token"));
                }
            }
        }
        // Device and risk-control values are added only when non-empty, so an empty one is left
        // out rather than sent blank.
        String deviceInfo = DensityUtil.getDeviceInfo(ctx);
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("device_info", deviceInfo);
        }
        // 风控相关参数
        String quickInfo = RiskInfoHelper.getQuickInfo(ctx);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }
        String riskControl = RiskInfoHelper.getRiskControl(ctx);
        if (!TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        // 统计相关参数
        params.put("st", PayStatHelper.buildStatParams("1"));
        // Signs every parameter put above, the stat value included, with the key from getSignKey.
        return DensityUtil.buildSignedQuery(params, DensityUtil.getSignKey(ctx));
    }
}
