package com.qihoo.utils;

import android.content.Context;

public class PathUtils {

    // the app's private data folder, e.g. /data/data/<package>
    public static String getAppDataDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }
}
