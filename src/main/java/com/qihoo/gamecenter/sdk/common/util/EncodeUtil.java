/*
 * Encodes a string's bytes as Base64 on one line, with NO_WRAP preventing line breaks.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

public class EncodeUtil {

    // 请求参数的编码：UTF-8 字节的 Base64
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }
}
