/*
 * Lazily creates one shared loader. Its setImage only paints a light gray background and logs the
 * id it was asked for.
 */
package com.qihoo.gamecenter.sdk.support.image;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * 图片加载。SDK 不带图片资源：每个图片 id 都显示空白的占位图
 */
public class ImageLoader {

    private static ImageLoader instance = null;

    /**
     * Synchronized so that concurrent first calls still create a single instance. The context
     * argument is not used.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setImage(View view, int imageId) {
        Log2.debug("ImageLoader", "placeholder for image id ", imageId);
        // The id is logged only and never changes what the view shows.
        view.setBackgroundColor(Color.LTGRAY);
    }
}
