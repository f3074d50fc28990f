package com.alipay.apmobilesecuritysdk.g;

/** The worker thread of {@link b}: runs the queued tasks in order and ends when the queue is empty. */
final class c implements Runnable {
    final b a;

    c(b bVar) {
        this.a = bVar;
    }

    @Override
    public final void run() {
        while (true) {
            Runnable task;
            synchronized (this.a) {
                if (this.a.c.isEmpty()) {
                    // the next a(Runnable) starts a new thread
                    this.a.b = null;
                    return;
                }
                task = (Runnable) this.a.c.removeFirst();
            }
            try {
                task.run();
            } catch (Throwable th) {
                // a task that throws is dropped; the next one still runs
            }
        }
    }
}
