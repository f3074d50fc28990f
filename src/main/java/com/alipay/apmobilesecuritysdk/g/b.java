package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class b {
    private static b a;
    LinkedList c = new LinkedList();
    Thread b = null;
    
    static {
        a = new b();
    }
    
    public static b a() {
        return a;
    }
    
    public final synchronized void a(final Runnable task) {
        this.c.add(task);
        if (this.b == null) {
            this.b = new Thread(new c(this));
            this.b.start();
        }
    }
}
