/*
 * Drives a floating icon and a scrolling marquee banner from two notices fetched together.
 * requestWuKongInfo stores both notices and starts one 30-second timer per notice on a shared
 * Handler. Each tick checks again whether the notice may still be shown, shows its view if the
 * notice is active now, and then either reschedules itself or stops and hides the view. Clicking
 * the icon or the banner records the notice as clicked, logs stats events and opens the notice
 * URL, either in a WuKong screen or through the web-page plugin. destroy cancels both timers,
 * removes the views and clears the references that the timers and click handlers check.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.login.plugin.protocol.PluginLauncher;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLog;
import com.qihoo.gamecenter.sdk.suspend.control.callback.SuspendListener;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatIconPrefs;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampView;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.WuKongUrlParser;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.gamecenter.sdk.support.utils.WuKongHelper;

import java.util.HashMap;

/**
 * 佣兵icon的管理（周期性判断是否显示图标，点击图标后显示详情）
 * 原理：新建一个view加入到windowmanager里面显示
 */
public class WuKongIconManager {

    /**
     * Cleared by destroy; every timer tick and click handler returns early once it is null.
     */
    private Activity activity = null;
    /**
     * Set together with marqueeInfo by the notice callback; a noticeId of -1 or a non-zero errno
     * marks a notice as unusable.
     */
    private NoticeRequest.NoticeInfo wuKongInfo = null;
    private NoticeRequest.NoticeInfo marqueeInfo = null;
    /**
     * Created on the constructing thread, so all timer ticks and view changes run on that thread's
     * Looper.
     */
    private Handler handler = new Handler();

    /**
     * Non-null while the icon window is on screen; showIcon uses this to avoid adding a second
     * window.
     */
    private WuKongIconView iconView = null;

    private HorseLampView marqueeView = null;

    private SuspendListener floatListener = null;

    public WuKongIconManager(Activity activity, SuspendListener floatListener) {
        this.activity = activity;
        this.floatListener = floatListener;
    }

    /**
     * 请求佣兵信息
     */
    public void requestWuKongInfo() {
        Log2.d("FloatIconWuKongMgr", "requestWuKong");
        NoticeRequest.requestNotices(activity, new NoticeRequest.NoticeCallback() {
            @Override
            public void onResult(NoticeRequest.NoticeInfo wuKongNotice, NoticeRequest.NoticeInfo marqueeNotice) {
                // Both notices arrive in one callback, and each start method validates only its
                // own notice, so one can run while the other is skipped.
                SuspendLog.d("FloatIconWuKongMgr", "-------------1---------------------on wk request.");
                wuKongInfo = wuKongNotice;
                marqueeInfo = marqueeNotice;
                startCheckWuKongInfo();
                SuspendLog.d("FloatIconWuKongMgr", "-------------2---------------------on startCheckWuKongInfo.");
                startCheckWuKongInfoMarquee();
                SuspendLog.d("FloatIconWuKongMgr", "-------------3---------------------on startCheckWuKongInfoMarquee.");
            }
        });
    }

    /**
     * 启动打开的插件
     * @param activity
     * @param webUrl
     * @param from
     */
    public void launchWebPage(Context activity, String webUrl, String from) {
        if(activity == null || TextUtils.isEmpty(webUrl)) {
            return;
        }
        Intent i = new Intent();
        i.putExtra("function_code", 2049);
        i.putExtra("is_in_sdk_call", true);
        boolean isOriLandscape = false;
        // The launched page receives the host's current orientation as a boolean, true only for
        // landscape.
        int oriScr = activity.getResources().getConfiguration().orientation;
        if(oriScr == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            isOriLandscape = true;
        }
		i.putExtra("screen_orientation", isOriLandscape);
		i.putExtra("page_url", webUrl);
		i.putExtra("page_from", from);
        PluginLauncher.launch(activity, i, null);
    }

