// Stand-in for the 360 game-union plug-in (游戏联盟插件), another 360 program: no plug-in, so no url is opened.
package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.content.Context;

public class GameUnionPluginHelper {

    /** Whether the plug-in opened the url: never. */
    public static boolean openUrl(Context context, String url) {
        return false;
    }
}
