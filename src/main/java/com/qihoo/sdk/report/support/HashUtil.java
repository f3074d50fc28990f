package com.qihoo.sdk.report.support;

import com.qihoo.utils.HashUtils;

/**
 * 散列 (如会话 id): MD5, 见 com.qihoo.utils.HashUtils
 */
public class HashUtil {

    public static String hash(String text) {
        return HashUtils.hashString(text);
    }
}
