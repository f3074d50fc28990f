/*
 * Static settings that the statistics code reads: performance bits, an optional location, and a
 * debug check based on the app's flags.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 统计 SDK 的运行设置
 */
public class QHConfig {

    /** 性能级别位: 4 不用文件锁, 8 不取附加信息 */
    private static int performanceLevel = 0;
    /** 应用给出的经纬度, 未给出时为空 (由 LogUtil.getLocation 取) */
    private static Double latitude;
    private static Double longitude;

    public static boolean isPerformanceLevel(int level) {
        // Every bit of level must be set. For example, with performanceLevel 12, levels 4, 8 and
        // 12 pass. With performanceLevel 0 only level 0 passes, and level 0 always passes.
        return (performanceLevel & level) == level;
    }

    public static Double getLatitude() {
        return latitude;
    }

    public static Double getLongitude() {
        return longitude;
    }

    /** 调试模式: 应用是可调试的构建 */
    public static boolean isDebugMode(Context context) {
        // True when the app's flags include FLAG_DEBUGGABLE, which is set for android:debuggable
        // builds.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
