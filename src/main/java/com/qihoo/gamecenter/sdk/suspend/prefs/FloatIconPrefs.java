/*
 * Each value is one PrefUtils entry. Per-item records build their key by appending the id to a
 * fixed prefix, so each red-envelope id and each notice id gets its own flag.
 */
package com.qihoo.gamecenter.sdk.suspend.prefs;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

/**
 * 浮窗的本地记录：红包开关、显示过的红包、点过的佣兵公告、佣兵图标的位置
 */
public class FloatIconPrefs {

    /** 红包开关，默认打开 */
    public static boolean isHongbaoEnabled(Context context) {
        // A missing key reads as true, so red envelopes stay on until something stores false under
        // this key.
        return PrefUtils.getBoolean(context, "float_hongbao_enabled", true);
    }

    public static boolean isHongbaoShown(Context context, String id) {
        // For example, id "a1" uses the key float_hongbao_shown_a1. Ids that were never stored
        // read as false.
        return PrefUtils.getBoolean(context, "float_hongbao_shown_" + id, false);
    }

    public static void setHongbaoShown(Context context, String id, boolean shown) {
        PrefUtils.putBoolean(context, "float_hongbao_shown_" + id, shown);
    }

    public static boolean isNoticeClicked(Context context, int noticeId) {
        // The int id becomes text in the key, for example 7 gives float_notice_clicked_7. Unknown
        // ids read as false.
        return PrefUtils.getBoolean(context, "float_notice_clicked_" + noticeId, false);
    }

    public static void setNoticeClicked(Context context, int noticeId, boolean clicked) {
        PrefUtils.putBoolean(context, "float_notice_clicked_" + noticeId, clicked);
    }

    public static int getLastX(Context context) {
        // No default is passed, so an unsaved position reads as whatever PrefUtils.getInt returns
        // for a missing key.
        return PrefUtils.getInt(context, "float_icon_last_x");
    }

    public static int getLastY(Context context) {
        return PrefUtils.getInt(context, "float_icon_last_y");
    }

    /**
     * X and Y are stored under separate keys, so save both to keep a position consistent.
     */
    public static void saveLastX(Context context, int x) {
        PrefUtils.putInt(context, "float_icon_last_x", x);
    }

    public static void saveLastY(Context context, int y) {
        PrefUtils.putInt(context, "float_icon_last_y", y);
    }
}
