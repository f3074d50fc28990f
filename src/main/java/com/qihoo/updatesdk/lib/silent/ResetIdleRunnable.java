/*
 * Marks the shared manager idle again, which lets startSilentUpdate begin a new round.
 */
package com.qihoo.updatesdk.lib.silent;

class ResetIdleRunnable implements Runnable {
    final SilentUpdateWaiter waiter;

    ResetIdleRunnable(SilentUpdateWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {
        waiter.manager.idle = true;
    }
}
