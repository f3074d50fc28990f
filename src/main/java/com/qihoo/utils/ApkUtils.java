/*
 * Package-manager helpers: installing an APK file through an installer activity, checking whether
 * an archive parses, reading version codes, labels and package info, and matching a value in a
 * split list. installApk checks the file first. It then tries the stock package installer
 * component, then the default handler for the intent, then each other resolved system installer.
 * It returns true as soon as one activity start does not throw.
 */
package com.qihoo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkUtils {
    static String TAG = "ApkUtils";

    /**
     * Maps each package that has an activity resolving the intent to that activity's class name,
     * and when a package has several, the last one listed wins. Entries missing a package or class
     * are skipped, and an exception leaves the map as it was filled so far.
     */
    private static HashMap<String, String> queryInstallers(Context context, Intent intent) {
        HashMap<String, String> map = new HashMap<String, String>();
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return map;
        }

        try {
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo r : resolveInfoList) {
                if (r == null || r.activityInfo == null) {
                    continue;
                }

                if (TextUtils.isEmpty(r.activityInfo.packageName) || TextUtils.isEmpty(r.activityInfo.name)) {
                    continue;
                }

                map.put(r.activityInfo.packageName, r.activityInfo.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * An Activity context starts the intent for a result under requestCode, and other contexts use
     * startActivity. Any Throwable, such as no matching activity, gives false.
     */
    private static boolean tryStartIntent(Context context, Intent intent, int requestCode) {
        boolean started = true;
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (Throwable ignored) {
            started = false;
        }
        return started;
    }

    public static boolean install(Context context, String tempApkFile) {
        return installApk(context, tempApkFile, 0);
    }

    public static boolean installApk(Context context, String tempApkFile, int requestCode) {
        boolean installSucc = false;
        LogUtils.log(TAG, "install " + tempApkFile);
        // A missing file returns false and no install is tried.
        if (FileUtils.exists(tempApkFile)) {
            File f = new File(tempApkFile);
            // Mode 755 gives other users read access, which the installer, running as another app,
            // needs to open a file inside this app's data directory.
            if (f.getAbsolutePath().startsWith(PathUtils.getAppDataDir(context))) {
                FileUtils.chmod(f, "755");
            }
            if (!isApkValid(tempApkFile)) {
                SafeCheck.assertCondition(false, "ApkUtils install error" + tempApkFile);
                return installSucc;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + tempApkFile), "application/vnd.android.package-archive");
            // A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
            // added.
            if (context instanceof Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }

            String packageInstallerPackage = "com.android.packageinstaller";
            String packageInstallerClass = "com.android.packageinstaller.PackageInstallerActivity";

            intent.setClassName(packageInstallerPackage,
                    packageInstallerClass);

            // Fall back to the default handler, then to any other system installer.
            installSucc = tryStartIntent(context, intent, requestCode);
            if (!installSucc) {
                // Clearing the component lets the system resolve any activity that handles VIEW
                // for this type.
                intent.setComponent(null);
                installSucc = tryStartIntent(context, intent, requestCode);
                if (!installSucc) {
                    // Queried with the component already cleared, so it lists every activity that
                    // resolves the intent.
                    HashMap<String, String> installerList = queryInstallers(context, intent);
                    for (Map.Entry<String, String> entry : installerList.entrySet()) {
                        if (entry == null) {
                            continue;
                        }

                        String pkg = entry.getKey();
                        String cls = entry.getValue();

                        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(cls)) {
                            continue;
                        }

                        // The stock installer already failed above, so it is skipped here.
                        if (pkg.equalsIgnoreCase(packageInstallerPackage)) {
                            continue;
                        }

                        PackageInfo info = getPackageInfo(context, pkg);
                        if (info == null) {
                            continue;
                        }

                        // Only apps passing isSystemApp are tried, and the intent's explicit class
                        // is replaced for each one.
                        if (isSystemApp(info.applicationInfo)) {
                            intent.setClassName(pkg, cls);
                            if (tryStartIntent(context, intent, requestCode)) {
                                installSucc = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return installSucc;
    }

    /**
     * True only when FLAG_SYSTEM is set and the APK path does not start with data/app, with or
     * without a leading slash. This excludes system-flagged apps whose code lives under /data/app.
     */
    public static boolean isSystemApp(ApplicationInfo ai) {
        return ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0
                && !ai.publicSourceDir.startsWith("data/app")
                && !ai.publicSourceDir.startsWith("/data/app");
    }

    /**
     * Valid means the file exists and PackageManager can parse it as a package archive, and any
     * failure gives false.
     */
    public static boolean isApkValid(String apkPath) {
        boolean isValid = false;
        try {
            if (FileUtils.exists(apkPath)) {
                PackageManager pm = AppContext.getContext().getPackageManager();
                if (pm.getPackageArchiveInfo(apkPath, PackageManager.GET_CONFIGURATIONS) != null) {
                    isValid = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isValid;
    }

    /**
     * Splits the list with StringUtils.split and compares each piece case-insensitively, skipping
     * null pieces. A null or empty split gives false.
     */
    public static boolean containsValue(String values, String value) {
        boolean result = false;
        String[] allValues = splitValues(values);

        if (allValues != null && allValues.length > 0) {
            for (String v : allValues) {
                if (v != null) {
                    if (v.equalsIgnoreCase(value)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns -1 when the package isn't installed or the lookup throws, and Errors are caught as
     * well as Exceptions.
     */
    public static int getVersionCode(String pkg) {
        int versionCode = -1;
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Returns null for an unknown package or when the context has no PackageManager.
     */
    public static PackageInfo getPackageInfoOrNull(Context c, String packageName, int flag) {
        PackageInfo info = null;
        PackageManager pm = c.getPackageManager();
        if (pm != null) {
            try {
                info = pm.getPackageInfo(packageName, flag);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return info;
    }

    /**
     * Falls back to the package name when the package isn't installed, and to an empty string when
     * the label is null.
     */
    public static String getAppLabel(Context c, String packageName) {
        CharSequence result = null;
        PackageManager pm = c.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (info != null) {
                result = pm.getApplicationLabel(info);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = packageName;
        }

        return result == null ? "" : result.toString();
    }

    public static boolean isInstalled(Context c, String packageName) {
        return getPackageInfoOrNull(c, packageName, 0) != null;
    }

    public static String[] splitValues(String values) {
        return StringUtils.split(values);
    }

    public static PackageInfo getPackageInfo(Context context, String pkg) {
        return getPackageInfoOrNull(context, pkg, 0);
    }
}
