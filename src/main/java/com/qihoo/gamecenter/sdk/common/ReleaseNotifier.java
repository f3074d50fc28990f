/*
 * Keeps one shared list of release listeners and calls them when Matrix.destroy runs.
 */
package com.qihoo.gamecenter.sdk.common;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 释放（Matrix.destroy）时通知各模块
 */
public class ReleaseNotifier {

    public interface OnReleaseListener {
        void onRelease();
    }

    private static final ReleaseNotifier instance = new ReleaseNotifier();

    private final List<OnReleaseListener> listeners = new ArrayList<OnReleaseListener>();

    public static ReleaseNotifier getInstance() {
        return instance;
    }

    public void addListener(OnReleaseListener listener) {
        listeners.add(listener);
    }

    public void notifyRelease() {
        // Copying and clearing before the calls means each registration fires once, and a listener
        // added during onRelease waits for the next release instead of altering this loop.
        List<OnReleaseListener> released = new ArrayList<OnReleaseListener>(listeners);
        listeners.clear();
        for (OnReleaseListener listener : released) {
            listener.onRelease();
        }
    }
}
