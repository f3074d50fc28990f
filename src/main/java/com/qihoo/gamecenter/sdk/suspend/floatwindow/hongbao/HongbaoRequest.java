/*
 * Fetches red-packet (hongbao) data from a game-center endpoint and turns the reply into a
 * HongbaoInfo. requestHongbao runs fetchHongbao on a new thread, passes the decrypted JSON text to
 * HongbaoInfo.parse, then posts the result back through a Handler to the caller's thread.
 * fetchHongbao creates a fresh key for each call, sends the request with it and decrypts the reply
 * with that same key.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpRequester;
import com.qihoo.gamecenter.sdk.login.plugin.protocol.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.protocol.PluginLauncher;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 红包请求
 *
 *
 */
public class HongbaoRequest {
    /**
     * Runs on the thread that called requestHongbao; the value is null when the request failed,
     * the reply was empty or it could not be parsed.
     */
    public static interface HongbaoCallback {
        void onResult(HongbaoInfo hongbaoInfo);
    }

    /**
     * Returns false only for a null context; true means the work was started, not that it
     * succeeded. The Handler is created here so it binds to the calling thread, which must have a
     * Looper.
     */
    public static boolean requestHongbao(final Context context, final String hongbaoParamStr, final HongbaoCallback callback) {
        if (context == null) {
            return false;
        }
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A null reply from fetchHongbao makes parse return null, so the callback still
                // fires.
                final HongbaoInfo hongbaoInfo = HongbaoInfo.parse(fetchHongbao(context, hongbaoParamStr));

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(hongbaoInfo);
                        }
                    }
                });
            }
        }).start();

        return true;
    }

    /**
     * Returns null for a null context, an empty parameter string or a null HTTP reply; otherwise
     * it returns the decrypted reply text.
     */
    public static String fetchHongbao(Context context, String hongbaoParamStr) {
        if (context == null || TextUtils.isEmpty(hongbaoParamStr)) {
            return null;
        }

        List<PluginLauncher.NameValue> urlParamValueList = new ArrayList<PluginLauncher.NameValue>();

        String appId = DensityUtil.getAppId(context);
        String nonce = PluginLauncher.createNonce();
        urlParamValueList.add(new PluginLauncher.NameValue("appid", appId));
        urlParamValueList.add(new PluginLauncher.NameValue("nonce", nonce));

        // Body values are the current access token, the SDK version and the caller's parameter
        // string, passed on unchanged.
        List<PluginLauncher.NameValue> dataValueList = new ArrayList<PluginLauncher.NameValue>();
        String accessToken = AccountInfo.getAccessToken();
        dataValueList.add(new PluginLauncher.NameValue("access_token", accessToken));
        String sdkVer = PluginLauncher.getSdkVersion();
        dataValueList.add(new PluginLauncher.NameValue("sdkver", sdkVer));
        dataValueList.add(new PluginLauncher.NameValue("paramstr", hongbaoParamStr));
        Log2.debug("FetchHongbaoRequest", "fetchHongbao paramstr = ", hongbaoParamStr);

        // The same key is given to the request and to decrypt, so both must use this one value per
        // call.
        String key = PluginLauncher.createKey();
        String url = PluginLauncher.buildUrl("https://api.games.example/10/popup/fetchhongbao?", urlParamValueList,
                dataValueList, dataValueList, key);

        Log2.debug("FetchHongbaoRequest", "fetchHongbao url = ", url);
        String ret = HttpRequester.request(context, url, key);
        if (ret == null) {
            return null;
        }
        ret = PluginLauncher.decrypt(ret, key);
        Log2.debug("FetchHongbaoRequest", "fetchHongbao ret = ", ret);

        return ret;
    }

    public static class HongbaoInfo {
        public int errno = -1;
        public int type;
        public String customName;
        public String value;

        /**
         * Returns null for empty input or any JSON failure, and an instance carrying only errno
         * when errno is not 0; for example, {"errno":5} gives errno 5 and a null value. A missing
         * or non-object "data" makes getJSONObject throw, so parse returns null.
         */
        public static HongbaoInfo parse(String hongbaoInfoString) {
            if (TextUtils.isEmpty(hongbaoInfoString)) {
                return null;
            }
            HongbaoInfo ret = null;
            try {
                JSONObject jsonRoot = new JSONObject(hongbaoInfoString);
                HongbaoInfo info = new HongbaoInfo();
                info.errno = jsonRoot.optInt("errno", -1);
                if (info.errno != 0) {
                    return info;
                }

                JSONObject jsonData = jsonRoot.getJSONObject("data");
                if (jsonData == null) {
                    return info;
                }
                // Missing fields fall back to type -1 and empty strings.
                info.type = jsonData.optInt("type", -1);
                info.customName = jsonData.optString("custom_name", "");
                info.value = jsonData.optString("value", "");

                ret = info;
            } catch (Throwable e) {
                Log2.error("FetchHongbaoRequest", "parse error", e.getLocalizedMessage());
            }

            return ret;
        }
    }

}