    /**
     * 打开佣兵信息的详情页面:用webview加载url
     * @param info
     * @param from
     */
    @SuppressLint("DefaultLocale")
    protected void openWuKongInfo(NoticeRequest.NoticeInfo info, String from) {
        if(info == null || activity == null || TextUtils.isEmpty(info.url)) {
            return;
        }
        Log2.d("FloatIconWuKongMgr", "[openWuKongInfo] url=" + info.url);
        // Matching uses a lower-cased copy, but the room id is read from the original URL so its
        // case is kept.
        String value = info.url.toLowerCase();
        Log2.d("FloatIconWuKongMgr", "[openWuKongInfo] value=" + value);

        if (WuKongUrlParser.isWukongUrl(value)) {
            String statVal = "FloatIconWuKongMgr";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("from", statVal);
            // An absent notice is logged as -1, the same value startCheckWuKongInfo treats as an
            // invalid id.
            params.put("lampid", String.valueOf(marqueeInfo == null ? -1 : marqueeInfo.noticeId));
            String url = (TextUtils.isEmpty(info.url) ? "" : info.url);
            params.put("url", url);
            params.put("id", (wuKongInfo == null ? -1 : wuKongInfo.noticeId) + "");

            // Home URLs open the main screen and room URLs open one room; a WuKong URL that is
            // neither opens nothing.
            boolean isShow = WuKongUrlParser.isHomeUrl(value);

            if (isShow) {
                StatHelper.onEvent(activity, "360sdk_wukong_homepage_show", params);
                Log2.d("FloatIconWuKongMgr", "WuKong.show()");
                WuKongHelper.show();
            } else if (WuKongUrlParser.isRoomUrl(value)) {
                StatHelper.onEvent(activity, "360sdk_wukong_homepage_show", params);
                String roomId = WuKongUrlParser.getRoomId(info.url);
                Log2.d("FloatIconWuKongMgr", "WuKong.showRoom roomId=" + roomId);
                WuKongHelper.showRoom(roomId);
            }
        } else {
            Log2.d("FloatIconWuKongMgr", "openWebView url=" + info.url);
            // Any other URL goes to the web-page plugin, with the caller's tag sent as page_from.
            launchWebPage(activity, info.url, from);
        }
    }

    /**
     * 销毁：停止定时器，隐藏图标并释放引用
     */
    public void destroy() {
        Log2.d("FloatIconWuKongMgr", "destroy");

        // Timers are cancelled before hiding so that a pending tick can't show a view again after
        // teardown.
        handler.removeCallbacks(mRunnableTimer);
        handler.removeCallbacks(mRunnableTimerMarquee);

        hideIcon();
        hideIconMarquee();

        // Nulling these makes any tick or click already queued return early.
        activity = null;
        wuKongInfo = null;
        marqueeInfo = null;
        floatListener = null;
    }

    // 启动检测：检查每过一段时间是否需要显示佣兵图标
    protected void startCheckWuKongInfo() {
        // 佣兵信息有效性检查
        if(activity == null || wuKongInfo == null || wuKongInfo.noticeId == -1 || wuKongInfo.errno != 0) {
            // 不需要显示佣兵icon
            Log2.d("FloatIconWuKongMgr", "[startCheckWuKongInfo] mWuKongInfo invalid");
            return;
        }

        // Only notices that pass both checks get a timer; a rejected notice is not polled again
        // until requestWuKongInfo runs again.
        Log2.d("FloatIconWuKongMgr", "[startCheckWuKongInfo] enter");
        //显示条件检查
        if (!wuKongInfo.isShowable(activity)) {
            // 不需要显示佣兵icon
            Log2.d("FloatIconWuKongMgr", "[startCheckWuKongInfo] invalid info");
            return;
        }

        Log2.d("FloatIconWuKongMgr", "[startCheckWuKongInfo] start timer");

        //下载图标到本地缓存
        ImageCache.downloadImage(activity, wuKongInfo.imageUrl);

        // The first tick is 30000 ms away, and the image download runs in the background
        // meanwhile; if it hasn't finished by the time showIcon runs, the view uses its default
        // image.
        handler.postDelayed(mRunnableTimer, 30000);
    }

