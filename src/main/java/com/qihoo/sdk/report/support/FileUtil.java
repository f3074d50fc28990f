package com.qihoo.sdk.report.support;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具; 目录路径都以 "/" 结尾
 */
public class FileUtil {

    /** 建好目录 (含上级目录) */
    public static void ensureDir(String path) {
        new File(path).mkdirs();
    }

    public static String resolvePath(String dir, String name) {
        // Plain concatenation, so dir must end with "/": "a/" + "b" gives "a/b".
        return dir + name;
    }

    /** 外部存储的根目录 */
    public static String getExternalDir(Context context) {
        // External storage root with a trailing "/", which getCachePath builds on.
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /** 应用私有的文件目录 */
    public static String getAppDir(Context context) {
        return context.getFilesDir().getPath() + "/";
    }

    /** 外部存储上 SDK 的持久目录 (GlobalConfig.persistenceDir): 设备 id, 各 key 的次数 */
    public static String getCachePath(Context context) {
        return resolvePath(getExternalDir(context), GlobalConfig.persistenceDir);
    }

    /** 读文件的前 max 个字节; 文件不存在时为 null */
    public static String readFile(String path, int max) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[max];
            int length = in.read(buffer);
            // An empty file gives "" because read returns -1.
            return length < 0 ? "" : new String(buffer, 0, length, "UTF-8");
        }
    }

    /** 写文件 (覆盖原内容), 需要时建好所在目录 */
    public static void writeFile(String path, String text) throws IOException {
        File file = new File(path);
        // path must contain a directory part; for a bare file name getParentFile is null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    public static boolean renameFile(String from, String to) {
        // A failed rename returns false rather than throwing.
        return new File(from).renameTo(new File(to));
    }
}
