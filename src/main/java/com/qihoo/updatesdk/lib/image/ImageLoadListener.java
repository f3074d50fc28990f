/*
 * Callback that receives a loaded bitmap along with its source URI.
 */
package com.qihoo.updatesdk.lib.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    public void onBitmapLoaded(String uri, Bitmap bitmap);
}
