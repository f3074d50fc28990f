/*
 * Holds process-wide SDK settings in static fields: server endpoints, size limits, report
 * intervals, sampling results, the device id and file locations. Each setter updates its field and
 * persists it in SharedPrefs. Most context getters read SharedPrefs with the field as the
 * fallback, while getFeedback, getTimeIntervalConfig and the no-argument getters return only the
 * field. Those therefore reflect just what loadConfig or a setter stored in this process. init
 * must run first to keep the application context, migrate the old cache file and set the log path;
 * loadConfig then refreshes fields from prefs and seeds the interval map.
 */
package com.qihoo.sdk.report.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.limit.Limiter;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class GlobalConfig {

    public static int mode = 0;
    private static Context appContext;
    private static String lastVersion = "";// last version
    private static String deviceId = ""; // deviceID
    private static String logPath = "";
    private static String appKey = "";
    private static String lockDir = "";
    private static String cacheDir = "";
    private static long continueSessionMillis = 30000L;

    //请求地址 [
    public static String reportUrl = "http://p.stats.example/pstat/plog.php";
    public static String updateUrl = "http://p.stats.example/update/update.php";
    public static String functionUrl = "http://f.stats.example/msl/sdk/function.gif";
    public static String updateGifUrl = "http://f.stats.example/update/update.gif";
    public static String akUrl = "http://sdk.stats.example/ak/";
    public static String persistenceDir = "360/sdk/persistence/";
    //请求地址 ]

    private static long packageMaxSize = 5120L;
    private static long reportProtocol = 1L;
    private static long feedback = 16L;
    private static long maxExceptionCount = 100L;
    private static long reportTimerMaxTime = 30L;
    private static String extraInfo = null;
    /**
     * Defaults to 2 MiB; loadConfig may lower the in-memory value to 100 KiB on low storage
     * without persisting it.
     */
    private static long maxBackupSize = 1024L * 1024L * 2;
    private static long minStorageSize = 1024L * 1024L * 50;
    private static long timeIntervalConfig = 24L;
    /**
     * In-memory interval cache keyed by a prefix plus a DataUploadLevel name, for example "G2L5";
     * seeded by loadDefaultTimes and the set*Times methods, and used as the second fallback by
     * getTimeInterval_*.
     */
    private static HashMap<String, Long> sessionTimes = new HashMap<String, Long>();
    private static long timeIntervalBg = 28800L;
    private static long reportToSleepTimes = 1L;
    private static long limitItems = 1777015;
    private static Limiter limiter = new Limiter(limitItems);

    /**
     * Returns the cached interval for the key, or defaultSession when none has been stored this
     * process.
     */
    private static long getTimes(String timesName, long defaultSession) {
        long resultSession = defaultSession;
        if (sessionTimes.containsKey(timesName)) {
            resultSession = sessionTimes.get(timesName);
        }
        return resultSession;

    }

    public static String getLastVersion() {
        return lastVersion;
    }

    /**
     * upgradeCache runs before anything else reads the per-key cache file, so readTimes finds the
     * value under its new name.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        upgradeCache(context, LogUtil.getPackageKey(context));
        try {
            // A failure is only logged and leaves logPath as the empty string.
            FileUtil.ensureDir(FileUtil.resolvePath(FileUtil.getExternalDir(context), "360Log"));
            logPath = FileUtil.resolvePath(FileUtil.getExternalDir(context), "360Log/" + LogUtil.getPackageKey(context) + ".txt");
        } catch (Exception e) {
            LogUtil.error("GlobalConfig", "", e);
        }
    }

    public static long getReportTimerMaxTime(Context context) {
        return SharedPrefs.getLong(context, "ReportTimerMaxTime", reportTimerMaxTime);
    }

    public static long getMinStorageSize(Context context) {
        return SharedPrefs.getLong(context, "MinStorageSize", minStorageSize);
    }

    public static void setTimeIntervalBg(Context context, long timeIntervalBg) {
        GlobalConfig.timeIntervalBg = timeIntervalBg;
        SharedPrefs.put(context, "timeInterval_BG", timeIntervalBg);
    }

    /**
     * The key joins "G2" with the level's name, so a level named L5 writes "G2L5", the same key
     * loadDefaultTimes seeds; memory and prefs are updated together.
     */
    public static void setG2Times(Context context, long sessionTime, DataUploadLevel dataUploadLevel) {
        String sname = "G2" + dataUploadLevel.name();
        sessionTimes.put(sname, sessionTime);
        SharedPrefs.put("QH_SDK_TIMES", context, sname, sessionTime);
    }

    /**
     * Writes the number as decimal text to a file in the cache directory named by the key;
     * readTimes parses it back.
     */
    public static void saveTimes(Context context, long sessionTime, String APPKey) {

        try {
            FileUtil.writeFile(getCacheDir(context) + APPKey, sessionTime + "");
        } catch (Exception e) {
            LogUtil.warn("GlobalConfig", e.toString());
        }
    }

    public static void setMaxExceptionCount(Context context, long value) {
        maxExceptionCount = value;
        SharedPrefs.put(context, "MaxExceptionCount", maxExceptionCount);
    }

    public static void setM2(Context context, String isNewly) {
        SharedPrefs.put("QH_SDK_M2", context, "M2", isNewly);
        LogUtil.debug("GlobalConfig", "SetM2=" + isNewly);
    }

    /**
     * A new draw happens only when the rate differs from the stored one, so repeating the same
     * rate keeps the earlier outcome. The rate acts as a percentage: nextInt(100) yields 0 to 99
     * and counts as a hit when below the rate. For a rate of 30, draws 0 to 29 store -1 (hit) and
     * others store -2. A rate of 100 or more always hits, and 0 or less always stores -2.
     */
    public static void setSampling(Context context, String appkey, long sampling) {
        long local = SharedPrefs.getLong(context, "Sampling_" + appkey, -1L);
        if (sampling != local) {
            LogUtil.debug("GlobalConfig", appkey + "的采样比例设置为：" + sampling);
            SharedPrefs.put(context, "Sampling_" + appkey, sampling);
            if (sampling <= 0L) {
                SharedPrefs.put(context, "SamplingResult_" + appkey, -2L);
            } else {
                Random random = new Random();
                int result = random.nextInt(100);
                LogUtil.debug("GlobalConfig", appkey + "的采样抽签值为：" + result);
                if (result < sampling) {
                    SharedPrefs.put(context, "SamplingResult_" + appkey, -1L);
                } else {
                    SharedPrefs.put(context, "SamplingResult_" + appkey, -2L);
                }
            }
        }
    }

    public static String getM2(Context context) {
        return SharedPrefs.getString("QH_SDK_M2", context, "M2", "");
    }

    public static void setReportToSleepTimes(Context context, long reportToSleepTimes) {
        GlobalConfig.reportToSleepTimes = reportToSleepTimes;
        SharedPrefs.put(context, "reportToSleepTimes", GlobalConfig.reportToSleepTimes);
    }

    public static void setG4Times(Context context, long sessionTime, DataUploadLevel dataUploadLevel) {
        String sname = "G4" + dataUploadLevel.name();
        sessionTimes.put(sname, sessionTime);
        SharedPrefs.put("QH_SDK_TIMES", context, sname, sessionTime);
    }

    /**
     * The prefix is computed once per process: the app directory, "lock/", and a filesystem-safe
     * Base64 name of the package bytes. Each caller then gets "<prefix>.<className>.lock". The
     * file is created empty here so FileLocker can open it, and a creation failure is only logged.
     */
    public static String getLockPath(Context context, String className) {
        if (lockDir.length() == 0) {
            lockDir = FileUtil.getAppDir(context) + "lock/" + LogUtil.toSafeName(Base64.encode(LogUtil.getPackageBytes(context.getPackageName()), Base64.NO_WRAP));
            File dir = new File(FileUtil.getAppDir(context) + "lock/");
            if (!dir.exists()) {
                // mkdir creates just the last level, so this relies on the app directory already
                // existing.
                dir.mkdir();
            }
        }
        String lockPath = lockDir + "." + className + ".lock";
        File lock = new File(lockPath);
        if (!lock.exists()) {
            try {
                lock.createNewFile();
            } catch (Exception e) {
                LogUtil.error("GlobalConfig", "", e);
            }
        }
        return lockPath;
    }

    public static void loadConfig(Context context) {
        // The '?' check makes the p parameter get appended only once, even when loadConfig runs
        // repeatedly.
        if (!updateUrl.contains("?")) {
            updateUrl = updateUrl + "?p=" + LogUtil.getPackageKey(context);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = LogUtil.getAndroidId(context);
        }
        // With no stored LastVersion, the device id is used as the value.
        lastVersion = SharedPrefs.getString(context, "LastVersion", deviceId);
        minStorageSize = GlobalConfig.getMinStorageSize(context);
        maxBackupSize = getMaxBackupSize(context);
        // When less than 100 MiB (104857600 bytes) is free, the backup limit is capped at 100 KiB.
        // For example, a stored 2 MiB with 80 MiB free becomes 102400. The cap stays in memory
        // only.
        if (LogUtil.getFreeStorageSize(context) < 1024 * 1024 * 100 && maxBackupSize > 1024 * 100) {
            maxBackupSize = 1024 * 100;
        }
        packageMaxSize = GlobalConfig.getPackageMaxSize(context);
        feedback = SharedPrefs.getLong(context, "Feedback", feedback);
        timeIntervalConfig = SharedPrefs.getLong(context, "timeInterval_Config", timeIntervalConfig);
        loadDefaultTimes(context);
        // Extra info is gathered only when performance level 8 is off and feedback bit 4 is set;
        // otherwise getExtraInfo stays null.
        if (!QHConfig.isPerformanceLevel(8) && LogUtil.isLevelEnabled(GlobalConfig.getFeedback(context), 4)) {
            extraInfo = LogUtil.getExtraInfo(context);
        }
    }


    public static void setTimeIntervalConfig(Context context, long timeIntervalConfig) {
        GlobalConfig.timeIntervalConfig = timeIntervalConfig;
        SharedPrefs.put(context, "timeInterval_Config", timeIntervalConfig);
    }

    public static void setG3Times(Context context, long sessionTime, DataUploadLevel dataUploadLevel) {
        String sname = "G3" + dataUploadLevel.name();
        sessionTimes.put(sname, sessionTime);
        SharedPrefs.put("QH_SDK_TIMES", context, sname, sessionTime);
    }

    public static void setWTimes(Context context, long sessionTime, DataUploadLevel dataUploadLevel) {
        String sname = "W" + dataUploadLevel.name();
        sessionTimes.put(sname, sessionTime);
        SharedPrefs.put("QH_SDK_TIMES", context, sname, sessionTime);
    }

    public static void setTimes(Context context, String sname, long timeInterval) {
        sessionTimes.put(sname, timeInterval);
        SharedPrefs.put("QH_SDK_TIMES", context, sname, timeInterval);
        LogUtil.debug("GlobalConfig", sname + ":" + timeInterval);
    }

    /**
     * Returns 1 when the file is missing or empty, when its text is not a number, or when reading
     * fails.
     */
    public static long readTimes(Context context, String appkey) {

        long actualValue = 1;
        try {
        	String stringValue = FileUtil.readFile(getCacheDir(context) + appkey, 20);

            if (stringValue != null && stringValue.length() > 0) {
                try {
                    actualValue = Long.parseLong(stringValue);
                } catch (Exception e) {
                    return 1L;
                }
            }
            LogUtil.debug("TTimes---packageName", "TTimes:" + actualValue + "-----appkey" + appkey);
        } catch (Exception e) {
            LogUtil.warn("GlobalConfig", e.toString());
            return 1L;
        }
        return actualValue;
    }

    public static String getLogPath() {
        return logPath;
    }

    public static void setReportProtocol(Context context, long reportProtocol) {
        GlobalConfig.reportProtocol = reportProtocol;
        SharedPrefs.put(context, "ReportPortocol", GlobalConfig.reportProtocol);
    }

    public static void setPackageMaxSize(Context context, long packageMaxSize) {
        GlobalConfig.packageMaxSize = packageMaxSize;
        SharedPrefs.put(context, "PackageMaxSize", GlobalConfig.packageMaxSize);
    }

    public static void setFeedback(Context context, long feedback) {
        GlobalConfig.feedback = feedback;
        SharedPrefs.put(context, "Feedback", GlobalConfig.feedback);
    }

    public static void setReportTimerMaxTime(Context context, long reportTimerMaxTime) {
        GlobalConfig.reportTimerMaxTime = reportTimerMaxTime;
        SharedPrefs.put(context, "ReportTimerMaxTime", GlobalConfig.reportTimerMaxTime);
    }

    /**
     * Uses the raw offset, so daylight saving is ignored. A raw offset of 28800000 ms gives 8.0
     * hours, and 19800000 ms gives 5.5.
     */
    public static float getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        int ms = tz.getRawOffset();
        return ms / 60f / 60f / 1000f;
    }

    /**
     * 获取应用程序运行上下文环境
     */
    public static Context getContext() {
        return appContext;
    }

    public static void setContinueSessionMillis(Context context, long millis) {
        GlobalConfig.continueSessionMillis = millis;
        SharedPrefs.put(context, "ContinueSessionMillis", GlobalConfig.continueSessionMillis);
    }

    public static long getReportProtocol(Context context) {
        return SharedPrefs.getLong(context, "ReportPortocol", reportProtocol);
    }

    public static long getPackageMaxSize(Context context) {
        return SharedPrefs.getLong(context, "PackageMaxSize", packageMaxSize);
    }

    public static void setMaxBackupSize(Context context, long maxBackupSize) {
        GlobalConfig.maxBackupSize = maxBackupSize;
        SharedPrefs.put(context, "MaxBackupSize", GlobalConfig.maxBackupSize);
    }

    public static long getMaxBackupSize(Context context) {
        return SharedPrefs.getLong(context, "MaxBackupSize", maxBackupSize);
    }

    public static void setMinStorageSize(Context context, long minStorageSize) {
        GlobalConfig.minStorageSize = minStorageSize;
        SharedPrefs.put(context, "MinStorageSize", GlobalConfig.minStorageSize);
    }

    public static long getPackageMaxSize() {
        return packageMaxSize;
    }

    public static long getMaxBackupSize() {
        return maxBackupSize;
    }

    public static long getMinStorageSize() {
        return minStorageSize;
    }

    public static long getFeedback(Context context) {
        return feedback;
    }

    public static long getContinueSessionMillis(Context context) {
        return SharedPrefs.getLong(context, "ContinueSessionMillis", continueSessionMillis);
    }

    public static long getReportToSleepTimes(Context context) {
        return SharedPrefs.getLong(context, "reportToSleepTimes", reportToSleepTimes);
    }

    public static long getTimeIntervalBg(Context context) {
        return SharedPrefs.getLong(context, "timeInterval_BG", timeIntervalBg);
    }

    public static long getMaxExceptionCount(Context context) {
        return SharedPrefs.getLong(context, "MaxExceptionCount", maxExceptionCount);
    }

    public static long getTimeIntervalConfig(Context context) {
        return timeIntervalConfig;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        GlobalConfig.deviceId = deviceId;
    }

    /**
     * 生成设备Id
     */
    public static String generateDeviceId(Context context) {
        String id = null;
        try {
            String tempDir = getCacheDir(context) + "dcsdid.dat";
            id = FileUtil.readFile(tempDir, 50);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString().replace("-", "");
                FileUtil.writeFile(tempDir, id);
            }
        } catch (Exception e) {
            id = "";
        }
        return id;
    }

    /**
     * Resolved once and cached for the rest of the process.
     */
    protected static String getCacheDir(Context context) {
        if (cacheDir.length() == 0) {
            cacheDir = FileUtil.getCachePath(context);
        }
        return cacheDir;
    }

    /**
     * Builds a new Limiter on every call from the persisted item count, falling back to the
     * current field value.
     */
    public static Limiter getLimiter(Context context) {
        long limit = SharedPrefs.getLong(context, "LimitItems", limitItems);
        return new Limiter(limit);
    }

    public static void setLimitItems(Context context, long items) {
        LogUtil.debug("GlobalConfig", "---------------" + items);
        limitItems = items;
        limiter = new Limiter(items);
        SharedPrefs.put(context, "LimitItems", limitItems);
        LogUtil.debug("GlobalConfig", "LimitItems:" + limitItems);
    }


    /**
     * 获取间隔增长时间按需上报G2上报间隔
     */

    public static long getTimeInterval_G2(Context context, DataUploadLevel dataUploadLevel) {

        String sname = "G2" + dataUploadLevel.name();
        return SharedPrefs.getLong("QH_SDK_TIMES", context, sname, getTimes(sname, 600L));
    }

    /**
     * 获取间隔增长时间按需上报G3上报间隔
     */

    public static long getTimeInterval_G3(Context context, DataUploadLevel dataUploadLevel) {
        String sname = "G3" + dataUploadLevel.name();
        return SharedPrefs.getLong("QH_SDK_TIMES", context, sname, getTimes(sname, 300L));
    }

    /**
     * 获取间隔增长时间按需上报G4上报间隔
     */

    public static long getTimeInterval_G4(Context context, DataUploadLevel dataUploadLevel) {

        String sname = "G4" + dataUploadLevel.name();
        return SharedPrefs.getLong("QH_SDK_TIMES", context, sname, getTimes(sname, 180L));
    }

    /**
     * 获取间隔增长时间按需上报W上报间隔
     */

    public static long getTimeInterval_W(Context context, DataUploadLevel dataUploadLevel) {

        String sname = "W" + dataUploadLevel.name();
        return SharedPrefs.getLong("QH_SDK_TIMES", context, sname, getTimes(sname, 30L));
    }

    /**
     * Runs once per sdkKey. It moves the cache file named by the encoded package name to one named
     * by sdkKey. The flag is set whatever the rename's outcome, so it is never retried.
     */
    private static void upgradeCache(Context context, String sdkKey) {

        boolean upgraded = SharedPrefs.getBoolean(context, "tt_upgrade_flag-" + sdkKey, false);
        if (!upgraded) {
            String appKey = LogUtil.toSafeName(Base64.encode(LogUtil.getPackageBytes(context.getPackageName()), Base64.NO_WRAP));
            FileUtil.renameFile(getCacheDir(context) + appKey, getCacheDir(context) + sdkKey);
            SharedPrefs.put(context, "tt_upgrade_flag-" + sdkKey, true);
        }

    }

    /**
     * 判断是否采样中
     */
    public static boolean isSamplingHit(Context context, String appkey) {

        // A key with no stored draw counts as a hit, because the default matches the hit marker
        // -1.
        long result = SharedPrefs.getLong(context, "SamplingResult_" + appkey, -1L);
        if (result == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 载入预定义的时间间隔
     */
    private static void loadDefaultTimes(Context context) {
        try {
            // G2,G3,W和G4的间隔
            long interval = SharedPrefs.getLong("QH_SDK_TIMES", context, "G2L1", 24L * 3600L);
            sessionTimes.put("G2L1", interval);
            interval = SharedPrefs.getLong("QH_SDK_TIMES", context, "G3L1", 24L * 3600L);
            sessionTimes.put("G3L1", interval);
            interval = SharedPrefs.getLong("QH_SDK_TIMES", context, "G4L1", 24L * 3600L);
            sessionTimes.put("G4L1", interval);
            interval = SharedPrefs.getLong("QH_SDK_TIMES", context, "WL1", 24L * 3600L);
            sessionTimes.put("WL1", interval);

            interval = SharedPrefs.getLong("QH_SDK_TIMES", context, "G2L5", 10L * 60L);
            sessionTimes.put("G2L5", interval);
            interval = SharedPrefs.getLong("QH_SDK_TIMES", context, "G3L5", 5L * 60L);
            sessionTimes.put("G3L5", interval);
            interval = SharedPrefs.getLong("QH_SDK_TIMES", context, "G4L5", 3L * 60L);
            sessionTimes.put("G4L5", interval);
            interval = SharedPrefs.getLong("QH_SDK_TIMES", context, "WL5", 30L);
            sessionTimes.put("WL5", interval);
        } catch (Exception e) {
            if (LogUtil.isLevelEnabled(GlobalConfig.getFeedback(context), 2)) {
                QHStatAgent.onError(context, LogUtil.getStackTraceString(e), "dcsdk");
            }
            LogUtil.error("GlobalConfig", "", e);
        }
    }
}
