package com.qihoo.sdk.report.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.ChannelUtils;
import com.qihoo.sdk.report.location.GeoPoint;
import com.qihoo.utils.DeviceUtils;
import com.qihoo.utils.HashUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

/**
 * 统计 SDK 的日志和设备/应用信息
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void log(String tag, String msg, Throwable e) {
        Log.v(tag, msg, e);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /** 反馈值 (或限制值) 的第 bit 位是否为 1 */
    public static boolean isLevelEnabled(long value, int bit) {
        // Shift binds tighter than &, so this is bit number bit counted from 0 at the lowest.
        // Example: value 5 (binary 101) gives true for bit 2 and false for bit 1. Java uses only
        // the low six bits of bit, so 64 acts as 0.
        return (value >> bit & 1L) == 1L;
    }

    /** 同 isLevelEnabled */
    public static boolean isFlagSet(long value, int bit) {
        return isLevelEnabled(value, bit);
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    /** 同 getStackTraceString */
    public static String getStackTrace(Throwable e) {
        return getStackTraceString(e);
    }

    /** 本应用的 SDK key: 包名的 MD5 */
    public static String getPackageKey(Context context) {
        return md5(context.getPackageName());
    }

    /** 上报用的 key (头信息 "k", 会话 id 的来源): 即 getPackageKey */
    public static String getDeviceId(Context context) {
        // This is the package key, not a value of the device, so every install of the same app
        // gives the same id.
        return getPackageKey(context);
    }

    /** 可作文件名的写法: Base64 文本里的 '/' 换成 '_' */
    public static String toSafeName(byte[] base64) {
        // Example: "ab/c=" gives "ab_c=". The bytes are read in the platform default charset.
        return new String(base64).replace('/', '_');
    }

    public static byte[] getPackageBytes(String packageName) {
        // Uses the platform default charset.
        return packageName.getBytes();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 应用数据所在分区的可用字节数 */
    public static long getFreeStorageSize(Context context) {
        return context.getFilesDir().getUsableSpace();
    }

    /** 附加信息 (头信息 "al"): 已安装应用的包名, 逗号分隔 */
    public static String getExtraInfo(Context context) {
        StringBuilder names = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // The comma goes before every name but the first, so there is no trailing comma.
            names.append(names.length() > 0 ? "," : "").append(info.packageName);
        }
        return names.toString();
    }

    public static int getVersionCode(Context context) {
        return DeviceUtils.getVersionCode(context, context.getPackageName());
    }

    /** 开机以来的毫秒数 */
    public static long getTimeInfo() {
        // Counts time in deep sleep too and restarts at 0 on reboot, so it is not a wall-clock
        // time.
        return SystemClock.elapsedRealtime();
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String md5(String text) {
        return HashUtils.hashString(text);
    }

    public static String getCpuInfo() {
        return Build.CPU_ABI;
    }

    /** m2: imei, android id 与序列号合起来的 MD5 */
    public static String getM2Value(Context context, String imei) {
        // Plain concatenation, so a null imei or android id becomes the text "null" in the hashed
        // input.
        return md5(imei + getAndroidId(context) + Build.SERIAL);
    }

    /** 运营商名 (由 MCC+MNC), 不认识的原样返回 */
    public static String getOperatorName(String simOperator) {
        if (simOperator == null) {
            return "";
        }
        // A switch on a null String throws NullPointerException, hence the null check above.
        switch (simOperator) {
            case "46000": case "46002": case "46007":
                return "中国移动";
            case "46001": case "46006": case "46009":
                return "中国联通";
            case "46003": case "46005": case "46011":
                return "中国电信";
            default:
                return simOperator;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 当前网络类型名 (如 WIFI, MOBILE), 无网络时为空串 */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public static String getChannel(Context context) {
        return ChannelUtils.getChannel(context);
    }

    /** 包标识 (头信息 "bid"): 包名 */
    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    /** 网络定位的最近位置; 取不到时为 0, 0 */
    public static GeoPoint getLocation(Context context) {
        GeoPoint point = new GeoPoint();
        // Without location permission getLastKnownLocation throws SecurityException; it is caught
        // here, and the point stays 0, 0.
        try {
            Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                point.latitude = location.getLatitude();
                point.longitude = location.getLongitude();
            }
        } catch (Exception e) {
            warn(TAG, e.toString());
        }
        return point;
    }

    /** 本应用 (uid) 收发的字节数: "dn" 收, "up" 发 */
    public static HashMap<String, Long> getTraffic(Context context) {
        int uid = context.getApplicationInfo().uid;
        HashMap<String, Long> traffic = new HashMap<String, Long>();
        // TrafficStats gives UNSUPPORTED (-1) when the device cannot count bytes per uid.
        traffic.put("dn", TrafficStats.getUidRxBytes(uid));
        traffic.put("up", TrafficStats.getUidTxBytes(uid));
        return traffic;
    }

    /** 调试数据的发送已打开: 调试日志文件 (GlobalConfig.getLogPath) 存在 */
    public static boolean isDebugSendEnabled(Context context) {
        // The file's presence alone turns sending on; its content is not read.
        return new File(GlobalConfig.getLogPath()).exists();
    }

    /** 把调试数据 (本应用的头信息) 写入调试日志文件, append 时接在原有内容之后 */
    public static void sendDebugData(Context context, boolean append) {
        // With append false, FileWriter empties the file first. A missing folder makes it throw,
        // and that error is only logged.
        try (FileWriter writer = new FileWriter(GlobalConfig.getLogPath(), append)) {
            // One header per line.
            writer.write(HeaderBuilder.getHeader(context, getDeviceId(context), false) + "\n");
        } catch (Exception e) {
            error(TAG, "", e);
        }
    }
}
