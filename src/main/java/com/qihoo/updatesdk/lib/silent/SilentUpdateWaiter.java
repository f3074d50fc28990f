/*
 * Runs on the manager's worker thread and blocks it for the length of one silent update round.
 */
package com.qihoo.updatesdk.lib.silent;

import android.content.Context;

import java.util.concurrent.TimeUnit;

class SilentUpdateWaiter implements Runnable {
    final SilentUpdateManager manager;
    final Context context;
    final String packageName;
    final int mode;

    SilentUpdateWaiter(SilentUpdateManager manager,
                       Context context,
                       String packageName,
                       int mode) {
        this.manager = manager;
        this.context = context;
        this.packageName = packageName;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Up to three queries; the first result releases the latch, otherwise it times out.
        manager.mainHandler.postDelayed(manager.createQueryTask(context, packageName, mode, manager.latch), 0);
        manager.mainHandler.postDelayed(manager.createQueryTask(context, packageName, mode, manager.latch), 10000);
        manager.mainHandler.postDelayed(manager.createQueryTask(context, packageName, mode, manager.latch), 20000);

        try {
            // Waits until a callback counts the latch down or 30 s pass, and the queries at 0, 10
            // and 20 s all fall inside that window.
            manager.latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Counting down here means any later result finds the count at 0 and shows no dialog.
            // Removing this handler's pending callbacks cancels queries that have not started yet.
            manager.latch.countDown();
            manager.mainHandler.removeCallbacksAndMessages(null);
            // Posted after the removal so it isn't cancelled, and idle is reset on the main
            // thread.
            manager.mainHandler.post(new ResetIdleRunnable(this));
        }
    }
}
