/*
 * Saves a URL's response body to a file path through the shared HttpRequester and returns whether
 * the file was written.
 */
package com.qihoo.gamecenter.sdk.common.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载文件到指定路径
 */
public class DownloadManager {

    private static DownloadManager instance = null;

    private final Context context;

    private DownloadManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new DownloadManager(ctx);
        }
        return instance;
    }

    public boolean download(String url, String path) {
        // The whole body is held in memory; null means the request failed and no file is touched.
        byte[] body = HttpRequester.getInstance(context).getBytes(url, null);
        if (body == null) {
            return false;
        }
        try {
            // Creates or truncates the file at path; the finally closes it even if write throws,
            // and IO errors are logged and return false.
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log2.error("DownloadManager", e.toString(), " path = ", path);
            return false;
        }
    }
}
