/*
 * The static a() returns the one instance made at class load. a(Runnable) appends a task under the
 * instance lock and starts a worker thread built from c only while worker is null.
 */
package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class b {
    private static b instance;
    LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    Thread worker = null;
    
    static {
        instance = new b();
    }
    
    public static b a() {
        return instance;
    }
    
    public final synchronized void a(final Runnable task) {
        this.tasks.add(task);
        if (this.worker == null) {
            this.worker = new Thread(new c(this));
            this.worker.start();
        }
    }
}
