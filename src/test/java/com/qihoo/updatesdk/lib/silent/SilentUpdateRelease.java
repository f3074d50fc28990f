package com.qihoo.updatesdk.lib.silent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Ends a silent check an earlier test started (Matrix.init): it holds the worker for 30 s, and Robolectric's
 * looper reset between tests drops its "idle again" message.
 */
public final class SilentUpdateRelease {
    public static void release() throws InterruptedException {
        SilentUpdateManager manager = SilentUpdateManager.getInstance();
        // The latch is null when no check has run.
        if (manager.latch != null) {
            manager.latch.countDown();
        }
        CountDownLatch workerFree = new CountDownLatch(1);
        // The handler runs in order, so this task running means the worker has finished the
        // earlier check.
        manager.workerHandler.post(workerFree::countDown);
        assertTrue(workerFree.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // Set directly, because the message that would set it was dropped.
        manager.idle = true;
    }
}
