/*
 * Shows an activity popup as a floating window when server data says one exists, capped by a
 * per-day count stored in SharedPreferences under the current qid and app key. showPlanning parses
 * the data, saves display_perday and calls showPlanningView, which checks plugin readiness, the
 * daily cap and foreground state before adding the view. With no activity, it posts message 100,
 * which fetches system messages. showPlanningViewIgnoreDisplayCount skips the cap. While the popup
 * exists, a broadcast receiver hides or reveals it as the app moves between background and
 * foreground.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ReleaseNotifier;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BbsWebLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBarManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.WuKongUrlParser;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.stat.QHStatDo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class PlanningManager {

    private Context context;

    private static PlanningManager instance = null;

    private WindowManager windowManager;

    private PlanningView planningView;

    private WindowManager.LayoutParams layoutParams;

    private PlanningHandler handler;

    /**
     * Set by showPlanning and compared against the stored qid in isHuodongDisplay, where a
     * different qid restarts the daily count.
     */
    private String qid = "";

    /**
     * True between addView and removeView, and cleared only in hidePlanningView. This prevents
     * adding the view twice.
     */
    private boolean viewShowing = false;

    private int activityId = 0;

    private BroadcastReceiver receiver;

    /**
     * Read from isLandscape, which defaults to false, and passed to the web page as
     * screen_orientation.
     */
    private boolean landscape;

    /**
     * Non-null while registered with ReleaseNotifier. onRelease nulls it so the next
     * registerReceivers adds a fresh listener.
     */
    private ReleaseNotifier.OnReleaseListener hideListener;

    /**
     * The last activity URL. onInfoClick routes on it, and showPlanningView uses it for the WuKong
     * show stat.
     */
    private String url;

    /**
     * An inner class, so handleMessage reads the outer context field directly. The weak reference
     * only decides whether a message is handled at all.
     */
    private class PlanningHandler extends Handler {
        private WeakReference<PlanningManager> managerRef;

        public PlanningHandler(PlanningManager manager) {
            this.managerRef = new WeakReference<PlanningManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            PlanningManager manager = managerRef.get();

            if (manager != null) {
                switch (msg.what) {
                    // Posted 100 ms after the OK click, or when the data carries no activity.
                    case 100:
                        SystemMessageManager.getInstance(context).fetchMessage();

                        break;
                    default:
                        break;
                }
            }
        }
    }

    private PlanningManager(Context context) {
        this.context = context;

        handler = new PlanningHandler(this);

        initView();
    }

    public static PlanningManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlanningManager(context);
        }

        return instance;
    }

    private void initView() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();

        // Uses a phone-type window, while NoticeManager uses a system-alert window.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.TRANSPARENT;

        planningView = new PlanningView(context);

        // OK click: hide the popup first, record stats, fetch system messages 100 ms later through
        // the handler, then refresh the competition bar.
        planningView.setOnPlanningClickListener(new PlanningView.OnPlanningClickListener() {
            @Override
            public void onOkClick() {
                hidePlanningView();

                QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
                StatHelper.onEvent(context, "360sdk_huodong_ok_btn_style2");

                handler.sendEmptyMessageDelayed(100, 100L);

                CompetitionBarManager.getInstance().checkUpdate();
            }

            @Override
            public void onInfoClick() {
                // The URL goes to one of three routes, tried in order: a supported WuKong URL
                // opens directly; otherwise the game union plugin if it accepts the URL; otherwise
                // the BBS web page, which checks competition updates when closed. In every route
                // the popup is hidden afterwards.
                if(WuKongUrlParser.isSupportedUrl(url)) {
                    WuKongUrlParser.openUrl(context, url);
                    if(WuKongUrlParser.isWukongUrl(url)){
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("url", (!TextUtils.isEmpty(url) ? url : ""));
                        StatHelper.onEvent(context, "360sdk_wukong_clicked_in_bulletin", params);
                    }
                }else if (GameUnionPluginHelper.openUrl(context, url)) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", url);
                    params.put("from", "PlanningManager");
                    StatHelper.onEvent(context, "360sdk_support_gameunion_plugin_call", params);

                    CompetitionBarManager.getInstance().checkUpdate();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("screen_orientation", landscape);
                    BbsWebLauncher.open(context, intent, url, "huodong", new IDispatcherCallback() {
                        @Override
                        public void onFinished(String callbackData) {
                            Log2.debug("PlanningManager", "huodong webview close data: ", callbackData);

                            //活动页面关闭后，检查更新
                            CompetitionBarManager.getInstance().checkUpdate();
                        }
                    });
                }

                hidePlanningView();

                QHStatDo.event("360sdk_huodong_info_btn_style2", null);
                StatHelper.onEvent(context, "360sdk_huodong_info_btn_style2");
            }
        });
    }

    /**
     * The file and the key share the name "huodong_dispay_perday". The running count lives in the
     * same file under "huodong_dispay_count".
     */
    private void saveDisplayPerDay(int display_perday) {
        context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE).
                edit().putInt("huodong_dispay_perday", display_perday).commit();
    }

    /**
     * Removes the view only if it is attached, but always unregisters the broadcast receiver.
     * hideListener stays registered with ReleaseNotifier.
     */
    private void hidePlanningView() {
        Log2.debug("PlanningManager", " --> hidePlanningView()");

        if(planningView != null){
            if(planningView.getParent() != null){
                windowManager.removeView(planningView);
                viewShowing = false;
            }
        }

        unregisterReceivers();
    }

    private void saveDisplayCount(int box_count) {
        context.getSharedPreferences("huodong_dispay_perday",
                Context.MODE_PRIVATE).edit().putInt("huodong_dispay_count",
                box_count).commit();
    }

    /**
     * Receivers are registered before any check, so they stay in place even when this method
     * returns without showing anything.
     */
    private void showPlanningView(String planningUrl, String title, String content, int activityId) {
        /**
         * 注册广播活动弹出后，用户返回应用/返回桌面不显示
         */
        registerReceivers();

        if(WuKongUrlParser.isWukongUrl(planningUrl) || WuKongUrlParser.isWukongPluginUrl(planningUrl)) { //判断是否是悟空的url
            if(!ApkPluggingManager.getInstance().getWukongPluginIsLoadOk()){
                Log2.debug("PlanningManager", "showPlanningView wukong plugin is not ok!!!! ");
                return;
            }
        }

        // isHuodongDisplay writes to preferences (a new record or count + 1), so a call that
        // returns true counts as a display even if the title is empty or the app is not on top.
        if(isHuodongDisplay()){
            if ((!TextUtils.isEmpty(title)) && (!TextUtils.isEmpty(content))) {
                if (DensityUtil.isAppOnTop(context)) {
                    planningView.setPlanning(title, content, planningUrl, activityId);

                    // 赛事顶部栏显示接口
                    CompetitionBarManager.getInstance().showTopBar();

                    // Checks the url field, which showPlanning sets to the same value as
                    // planningUrl.
                    if(WuKongUrlParser.isWukongUrl(url)){
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("url", (!TextUtils.isEmpty(url) ? url : ""));
                        StatHelper.onEvent(context, "360sdk_wukong_show_in_bulletin", params);
                    }

                    // 根据活动view是否已加入windowManager进行区分处理
                    if(!viewShowing){
                        windowManager.addView(planningView, layoutParams);
                        viewShowing = true;
                    }
                }
            }
        }
    }
    /**
     * Starts a new display window: the current qid, the app key and the start time, each written
     * with its own commit.
     */
    private void saveDisplayRecord() {
        SharedPreferences sp = context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
        sp.edit().putString("huodong_display_qid", qid).commit();
        sp.edit().putString("huodong_display_appkey", DensityUtil.getAppKey(context)).commit();
        sp.edit().putLong("huodong_display_time", System.currentTimeMillis()).commit();
    }

    private int getDisplayPerDay() {
        return context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE).
                getInt("huodong_dispay_perday", 0);
    }

    private int getDisplayCount() {
        return context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE).
                getInt("huodong_dispay_count", 0);
    }

    /**
     * Decides whether to show, updating the stored count as it goes. With no stored record, or
     * with a different qid or app key, it starts a record, sets the count to 1 and returns true.
     * For example, with display_perday 3, the first three calls within 24 hours return true with
     * counts 1, 2 and 3. The fourth returns false, since 3 < 3 fails, until 86400 seconds after
     * the record start, when the record restarts at 1. With display_perday 0, one show per window
     * still passes.
     */
    private boolean isHuodongDisplay() {
        Log2.debug("PlanningManager", "isHuodongDisplay");
        SharedPreferences sp = context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
        String sp_qid = sp.getString("huodong_display_qid", "");
        String sp_appkey = sp.getString("huodong_display_appkey", "");
        Long sp_time = sp.getLong("huodong_display_time", 0);
        int sp_count = sp.getInt("huodong_dispay_count", 0);
        int perday_count = getDisplayPerDay();

        Log2.debug("PlanningManager", "sp_qid+sp_appkey = " + sp_qid + " " + sp_appkey);
        Log2.debug("PlanningManager", "sp_count = " + sp_count);

        Long currentTime = System.currentTimeMillis();

        if (TextUtils.isEmpty(sp_qid) || TextUtils.isEmpty(sp_appkey)) {
            saveDisplayRecord();
            saveDisplayCount(1);
            return true;
        } else {
            // Whole seconds since the record started. 3600 * 24 is one day.
            Long farTime = (currentTime - sp_time) / 1000;
            Log2.debug("PlanningManager", "farTime = " + farTime);
            if (sp_qid.equals(qid) && sp_appkey.equals(DensityUtil.getAppKey(context))
                    && farTime < 3600 * 24 && sp_count<perday_count) {
                saveDisplayCount(getDisplayCount() + 1);
                return true;
            } else if (sp_qid.equals(qid) && sp_appkey.equals(DensityUtil.getAppKey(context))) {
                if (farTime >= 3600 * 24) {
                    saveDisplayRecord();
                    saveDisplayCount(1);
                    return true;
                } else {
                    return false;
                }
            } else {
                saveDisplayRecord();
                saveDisplayCount(1);
                return true;
            }
        }
    }

    /**
     * 注册广播、回调接口
     */
    private void registerReceivers() {
        // The receiver is built and registered once. Repeated calls reuse it until
        // unregisterReceivers clears the field.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log2.debug("PlanningManager", "registerIntentReceivers = " + intent.getAction());
                    if (null != planningView) {
                        // Only toggles visibility. The view stays attached to the window manager
                        // and viewShowing is unchanged.
                        if ("action_app_on_top".equals(intent.getAction())) {
                            if (planningView.getVisibility() == View.GONE) {
                                planningView.setVisibility(View.VISIBLE);
                            }
                        } else if ("action_app_on_background".equals(intent.getAction())) {
                            if (planningView.getVisibility() == View.VISIBLE) {
                                planningView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("action_app_on_top");
            filter.addAction("action_app_on_background");
            context.registerReceiver(receiver, filter);
        }

        // The listener is added once. On release it unregisters the receiver but does not remove
        // the view.
        if (null == hideListener) {
            hideListener = new ReleaseNotifier.OnReleaseListener() {
                @Override
                public void onRelease() {
                    hideListener = null;
                    unregisterReceivers();
                }
            };

            ReleaseNotifier.getInstance().addListener(hideListener);
        }
    }

    /**
     * 注销广播、回调接口
     */
    private void unregisterReceivers() {
        // Failures from unregisterReceiver are logged. The field is cleared only after a
        // successful unregister.
        try {
            if (null != receiver) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            Log2.error("PlanningManager", e.toString());
        }
    }


    /**
     * Stores the URL, then returns early if a WuKong URL's plugin is not loaded. Unlike
     * showPlanningView, it skips the daily cap and adds the view whenever it is not already
     * showing. The text and top bar update only when both strings are non-empty and the app is on
     * top.
     */
    public void showPlanningViewIgnoreDisplayCount(String url, String title, String content, int activityId) {
        this.url = url;
        Log2.debug("PlanningManager",
                "showPlanningViewIgnoreDisplayCount, url: ", url,
                " title: ", title,
                " content: ", content);

        if(WuKongUrlParser.isWukongUrl(url) || WuKongUrlParser.isWukongPluginUrl(url)) { //判断是否是悟空的url
            if(!ApkPluggingManager.getInstance().getWukongPluginIsLoadOk()){
                Log2.debug("PlanningManager", "showPlanningViewIgnoreDisplayCount wukong plugin is not ok!!!! ");
                return;
            }
        }

        /**
         * 注册广播活动弹出后，用户返回应用/返回桌面不显示
         */
        registerReceivers();

        if ((!TextUtils.isEmpty(title)) && (!TextUtils.isEmpty(content))) {
            if (DensityUtil.isAppOnTop(context)) {
                planningView.setPlanning(title, content, url, activityId);

                // 赛事顶部栏显示接口
                CompetitionBarManager.getInstance().showTopBar();
            }
        }

        // 根据活动view是否已加入windowManager进行区分处理
        if(!viewShowing){
            windowManager.addView(planningView, layoutParams);
            viewShowing = true;
        }
    }

    /**
     * Entry point. With null exData nothing happens and no message is posted. When data is missing
     * or has_hd is false, message 100 is posted after 100 ms.
     */
    public void showPlanning(String qid, JSONObject exData) {
        Log2.debug("PlanningManager", "showPlanning entry data = ", exData, " qid = ", qid);

        this.qid = qid;

        Boolean visible = true;

        if (exData != null) {
            landscape = exData.optBoolean("isLandscape");

            JSONObject data = exData.optJSONObject("data");
            if (data != null) {
                Boolean has_hd = Boolean.valueOf(data.optBoolean("has_hd"));
                if (has_hd == true) {
                    JSONObject hd = data.optJSONObject("hd");

                    String title = hd.optString("title");
                    String content = hd.optString("description");
                    url = hd.optString("direct_url");
                    // Defaults to 0 when absent. It is saved before showPlanningView so that
                    // isHuodongDisplay reads the new limit.
                    int display_perday = hd.optInt("display_perday");
                    // Defaults to 0 when the key is missing.
                    activityId = hd.optInt("activityid", 0); // activityid

                    saveDisplayPerDay(display_perday);
                    showPlanningView(url, title, content, activityId);
                } else {
                    handler.sendEmptyMessageDelayed(100, 100L);
                }
            } else {
                handler.sendEmptyMessageDelayed(100, 100L);
            }
        }
    }
}
