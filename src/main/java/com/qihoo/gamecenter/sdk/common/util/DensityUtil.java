/*
 * Collects helpers for SDK requests: manifest meta-data, device and package identity, dp
 * conversion, a foreground check and the signed query string. The three key getters all go through
 * getMetaData, so a missing entry gives an empty string rather than null.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.utils.DeviceUtils;
import com.qihoo.utils.HashUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DensityUtil {

    public static String getAppId(Context ctx) {
        return getMetaData(ctx, "QHOPENSDK_APPID");
    }

    public static String getAppKey(Context ctx) {
        return getMetaData(ctx, "QHOPENSDK_APPKEY");
    }

    public static String getSignKey(Context ctx) {
        return getMetaData(ctx, "QHOPENSDK_PRIVATEKEY");
    }

    // manifest 中 application 的 meta-data，没有时为空串
    public static String getMetaData(Context ctx, String name) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // String.valueOf turns non-string meta-data into text, so an integer entry 123 comes
            // back as "123".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // 设备标识
    public static String getMid(Context ctx) {
        return DeviceUtils.getStoredImei(ctx);
    }

    public static String getSrc(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getDeviceInfo(Context ctx) {
        return Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE;
    }

    public static int dpToPx(Context ctx, float dp) {
        // Adds 0.5 before truncating in order to round: 10 dp at density 2.75 gives 27.5 + 0.5, so
        // 28 px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 应用进程是否在前台
    public static boolean isAppOnTop(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first process whose name equals the package decides; if none matches, or the
                // list is null, the result is false.
                if (ctx.getPackageName().equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * 按 key 排序的请求串 k=v&...（空值不参与，值做 URL 编码），末尾 sign = MD5(未编码的 k=v&... 串 + signKey)
     */
    public static String buildSignedQuery(TreeMap<String, String> params, String signKey) {
        StringBuilder plain = new StringBuilder();
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Empty or null values are left out of both the signed text and the query.
                if (TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                // The plain text puts & only between pairs, while the query puts & after each pair
                // so that sign follows directly.
                if (plain.length() > 0) {
                    plain.append('&');
                }
                plain.append(entry.getKey()).append('=').append(entry.getValue());
                query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // Example: {a="x y", b="2", c=""} gives a=x+y&b=2&sign= plus the hash of "a=x y&b=2"
        // followed by signKey; with no non-empty values the result is just sign= and the hash of
        // signKey.
        return query.append("sign=").append(HashUtils.hashString(plain + signKey)).toString();
    }
}
