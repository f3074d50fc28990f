package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.gamecenter.sdk.support.utils.WuKongHelper;

/**
 * 悟空url的解析（公告、活动、悬浮图标和跑马灯里的链接）。悟空url只有这一种写法（大小写不论）：
 * <pre>
 * wukong://home                 悟空首页
 * wukong://room?id=房间id        悟空房间
 * wukong://plugin/page?...      悟空插件的页面（要悟空插件）
 * wukong://plugin/action?...    悟空插件的动作（要悟空插件）
 * </pre>
 * 每种都可带 lamp=文字：跑马灯显示这个url时附带的文字。其他url（http、https）不是悟空url，用网页打开。
 */
public class WuKongUrlParser {

    private static final String WUKONG_URL_PREFIX = "wukong://";

    // 悟空url的 Uri，其他url为 null
    private static Uri parse(String url) {
        if (url == null || !url.regionMatches(true, 0, WUKONG_URL_PREFIX, 0, WUKONG_URL_PREFIX.length())) {
            return null;
        }
        return Uri.parse(url);
    }

    private static boolean isUrlOf(String url, String host, String path) {
        Uri uri = parse(url);
        // Host and path are compared ignoring case. A null host from the Uri makes
        // equalsIgnoreCase return false instead of throwing.
        return uri != null && host.equalsIgnoreCase(uri.getHost()) && path.equalsIgnoreCase(uri.getPath());
    }

    private static String getParameter(String url, String name) {
        Uri uri = parse(url);
        // Returns null both for non-wukong urls and when the parameter is absent.
        return uri == null ? null : uri.getQueryParameter(name);
    }

    public static boolean isWukongUrl(String url) {
        return parse(url) != null;
    }

    public static boolean isHomeUrl(String url) {
        // The path must equal the empty string, so a home url with any path segment does not
        // match.
        return isUrlOf(url, "home", "");
    }

    // 带房间id的房间url
    public static boolean isRoomUrl(String url) {
        return isUrlOf(url, "room", "") && !TextUtils.isEmpty(getRoomId(url));
    }

    public static boolean isPluginPageUrl(String url) {
        // Requires host plugin and exactly the path /page, compared ignoring case.
        return isUrlOf(url, "plugin", "/page");
    }

    public static boolean isPluginActionUrl(String url) {
        return isUrlOf(url, "plugin", "/action");
    }

    public static boolean isWukongPluginUrl(String url) {
        return isPluginPageUrl(url) || isPluginActionUrl(url);
    }

    // 不用插件就能打开（openUrl）的悟空url：首页、房间
    public static boolean isSupportedUrl(String url) {
        return isHomeUrl(url) || isRoomUrl(url);
    }

    // 写法对的悟空url
    public static boolean isValidWuKongUrl(String url) {
        return isSupportedUrl(url) || isWukongPluginUrl(url);
    }

    public static String getRoomId(String url) {
        return getParameter(url, "id");
    }

    // 跑马灯附带的文字（lamp 参数），没有则为 null
    public static String getLampExtra(String url) {
        return getParameter(url, "lamp");
    }

    // 打开首页或房间（isSupportedUrl 的url）
    public static void openUrl(Context context, String url) {
        // Any url that is neither home nor room, including plugin urls, is logged and then
        // ignored.
        Log2.debug("WuKongUrlParser", "openUrl url = ", url);
        if (isHomeUrl(url)) {
            WuKongHelper.show();
        } else if (isRoomUrl(url)) {
            WuKongHelper.showRoom(getRoomId(url));
        }
    }
}
