/*
 * Delegates to HashUtils.hashString, so one URL always maps to one name.
 */
package com.qihoo.gamecenter.sdk.common.util;

import com.qihoo.utils.HashUtils;

public class UrlHashUtil {

    // url 的 MD5，用作缓存文件名
    public static String hash(String url) {
        return HashUtils.hashString(url);
    }
}
