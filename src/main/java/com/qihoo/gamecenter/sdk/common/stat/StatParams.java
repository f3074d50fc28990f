/*
 * Builds the map through StatHelper.buildParams, so the result stays mutable.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import java.util.HashMap;

public class StatParams {

    // 只带一条说明（msg）的统计参数
    public static HashMap<String, String> of(String msg) {
        return StatHelper.buildParams("msg", msg);
    }
}
