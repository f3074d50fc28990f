package com.alipay.apmobilesecuritysdk.g;

/** The worker thread of {@link b}: runs the queued tasks in order and ends when the queue is empty. */
final class c implements Runnable {
    final b queue;

    c(b queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        while (true) {
            Runnable task;
            synchronized (this.queue) {
                if (this.queue.tasks.isEmpty()) {
                    // the next a(Runnable) starts a new thread
                    this.queue.worker = null;
                    return;
                }
                // Taking the head keeps tasks in the order they were queued.
                task = this.queue.tasks.removeFirst();
            }
            // The task runs outside the lock, so a(Runnable) can queue more tasks while it runs.
            try {
                task.run();
            } catch (Throwable th) {
                // a task that throws is dropped; the next one still runs
            }
        }
    }
}
