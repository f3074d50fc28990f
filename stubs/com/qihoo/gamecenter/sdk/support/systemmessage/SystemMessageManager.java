// Stand-in for the 360 SDK's system messages (系统消息), a feature of another 360 program: fetches nothing.
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;

public class SystemMessageManager {

    /** How many times fetchMessage() was called (tests read it). */
    public static int fetchCount;

    private static final SystemMessageManager instance = new SystemMessageManager();

    public static SystemMessageManager getInstance(Context context) {
        return instance;
    }

    public void fetchMessage() {
        fetchCount++;
    }
}
