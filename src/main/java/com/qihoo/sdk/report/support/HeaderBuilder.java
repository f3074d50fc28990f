/*
 * Builds, once per SDK key, the JSON header describing the device, the app and session counters
 * that accompanies reports, and caches it in a static map. Later getHeader calls return that same
 * object, and putValue and putField modify it in place. The Limiter from GlobalConfig decides
 * which device fields are included, by index, unless fullDCS forces them all. Because the header
 * is cached, time-like values such as ct, ls and ts stay as they were at the first build, and
 * fullDCS matters only on that first call for a key.
 */
package com.qihoo.sdk.report.support;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.SdkInfo;
import com.qihoo.sdk.report.limit.Limiter;
import com.qihoo.sdk.report.location.GeoPoint;

import java.util.HashMap;

import org.json.JSONObject;

public class HeaderBuilder {

    private static HashMap<String, JSONObject> headerCache = new HashMap<String, JSONObject>();

    /**
     * Modifies the header cached for sdkKey, so getHeader must already have built it. Every error,
     * including out-of-memory and stack overflow, is logged and not rethrown.
     */
    public static void putValue(String sdkKey, String name, Object value) {
        try {
            JsonUtil.putValue(headerCache.get(sdkKey), name, value);
        } catch (OutOfMemoryError e) {
            LogUtil.error("Header", "", e);
        } catch (InternalError error) {
            LogUtil.error("Header", "", error);
        } catch (StackOverflowError error) {
            LogUtil.error("Header", "", error);
        } catch (Exception e) {
            LogUtil.error("Header", "", e);
        }
    }

    /**
     * Same handling as putValue, but routed through JsonUtil.putField.
     */
    public static void putField(String sdkKey, String name, Object value) {
        try {
            JsonUtil.putField(headerCache.get(sdkKey), name, value);
        } catch (OutOfMemoryError e) {
            LogUtil.error("Header", "", e);
        } catch (InternalError error) {
            LogUtil.error("Header", "", error);
        } catch (StackOverflowError error) {
            LogUtil.error("Header", "", error);
        } catch (Exception e) {
            LogUtil.error("Header", "", e);
        }
    }

    /**
     * Only a key's first call builds anything; the flag passed on later calls is ignored because
     * the cached object is returned.
     */
    public static JSONObject getHeader(Context context, String sdkKey, boolean fullDCS) {
        JSONObject header = null;
        if (headerCache.containsKey(sdkKey)) {
            header = headerCache.get(sdkKey);
        } else {
            header = buildHeader(context, sdkKey, fullDCS);
            headerCache.put(sdkKey, header);
        }
        return header;
    }

