/*
 * Derives device identifiers and package version codes. getImei reads the telephony device id once
 * into a static field and returns a lowercased hash of it. getStoredImei hashes the device id, the
 * android_id setting and the serial number together, then saves the result in the default shared
 * preferences so that later calls reuse it.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceUtils {

    /**
     * Sentinel meaning the device id has not been read yet; getImei replaces it on its first read
     * that does not throw.
     */
    private static String imeiValue = "360imei";
    private static String cachedImei;

    public static int getVersionCode(Context ctx, String pkgName) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (LogUtils.isDebug()) {
                e.printStackTrace();
            }
            // A missing package gives -1 instead of an exception.
            return -1;
        }
    }

    private static String getSerialNumber() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }
        return serial;
    }

    public static String getImei(Context context) {
        try {
            if ("360imei".equals(imeiValue)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imeiValue = tm.getDeviceId();

                // With no device id, a fixed fallback is kept, so the read is not retried.
                if (imeiValue == null) {
                    imeiValue = "360_DEFAULT_IMEI";
                } else {
                    imeiValue = imeiValue.toLowerCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HashUtils.hashString(imeiValue).toLowerCase();
    }

    public static String getStoredImei(Context context) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            cachedImei = preferences.getString("app_store_imei", "");
            // A non-empty saved value wins, so the combined hash is computed only while the
            // preference is empty.
            if (!TextUtils.isEmpty(cachedImei)) {
                return cachedImei;
            }
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String imei = tm.getDeviceId();
            String androidId = Settings.System.getString(context.getContentResolver(),
                    "android_id");
            String serial = getSerialNumber();

            // Null parts concatenate as the text "null", so a missing piece still becomes part of
            // the hash input.
            cachedImei = HashUtils.hashString(imei + androidId + serial).toLowerCase();

            preferences.edit().putString("app_store_imei", cachedImei).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After an exception this is whatever the preference read left, possibly empty, or an
        // earlier static value.
        return cachedImei;

    }
}
