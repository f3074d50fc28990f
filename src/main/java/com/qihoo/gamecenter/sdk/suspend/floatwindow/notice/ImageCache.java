/*
 * Keeps downloaded images in a folder under the app's internal cache directory, with one file per
 * URL named from a hash of the URL plus a .dat suffix. downloadImage skips URLs already on disk.
 * Otherwise it fetches on a new thread into a file with a random UUID name, then posts back to the
 * calling thread's Handler, which deletes any old file and renames the new one into place.
 * findCachedImage returns that file's path once it exists, and an empty string otherwise.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.notice;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.util.UrlHashUtil;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.File;
import java.util.UUID;

/**
 * 图片缓存工具类
 */
public class ImageCache {
    /**
     * 获取图片缓存路径(注意,返回路径带/)
     * @param context
     * @return
     */
    private static String getCachePath(Context context) {
        String defaultPath = "";	//默认路径
        // The normal result ends in a separator, so callers append a file name directly; with no
        // context the empty string is returned instead.
        if(context == null) {
            return defaultPath;
        }

        //文件存储在内部Cache区,命名imgcache_wukong
        return context.getCacheDir() + File.separator + "imgcache_wukong" + File.separator;
    }

    /**
     * 下载图片
     * @param context
     * @param url
     */
    public static void downloadImage(Context context, String url) {
        if(context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // 如果已经缓存好了,就不重复下载
        String existFilePath = findCachedImage(context, url);
        if(! TextUtils.isEmpty(existFilePath)) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so the caller must run on a thread
        // with a prepared Looper, such as the main thread; the replace step below runs there.
        final Handler handler = new Handler();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The download blocks only this worker thread; a null result means it failed, and
                // the existing cache file is left untouched.
                final String downloadedPath = downloadToTemp(context, url);

                // 回到调用线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 替换缓存文件
                        if(!TextUtils.isEmpty(downloadedPath)) {
                            // The target is recomputed from the URL, so a later download of the
                            // same URL replaces the earlier file.
                            final String targetPath = getImagePath(context, url);
                            replaceCachedFile(context, downloadedPath, targetPath);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 查找缓存过的图片,若没有,返回空字符串
     * @param context
     * @param url
     * @return
     */
    protected static String findCachedImage(Context context, String url) {
        String defaultPath = "";
        if(context == null || TextUtils.isEmpty(url)) {
            return defaultPath;
        }

        // Downloads are written under a UUID name and renamed to this path only after the download
        // call reports success, so existence here means a finished download.
        String cachePath = getImagePath(context, url);
        File imageFile = new File(cachePath);
        if(imageFile.exists()) {
            Log2.d("DownloadImage", "exists[" + cachePath + "]");
            return cachePath;
        }
        return defaultPath;
    }

    /**
     * 覆盖原来存储的缓存文件
     * @param context
     * @param tmpPath
     * @param cachePath
     */
    private static void replaceCachedFile(Context context, String tmpPath, String cachePath) {
        if(context == null || TextUtils.isEmpty(tmpPath) || TextUtils.isEmpty(cachePath)) {
            return;
        }

        File cacheFile = new File(cachePath);
        // The old file is deleted first so the rename onto the hashed name has nothing in its way;
        // both results are only logged.
        if(cacheFile.exists()) {
            boolean ret = cacheFile.delete();
            Log2.d("DownloadImage", "delete return " + ret + "[" + cachePath + "]");
        }

        File tmpFile = new File(tmpPath);
        boolean ret = tmpFile.renameTo(new File(cachePath));
        Log2.d("DownloadImage", "rename return " + ret + "[" + cachePath + "]");
    }



    /**
     * 下载图片到缓存目录,返回保存的文件路径,下载失败时为 null
     * @param url
     * @return
     */
    private static String downloadToTemp(Context context, String url) {
        String savePath = null;

        if(context == null || TextUtils.isEmpty(url)) {
            return savePath;
        }

        // A random name keeps two downloads, even of the same URL, from writing into one file.
        String saveImageName = UUID.randomUUID().toString();

        // 默认命名为.dat
        saveImageName += ".dat";

        // 1 取得文件保存路径
        String cachePath = getCachePath(context);
        // mkdirs creates the cache folder on first use; its result is ignored because it also
        // returns false when the folder already exists.
        new File(cachePath).mkdirs();
        savePath = cachePath + saveImageName;

        // 2 检查保存路径是否已存在文件，若存在则删除，以免下载到相同文件名称的数据
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }

        // 3 下载图片到保存路径
        Log2.d("DownloadImage", "begin download image[url=" + url + "]");
        boolean retDown = DownloadManager.getInstance(context).download(url, savePath);
        Log2.d("DownloadImage", "download image return " + retDown + "[savePath=" + savePath + "]");
        // On failure the partly written file is removed, and null tells the caller to keep the old
        // cache entry.
        if (!retDown) {
            file.delete();
            return null;
        }

        return savePath;
    }

    /**
     * 获取图片缓存路径
     * @param context
     * @param url
     * @return
     */
    private static String getImagePath(Context context, String url) {
        String defaultPath = "";	//默认路径
        if(context == null || TextUtils.isEmpty(url)) {
            return defaultPath;
        }

        // The same URL always maps to the same name, for example
        // cacheDir/imgcache_wukong/<hash>.dat.
        String fileName = UrlHashUtil.hash(url);
        return getCachePath(context) + fileName + ".dat";
    }

}
