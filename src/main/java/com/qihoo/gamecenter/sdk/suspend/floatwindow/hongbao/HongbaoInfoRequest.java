package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatIconPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包活动的请求。应答（时间为秒）：
 * {"errno":0,"data":[{"id":"红包id","stime":开始时间,"etime":结束时间,"detail":"领红包的参数串"}]}
 */
public class HongbaoInfoRequest {

    private static final String INFO_URL = "https://api.games.example/10/popup/hongbaoinfo?appid=";

    public interface HongbaoInfoCallback {
        void onResult(HongbaoInfos infos);
    }

    /** 在工作线程请求，回到调用线程回调（失败时为 null） */
    public static void request(final Activity activity, final HongbaoInfoCallback callback) {
        // new Handler() binds to the calling thread's Looper, so request must be called on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // parse returns null when the body is not a JSON object, as after a failed
                // request; the callback then gets null.
                final HongbaoInfos infos = HongbaoInfos.parse(
                        HttpRequester.getInstance(activity).get(INFO_URL + DensityUtil.getAppId(activity)));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(infos);
                    }
                });
            }
        }).start();
    }

    public static class HongbaoItem {
        public String id;
        public long startTime;
        public long endTime;
        public String detail;
    }

    public static class HongbaoInfos {
        /**
         * Stays -1 until parsed, and parse keeps -1 when the answer has no errno.
         */
        public int errno = -1;
        public List<HongbaoItem> items = new ArrayList<HongbaoItem>();

        public static HongbaoInfos parse(String infoString) {
            JSONObject jsonRoot = JsonUtils.parseObject(infoString);
            if (jsonRoot == null) {
                return null;
            }
            HongbaoInfos infos = new HongbaoInfos();
            infos.errno = jsonRoot.optInt("errno", -1);
            JSONArray jsonItems = jsonRoot.optJSONArray("data");
            // A missing data array leaves items empty rather than failing.
            for (int i = 0; jsonItems != null && i < jsonItems.length(); ++i) {
                JSONObject jsonItem = jsonItems.optJSONObject(i);
                HongbaoItem item = new HongbaoItem();
                item.id = jsonItem.optString("id");
                item.startTime = jsonItem.optLong("stime");
                item.endTime = jsonItem.optLong("etime");
                item.detail = jsonItem.optString("detail");
                infos.items.add(item);
            }
            return infos;
        }

        /** 还有没显示过、没结束的红包（没开始的也算，定时器等它开始） */
        public boolean isShowable(Context context) {
            return findItem(context, false) != null;
        }

        /** 现在在时间段内、没显示过的红包，没有时为 null */
        public HongbaoItem getShowableItem(Context context) {
            return findItem(context, true);
        }

        private HongbaoItem findItem(Context context, boolean startedOnly) {
            // The answer's times are in seconds, so the clock is too: 1700000000500 ms gives
            // 1700000000.
            long now = System.currentTimeMillis() / 1000;
            for (HongbaoItem item : items) {
                // endTime is exclusive, so an item whose etime equals now is over. Items are tried
                // in answer order and the first match wins.
                if ((!startedOnly || item.startTime <= now) && now < item.endTime
                        && !FloatIconPrefs.isHongbaoShown(context, item.id)) {
                    return item;
                }
            }
            return null;
        }
    }
}
