/*
 * Checks the device manufacturer name against one brand, ignoring letter case.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.os.Build;

public class SdkConfig {

    // 是否运行在奇酷手机上
    public static boolean isQiku() {
        return "QiKU".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
