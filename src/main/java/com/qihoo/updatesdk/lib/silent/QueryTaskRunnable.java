/*
 * Starts one update query for a package through QueryManager, and runs on the main thread when
 * SilentUpdateWaiter posts it. It builds a SilentUpdateCallback that shares the manager's latch
 * and check interval, registers it to get a task id, and gives the callback that id before
 * starting the query.
 */
package com.qihoo.updatesdk.lib.silent;

import android.content.Context;

import com.qihoo.query.QueryManager;
import com.qihoo.utils.LogUtils;

import java.util.concurrent.CountDownLatch;

class QueryTaskRunnable implements Runnable {
    final SilentUpdateManager manager;
    final int mode;
    final CountDownLatch latch;
    final String packageName;
    final Context context;

    QueryTaskRunnable(SilentUpdateManager manager, int mode,
                      CountDownLatch latch, String packageName,
                      Context context) {
        this.manager = manager;
        this.mode = mode;
        this.latch = latch;
        this.packageName = packageName;
        this.context = context;
    }

    @Override
    public void run() {
        SilentUpdateCallback callback = new SilentUpdateCallback(
                mode, SilentUpdateManager.checkInterval, latch);

        int taskId = QueryManager.getInstance().addTask(packageName, callback);
        // Set before startTask so that onFinish sees the real id rather than -1 and can remove the
        // task.
        callback.setTaskIndex(taskId);
        QueryManager.getInstance().startTask(context, taskId);

        if (LogUtils.isDebug()) {
            LogUtils.log("UpdateSilentThread", "taskIndex = " + taskId);
        }
    }
}
