package com.qihoo.updatesdk.lib.silent;

class ResetIdleRunnable implements Runnable {
    final SilentUpdateWaiter waiter;

    ResetIdleRunnable(SilentUpdateWaiter w) {
        this.waiter = w;
    }

    @Override
    public void run() {
        waiter.manager.idle = true;
    }
}
