package com.qihoo.utils;

import java.security.MessageDigest;

public class HashUtils {

    // MD5 of the string's UTF-8 bytes, as lower-case hex
    public static String hashString(String text) {
        try {
            return hashBytes(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }

    // MD5 of the bytes, as lower-case hex
    public static String hashBytes(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
