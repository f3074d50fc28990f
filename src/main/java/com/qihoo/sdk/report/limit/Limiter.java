package com.qihoo.sdk.report.limit;

import com.qihoo.sdk.report.support.LogUtil;

/**
 * 上报项限制: 限制值的第 n 位为 1 时允许上报第 n 项
 */
public class Limiter {

    private final long limit;

    public Limiter(long limit) {
        this.limit = limit;
    }

    public boolean isAllowed(int bit) {
        return LogUtil.isLevelEnabled(limit, bit);
    }
}
