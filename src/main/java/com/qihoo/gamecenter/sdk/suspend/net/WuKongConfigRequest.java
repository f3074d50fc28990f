package com.qihoo.gamecenter.sdk.suspend.net;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * 佣兵（悟空）配置：悬浮图标和跑马灯的公告。应答（时间为 yyyy-MM-dd HH:mm:ss）：
 * {"errno":0,"data":{"notice":[{"id":1,"img":"图片url","stime":"..","etime":"..","url":"..","msg":".."}],"lamp":[同上]}}
 */
public class WuKongConfigRequest {

    private static final String CONFIG_URL = "https://api.games.example/10/popup/wukongconfig?appid=";

    /**
     * 在工作线程调用
     * @return 应答内容，失败时为 null
     */
    public static String fetch(Context context) {
        // Returns only after the request ends, which is why it must run on a worker thread. The
        // caller parses the body.
        return HttpRequester.getInstance(context).get(CONFIG_URL + DensityUtil.getAppId(context));
    }
}
