/*
 * exists returns false for a null path. chmod runs the chmod command as a child process, waits for
 * it, and logs any failure instead of throwing.
 */
package com.qihoo.utils;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    // mode as the chmod command takes it, e.g. "755"
    public static void chmod(File file, String mode) {
        try {
            Runtime.getRuntime().exec(new String[]{"chmod", mode, file.getAbsolutePath()}).waitFor();
        } catch (Exception e) {
            LogUtils.logError("FileUtils", "chmod " + file, e);
        }
    }
}
