/*
 * Holds one process-wide Context. On its first read it is filled lazily from ContextProvider,
 * unless setContext has already supplied one.
 */
package com.qihoo.utils;

import android.content.Context;

import com.qihoo.utils.app.ContextProvider;

public class AppContext {
    private static Context context;

    public static Context getContext() {
        // Unlocked fast path, so once a context is set, later reads skip the lock.
        if (context != null) {
            return context;
        }
        synchronized (AppContext.class) {
            if (context == null) {
                context = ContextProvider.getAppContext();
            }
            return context;
        }
    }

    public static void setContext(final Context c) {
        synchronized (AppContext.class) {
            context = c;
        }
    }
}
