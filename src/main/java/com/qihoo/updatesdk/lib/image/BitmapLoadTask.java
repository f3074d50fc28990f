/*
 * Decodes a bitmap from a classpath resource on a background thread, then hands it to a listener
 * on the UI thread together with a caller-supplied key. doInBackground stores the argument array
 * in a field, and onPostExecute later reads it, so delivery relies on the background step having
 * run first. The listener is held only weakly, and if it has been collected the bitmap is dropped.
 */
package com.qihoo.updatesdk.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    private WeakReference<ImageLoadListener> listener;
    private String[] params;

    public BitmapLoadTask(ImageLoadListener listener) {
        this.listener = new WeakReference<ImageLoadListener>(listener);
    }

    // paramsInner[0] is the classpath resource to decode, paramsInner[1] is handed back to the listener
    protected Bitmap loadBitmap(String... paramsInner) {
        params = paramsInner;
        try (InputStream stream = getClass().getResourceAsStream(paramsInner[0])) {
            // If the data can't be decoded, decodeStream returns null, and that null still reaches
            // the listener.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    protected void deliverBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        ImageLoadListener l = listener.get();
        if (l != null) {
            l.onBitmapLoaded(params[1], bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(String... paramsInner) {
        return loadBitmap(paramsInner);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverBitmap(bitmap);
    }
}
