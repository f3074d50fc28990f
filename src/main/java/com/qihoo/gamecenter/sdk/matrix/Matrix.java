/*
 * Static entry point of the SDK, with its state in static fields shared by all callers. init must
 * run first: it stores the application context, loads stat config, starts the floating icon,
 * fetches notices and starts a silent update check. invokeActivity opens ContainerActivity and
 * keeps one callback, which onActivityFinished takes and clears when that activity finishes.
 * destroy stops the icon and fires the release listeners.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ReleaseNotifier;
import com.qihoo.gamecenter.sdk.suspend.floaticon.FloatIconController;
import com.qihoo.gamecenter.sdk.support.notice.NoticeManager;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.support.GlobalConfig;
import com.qihoo.updatesdk.lib.silent.SilentUpdateManager;
import com.qihoo.utils.AppContext;

import java.util.HashMap;

/**
 * 360 游戏 SDK 的入口
 */
public class Matrix {

    private static FloatIconController floatIconController = null;

    /**
     * Only one pending callback is held: a second invokeActivity before the first screen finishes
     * replaces it, and the next finish goes to the newer one.
     */
    private static IDispatcherCallback dispatcherCallback = null;

    /**
     * 初始化：统计配置、悬浮图标、公告、静默更新检查
     */
    public static void init(Activity activity) {
        AppContext.setContext(activity.getApplicationContext());

        GlobalConfig.init(activity);
        GlobalConfig.loadConfig(activity);

        floatIconController = new FloatIconController(activity);
        floatIconController.start();

        NoticeManager.getInstance(activity).fetchNotice(null);

        SilentUpdateManager.getInstance().startSilentUpdate(activity, activity.getPackageName(), 0);
    }

    public static void destroy(Activity activity) {
        if (floatIconController != null) {
            floatIconController.destroy();
            // Cleared, so a repeated destroy skips the controller.
            floatIconController = null;
        }
        ReleaseNotifier.getInstance().notifyRelease();
    }

    /**
     * 打开 SDK 界面（ContainerActivity），界面关闭时回调 callback
     */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        dispatcherCallback = callback;

        Intent container = new Intent(context, ContainerActivity.class);
        // Copies all extras from the caller's intent, such as function_code and page_url, which
        // ContainerActivity reads.
        container.putExtras(intent);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            container.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(container);
    }

    // ContainerActivity 关闭时把结果交给 invokeActivity 的回调
    public static void onActivityFinished(String data) {
        IDispatcherCallback callback = dispatcherCallback;
        // Cleared before the call, so each callback fires at most once, even if finish runs again.
        dispatcherCallback = null;
        if (callback != null) {
            callback.onFinished(data);
        }
    }

    /**
     * 游戏角色数据统计
     */
    public static void statEvent(String type, String userId, String userName, String level, String zoneId,
                                 String zoneName, String balance, String vip, String partyName, String extra) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("username", userName);
        params.put("level", level);
        params.put("zoneid", zoneId);
        params.put("zonename", zoneName);
        params.put("balance", balance);
        params.put("vip", vip);
        params.put("partyname", partyName);
        params.put("extra", extra);
        // Uses the context stored by init; null arguments are kept as null values in the map.
        QHStatAgent.onEvent(AppContext.getContext(), type, params);
    }
}
