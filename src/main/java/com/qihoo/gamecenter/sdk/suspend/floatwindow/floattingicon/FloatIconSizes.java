/*
 * Both sizes come from the same 48dp conversion, so the float window and the icon are always the
 * same size. Changing getIconSize changes both of them.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * 悬浮图标的尺寸（px）
 */
public class FloatIconSizes {

    /** 悬浮窗的宽度：悬浮窗只包着图标，和图标一样大 */
    public static int getFloatSize(Context context) {
        return getIconSize(context);
    }

    /** 图标的边长：48dp */
    public static int getIconSize(Context context) {
        return DensityUtil.dpToPx(context, 48f);
    }
}
