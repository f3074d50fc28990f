package com.qihoo.utils;

public class StringUtils {

    // "a, b,c" -> {"a", "b", "c"}; null stays null
    public static String[] split(String values) {
        return values == null ? null : values.trim().split("\\s*,\\s*");
    }
}