    // 启动检测：检查每过一段时间是否需要显示跑马灯图标
    protected void startCheckWuKongInfoMarquee() {
        // 跑马灯信息有效性检查
        if(activity == null || marqueeInfo == null || marqueeInfo.noticeId == -1 || marqueeInfo.errno != 0) {
            // 不需要显示跑马灯
            Log2.d("FloatIconWuKongMgr", "[startCheckWuKongInfoMarquee] mWuKongInfoMarquee invalid");
            return;
        }

        Log2.d("FloatIconWuKongMgr", "[startCheckWuKongInfoMarquee] enter");
        //显示条件检查
        if (!marqueeInfo.isShowable(activity)) {
            // 不需要显示跑马灯
            Log2.d("FloatIconWuKongMgr", "[startCheckWuKongInfoMarquee] invalid info");
            return;
        }

        Log2.d("FloatIconWuKongMgr", "[startCheckWuKongInfoMarquee] start timer");

        // The marquee has no prefetch step; its image URL is handed straight to the banner view.
        handler.postDelayed(mRunnableTimerMarquee, 30000);
    }

    /**
     * 显示图标
     */
    protected void showIcon() {
        // Repeat ticks while the icon is up do nothing here, so the stats and onIconShow fire once
        // per display.
        if (iconView == null) {
            Log2.d("FloatIconWuKongMgr", "showIcon");

            if (activity != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("from", "wukong_icon");
                String url = (wuKongInfo != null && !TextUtils.isEmpty(wuKongInfo.url)) ?
                        wuKongInfo.url : "";
                params.put("url", url);
                params.put("id", wuKongInfo.noticeId + "");
                StatHelper.onEvent(activity, "360sdk_wukong_floatting_show_wukong", params);
                StatHelper.onEvent(activity, "360sdk_support_floaticon_show_total", params);
            }
            if (floatListener != null) {
                floatListener.onIconShow();
            }

            // An empty path, returned while the download hasn't landed yet, makes the view use its
            // default image.
            String existFilePath = ImageCache.findCachedImage(activity, wuKongInfo.imageUrl);
            iconView = new WuKongIconView(activity, floatListener, existFilePath, mClickListener);
            iconView.show();

            if (floatListener != null) {
                floatListener.setIconShowing(true);
            }
        }
    }

    /**
     * Poll loop that reschedules itself every 30 s while the notice is showable. isActiveNow
     * decides whether this tick shows the icon, so a notice that is showable but inactive keeps
     * waiting. Once the notice is no longer showable, the loop tells the listener, hides the icon
     * and does not reschedule.
     */
    protected Runnable mRunnableTimer = new Runnable() {
        @Override
        public void run() {
            if (activity == null || wuKongInfo == null) {
                Log2.d("FloatIconWuKongMgr", "[mRunnableTimer] activity==null");
                return;
            }

            if (wuKongInfo.isShowable(activity)) {
                if (wuKongInfo.isActiveNow(activity)) {
                    showIcon();
                }

                // 启动新一轮定时器
                Log2.d("FloatIconWuKongMgr", "[mRunnableTimer] start timer");
                handler.postDelayed(mRunnableTimer, 30000);
            } else {
                // 停止定时器
                Log2.d("FloatIconWuKongMgr", "[mRunnableTimer] stop timer");
                if (floatListener != null) {
                    floatListener.onIconClose();
                    floatListener.setIconShowing(false);
                }
                //悬浮icon
                hideIcon();
            }
        }
    };

    /**
     * The same loop for the banner, except that stopping makes no listener calls.
     */
    protected Runnable mRunnableTimerMarquee = new Runnable() {
        @Override
        public void run() {
            if (activity == null || marqueeInfo == null) {
                Log2.d("FloatIconWuKongMgr", "[mRunnableTimerMarquee] activity==null");
                return;
            }

            if (marqueeInfo.isShowable(activity)) {
                if (marqueeInfo.isActiveNow(activity)) {
                    showIconMarquee();
                }

                // 启动新一轮定时器
                Log2.d("FloatIconWuKongMgr", "[mRunnableTimerMarquee] start timer");
                handler.postDelayed(mRunnableTimerMarquee, 30000);
            } else {
                // 停止定时器
                Log2.d("FloatIconWuKongMgr", "[mRunnableTimerMarquee] stop timer");
                //悬浮icon
                hideIconMarquee();
            }
        }
    };

