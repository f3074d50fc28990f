// Stand-in for 360's plug-in host (com.qihoo.sdkplugging), another 360 program: no plug-in is ever loaded.
package com.qihoo.sdkplugging.host;

public class ApkPluggingManager {

    private static final ApkPluggingManager instance = new ApkPluggingManager();

    public static ApkPluggingManager getInstance() {
        return instance;
    }

    /** Whether the WuKong plug-in is loaded: never. */
    public boolean getWukongPluginIsLoadOk() {
        return false;
    }
}
