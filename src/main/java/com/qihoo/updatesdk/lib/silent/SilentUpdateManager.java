/*
 * Singleton that runs at most one silent update round at a time. When idle, startSilentUpdate
 * clears the idle flag, creates a fresh one-count latch and posts a SilentUpdateWaiter to a
 * dedicated handler thread. The waiter schedules queries on the main thread and, once it is done,
 * posts a ResetIdleRunnable that sets idle back. The latch and idle fields are shared with those
 * runnables.
 */
package com.qihoo.updatesdk.lib.silent;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qihoo.utils.LogUtils;

import java.util.concurrent.CountDownLatch;

public class SilentUpdateManager {

    /**
     * 3 seconds in debug builds, otherwise 12 hours (43,200,000 ms).
     */
    final static long checkInterval = LogUtils.isDebug() ? 3 * 1000 : 12 * 3600000;

    private static SilentUpdateManager instance = new SilentUpdateManager();

    HandlerThread workerThread;
    Handler workerHandler;

    Handler mainHandler;

    CountDownLatch latch;
    boolean idle;

    private SilentUpdateManager() {
        mainHandler = new Handler(Looper.getMainLooper());

        idle = true;

        workerThread = new HandlerThread("queryTask");
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper());
    }

    public static SilentUpdateManager getInstance() {
        return instance;
    }

    final Runnable createQueryTask(final Context context, final String pkg, final int mode, final CountDownLatch latch) {
        return new QueryTaskRunnable(this, mode, latch, pkg, context);
    }

    public void startSilentUpdate(Context context, String pkg, int mode) {
        if (idle) {
            idle = false;

            latch = new CountDownLatch(1);
            workerHandler.post(new SilentUpdateWaiter(this, context, pkg, mode));
        }
    }

    public boolean isIdle() {
        return idle;
    }
}
