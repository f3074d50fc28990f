/*
 * Reads the channel meta-data through DensityUtil.getMetaData, so a missing entry yields an empty
 * string.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

public class ChannelUtils {

    // 渠道号：manifest 中的 channel meta-data
    public static String getChannel(Context ctx) {
        return DensityUtil.getMetaData(ctx, "channel");
    }
}
