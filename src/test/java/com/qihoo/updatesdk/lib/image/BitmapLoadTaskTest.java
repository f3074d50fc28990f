/*
 * Checks that BitmapLoadTask decodes a classpath image and passes it, together with its second
 * argument, to the listener. The test class is the listener, and it keeps both values in fields
 * that the wait polls.
 */
package com.qihoo.updatesdk.lib.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoadTaskTest implements ImageLoadListener {
    private String loadedUri;
    private Bitmap loadedBitmap;

    @Override
    public void onBitmapLoaded(String uri, Bitmap bitmap) {
        loadedUri = uri;
        loadedBitmap = bitmap;
    }

    @Test
    public void decodesTheResourceAndHandsBackTheUri() {
        // the task holds its listener weakly
        new BitmapLoadTask(this).execute("/com/qihoo/updatesdk/lib/image/dot.png", "icon");
        // The second execute argument, "icon", comes back as the uri, and dot.png decodes 2 pixels
        // wide.
        Await.until(() -> loadedUri != null);
        assertEquals("icon", loadedUri);
        assertEquals(2, loadedBitmap.getWidth());
    }
}