    /**
     * 隐藏图标
     */
    protected void hideIcon() {
        // setIconShowing(false) is sent even when no view exists, so the listener's flag is reset
        // on every call, including the one from destroy.
        if (iconView != null) {
            Log2.d("FloatIconWuKongMgr", "hideIcon");

            iconView.hide();
            iconView = null;
        }

        if (floatListener != null) {
            floatListener.setIconShowing(false);
        }
    }

    /**
     * 显示跑马灯图标
     */
    protected void showIconMarquee() {
        // The stats map is final so that both click callbacks below can log with it.
        if (activity != null) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("url", marqueeInfo.url);
            params.put("lampid", String.valueOf(marqueeInfo.noticeId));
            params.put("type", "float");
            params.put("id", (wuKongInfo == null ? -1 : wuKongInfo.noticeId) + "");

            // Guarded like showIcon, so each tick while the banner is up doesn't add another one.
            if (marqueeView == null) {
                Log2.d("FloatIconWuKongMgr", "showIconMarquee");
                marqueeView = new HorseLampView(activity);
                HorseLampView.HorseLampListener listener = new HorseLampView.HorseLampListener() {
                    @Override
                    public void onUrlClick() {
                        if (activity == null || marqueeInfo == null || handler == null) {
                            return;
                        }

                        StatHelper.onEvent(activity, "360sdk_horselamp_url_click", params);

                        FloatIconPrefs.setNoticeClicked(activity, marqueeInfo.noticeId, true);

                        openWuKongInfo(marqueeInfo, "showIconMarquee");

                        // Both click paths stop the marquee poll loop and drop the view reference;
                        // the clicked flag for this notice is stored through FloatIconPrefs.
                        handler.removeCallbacks(mRunnableTimerMarquee);
                        marqueeView = null;
                    }

                    @Override
                    public void onCloseClick() {
                        if (activity == null || marqueeInfo == null || handler == null) {
                            return;
                        }

                        FloatIconPrefs.setNoticeClicked(activity, marqueeInfo.noticeId, true);

                        handler.removeCallbacks(mRunnableTimerMarquee);
                        marqueeView = null;

                        //统计点击关闭
                        StatHelper.onEvent(activity, "360sdk_horselamp_close_click", params);
                    }
                };
                marqueeView.setListener(listener);
                marqueeView.show(activity, "wukongicon", marqueeInfo.imageUrl, marqueeInfo.message, WuKongUrlParser.getLampExtra(marqueeInfo.url));

                StatHelper.onEvent(activity, "360sdk_horselamp_show", params);
            }
        }
    }

    /**
     * 隐藏跑马灯图标
     */
    protected void hideIconMarquee() {
        if (marqueeView != null) {
            Log2.d("FloatIconWuKongMgr", "hideIconMarquee");

            marqueeView.dismiss();
            marqueeView = null;
        }
    }

    /**
     * Icon tap: logs stats, records the click, opens the URL, then closes the icon and cancels its
     * timer.
     */
    protected View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity == null || wuKongInfo == null) {
                return;
            }

            //统计图标点击
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("from", "wukong_icon");
            String url = (! TextUtils.isEmpty(wuKongInfo.url)) ? wuKongInfo.url : "";
            params.put("url", url);
            params.put("id", wuKongInfo.noticeId + "");
            StatHelper.onEvent(activity, "360sdk_wukong_floatting_click_wukong", params);
            StatHelper.onEvent(activity, "360sdk_support_floaticon_click_total", params);

            FloatIconPrefs.setNoticeClicked(activity, wuKongInfo.noticeId, true);

            openWuKongInfo(wuKongInfo, "wukong_icon");
            if (floatListener != null) {
                floatListener.onIconClose();
            }
            hideIcon();

            // Removing the pending tick ends the poll loop, whatever the next isShowable check
            // would have returned.
            handler.removeCallbacks(mRunnableTimer);
        }
    };
}
