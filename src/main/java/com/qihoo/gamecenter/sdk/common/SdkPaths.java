/*
 * Places SDK data in a folder under the app's private files directory.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

public class SdkPaths {

    // SDK 的数据目录（带 /）
    public static String getBasePath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath() + "/360sdk/";
    }
}
