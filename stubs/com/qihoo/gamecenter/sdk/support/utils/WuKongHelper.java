// Stand-in for the WuKong (悟空) live-video plug-in's entry, another 360 program: shows nothing.
package com.qihoo.gamecenter.sdk.support.utils;

public class WuKongHelper {

    /** How many times show() was called (tests read it). */
    public static int showCount;

    /** Opens WuKong's home page. */
    public static void show() {
        showCount++;
    }

    /** Opens a WuKong room. */
    public static void showRoom(String roomId) {
    }
}