    /**
     * Each optional field is gated by a limiter index or by fullDCS; for example, index 9 controls
     * "im" and indices 14 and 15 control longitude and latitude. imei falls back to an empty
     * string when the telephony service is absent or reports none.
     */
    private static JSONObject buildHeader(Context context, String sdkKey, boolean fullDCS) {
        String imei = "";
        String imsi = "";
        Context appContext = context.getApplicationContext();
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        JSONObject result = new JSONObject();
        try {
            Limiter limiter = GlobalConfig.getLimiter(appContext);
            if (limiter == null) {
                JsonUtil.putValue(result, "limit", "isnull");
            }
            try {
                if (tm == null) {
                    imei = "";
                } else if (tm.getDeviceId() == null) {
                    imei = "";
                } else {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
            }
            try {
                // Holds the SIM operator code, which feeds the operator name; it is null when
                // there is no telephony service and empty when the call throws.
                imsi = tm == null ? null : tm.getSimOperator();
            } catch (Exception e) {
                imsi = "";
            }
            if (limiter.isAllowed(0) || fullDCS) //"mo"
            {
                JsonUtil.putField(result, "mo", Build.MODEL); //"mo"
            }
            JsonUtil.putField(result, "vc", LogUtil.getVersionCode(appContext));
            if (limiter.isAllowed(7) || fullDCS) //"ma"
            {
                try {
                    JsonUtil.putField(result, "ma", wifi.getConnectionInfo().getMacAddress()); //"ma"
                } catch (Exception e) {
                }
            }
            JsonUtil.putField(result, "sv", "2.3.0s");
            result.put("ti", LogUtil.getTimeInfo());
            result.put("os", "android");  //"os"
            result.put("sc", dm.widthPixels + "x" + dm.heightPixels);  //"sc"
            result.put("ov", LogUtil.getOsVersion(appContext)); //"ov"
            if (limiter.isAllowed(9) || fullDCS) //"im"
            {
                result.put("im", imei);
            }
            // m1 and m2 are derived from imei even when the raw "im" field is withheld.
            result.put("m1", LogUtil.md5(imei));
            if (limiter.isAllowed(13) || fullDCS) //"cp"
            {
                result.put("cp", LogUtil.getCpuInfo());
            }
            result.put("m2", LogUtil.getM2Value(appContext, imei));
            result.put("sn", 0);  //"sn"
            result.put("ls", SharedPrefs.getLong(appContext, "TotalSession", 0L));
            result.put("ts", SharedPrefs.getLong(appContext, "TodaySession", 0L));
            if (limiter.isAllowed(3) || fullDCS) //"bo"
            {
                result.put("bo", Build.BOARD); //"bo"
            }
            result.put("ct", System.currentTimeMillis());
            if (limiter.isAllowed(1) || fullDCS) //"op"
            {
                result.put("op", LogUtil.getOperatorName(imsi)); //"op"
            }
            if (limiter.isAllowed(2) || fullDCS) //"co"
            {
                result.put("co", java.util.Locale.getDefault().getCountry()); //"co"
            }
            result.put("n", LogUtil.getAppName(appContext)); //"n"
            result.put("ne", LogUtil.getNetworkType(appContext));
            if (limiter.isAllowed(5) || fullDCS) //"mf"
            {
                result.put("mf", android.os.Build.MANUFACTURER); //"mf"
            }
            if (limiter.isAllowed(4) || fullDCS) //"br"
            {
                result.put("br", android.os.Build.BRAND); //"br"
            }
            if (limiter.isAllowed(10) || fullDCS) //"la"
            {
                result.put("la", java.util.Locale.getDefault().getLanguage()); //"la"
            }
            result.put("ch", LogUtil.getChannel(appContext)); //"ch"
            result.put("pa", appContext.getPackageName());
            result.put("k", sdkKey);
            if (limiter.isAllowed(8) || fullDCS) //"tag"
            {
                result.put("tag", SharedPrefs.getString(appContext, "tag", null)); //"tag"
            }
            if (limiter.isAllowed(6) || fullDCS) //"u"
            {
                result.put("u", SharedPrefs.getString(appContext, "uid", null)); //"u"
            }
            if (limiter.isAllowed(18) || fullDCS) //"bid"
            {
                JsonUtil.putValue(result, "bid", LogUtil.getBundleId(appContext)); //"bid"
            }
            result.put("vn", GlobalConfig.getDeviceId());
            result.put("lv", GlobalConfig.getLastVersion());
            // The block is entered when either coordinate is allowed. Explicitly configured
            // coordinates take precedence, and the looked-up location is used only when either
            // configured value is null.
            if (limiter.isAllowed(14) || limiter.isAllowed(15) || fullDCS) {
                if (QHConfig.getLongitude() != null && QHConfig.getLatitude() != null) {
                    if (limiter.isAllowed(15) || fullDCS) //"lt"
                    {
                        result.put("lt", QHConfig.getLatitude());
                    }
                    if (limiter.isAllowed(14) || fullDCS) //"lo"
                    {
                        result.put("lo", QHConfig.getLongitude());
                    }

                } else {
                    GeoPoint geo = LogUtil.getLocation(appContext);
                    if (limiter.isAllowed(15) || fullDCS) {
                        result.put("lt", geo.latitude);
                    }
                    if (limiter.isAllowed(14) || fullDCS) {
                        result.put("lo", geo.longitude);
                    }

                }
            }
            JsonUtil.putValue(result, "tz", GlobalConfig.getTimeZoneOffset());
            JsonUtil.putValue(result, "p", SdkInfo.product);
            JsonUtil.putValue(result,"abt", SharedPrefs.getString(GlobalConfig.getContext(),"AbTestCase",null));
            JsonUtil.putValue(result,"ab",SharedPrefs.getString(GlobalConfig.getContext(),"AbTestTag",null));
            // Feedback bit 4 adds the extra info gathered by loadConfig, and bit 1 adds the
            // persisted generated device id.
            if (LogUtil.isLevelEnabled(GlobalConfig.getFeedback(appContext), 4)) {
                JsonUtil.putValue(result, "al", GlobalConfig.getExtraInfo());
            }
            if (LogUtil.isLevelEnabled(GlobalConfig.getFeedback(appContext), 1)) {
                JsonUtil.putValue(result, "sf", GlobalConfig.generateDeviceId(appContext));
            }
        } catch (Exception e) {
            // Any exception stops filling the header. The partly filled object is still returned,
            // and getHeader caches it for this key.
            if (LogUtil.isLevelEnabled(GlobalConfig.getFeedback(appContext), 2)) {
                QHStatAgent.onError(appContext, LogUtil.getStackTraceString(e), "dcsdk");
            }
            LogUtil.error("Header", "", e);
        }
        return result;
    }

}
