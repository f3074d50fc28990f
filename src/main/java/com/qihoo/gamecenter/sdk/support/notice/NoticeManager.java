/*
 * Fetches a notice from the server and, when the reply has a non-empty title and content and the
 * app is in the foreground, shows it as a floating system-alert window. One shared instance builds
 * the window manager, a single NoticeView and its layout params once, in the constructor. Adding
 * the view starts a handler loop that runs scheduleCheck every second. The loop re-posts itself
 * while the app stays on top and otherwise calls hideNotice. The close button and loss of
 * foreground both end in hideNotice, which detaches the view and cancels queued checks.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.request.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.notice.request.NoticeTask;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NoticeManager {

    private Context context;

    /**
     * Set on the first getInstance call. Later calls return it and ignore their Context argument.
     */
    private static NoticeManager instance = null;

    private WindowManager windowManager;

    private NoticeView noticeView;

    private WindowManager.LayoutParams layoutParams;

    private Handler handler;

    /**
     * What code for the foreground check, posted by showNotice and scheduleCheck and handled by
     * NoticeHandler.
     */
    private static final int CHECK_SCALE_MESSAGE = 100;

    /**
     * Milliseconds between foreground checks, so the check runs about once a second.
     */
    private static final long CHECK_SCALE_MESSAGE_DELAY = 1000L;

    private NoticeManager(Context context) {
        this.context = context;

        // Created before initView because the close listener set there calls hideNotice, which
        // uses the handler. The no-argument Handler binds to the calling thread's Looper, so the
        // constructor needs a thread that has one.
        handler = new NoticeHandler(this);

        initView();
    }

    public static NoticeManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeManager(context);
        }

        return instance;
    }

    /**
     * Each tick either queues the next tick or hides the notice. The loop therefore lasts exactly
     * as long as the app stays on top, and hideNotice also clears any leftover queued tick.
     */
    private void scheduleCheck(){
        if(DensityUtil.isAppOnTop(context)){
            handler.sendEmptyMessageDelayed(CHECK_SCALE_MESSAGE, CHECK_SCALE_MESSAGE_DELAY);//1秒后再检查
        }else{
            hideNotice();
        }
    }

    /**
     * 显示公告窗口
     *
     * @param title   公告内容标题，为空则不显示
     * @param content 公告样式内容，为空则不显示
     */
    private void showNotice(String title, String content) {
        // If either string is empty, nothing is shown and no check loop starts.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            if (DensityUtil.isAppOnTop(context)) {
                // The text is replaced even when the view is already on screen.
                noticeView.setNotice(title, content);

                // A null parent means the view is not attached. Only the first add queues a check,
                // so at most one chain of check messages runs, and the view is never added twice.
                if (noticeView.getParent() == null) { // 已显示时只换内容
                    windowManager.addView(noticeView, layoutParams);

                    handler.sendEmptyMessageDelayed(CHECK_SCALE_MESSAGE, CHECK_SCALE_MESSAGE_DELAY);//1秒后再检查
                }
            }
        }
    }

    private void initView() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();

        // A system-alert window draws above other apps' windows, which on Android requires the
        // overlay permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.gravity = Gravity.CENTER;
        // A transparent format lets areas the view does not paint show what lies underneath.
        layoutParams.format = PixelFormat.TRANSPARENT;

        /**
         * 公告窗口
         */
        noticeView = new NoticeView(context);

        //默认在上方
        noticeView.setNoticeGravity(Gravity.LEFT | Gravity.TOP);

        // The view's close action takes the same path as leaving the foreground.
        noticeView.setNoticeClosedListener(new NoticeView.OnNoticeClosedListener() {
            @Override
            public void onNoticeClosed() {
                hideNotice();
            }
        });
    }

    /**
     * Works whether or not the view is attached: it removes the view only when it has a parent,
     * then drops any queued check, which ends the one-second loop.
     */
    private void hideNotice() {
        if (noticeView != null) {
            if (noticeView.getParent() != null) {
                windowManager.removeView(noticeView);
            }
        }

        if (handler.hasMessages(CHECK_SCALE_MESSAGE)) {
            handler.removeMessages(CHECK_SCALE_MESSAGE);
        }
    }

    /**
     * The request always carries type_id "1". user_id is added only when non-empty. The reply is
     * handled asynchronously in the callback, which may call showNotice.
     */
    public void fetchNotice(String userId) {
        Intent intent = new Intent();
        intent.putExtra("type_id", "1");

        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra("user_id", userId);
        }

        new NoticeTask(context, intent).start(new RequestCallback() {
            @Override
            public void onResult(String result, Context context) {
                // super.onResult runs first, and only afterwards is getJsonResult read.
                super.onResult(result, context);

                Log2.debug("NoticeManager", " --> NoticeTask.callBack(Context ctx) -- > result = ", result);

                JSONObject dataObj = getJsonResult();
                if (dataObj != null) {
                    // optInt returns 0 when error_code is absent, so a reply without that key
                    // counts as success.
                    int errno = dataObj.optInt("error_code");
                    if (errno == 0) {
                        JSONObject notice = dataObj.optJSONObject("notice");
                        if (notice != null) {
                            // optString yields "" for a missing key, and showNotice then shows
                            // nothing.
                            String title = notice.optString("title");
                            String content = notice.optString("content");

                            // 显示公告
                            showNotice(title, content);
                        }
                    }
                }
            }
        });
    }

    /**
     * Static, with only a weak reference, so queued messages do not keep the manager reachable. If
     * the manager has been collected, messages are ignored.
     */
    private static class NoticeHandler extends Handler {
        private WeakReference<NoticeManager> managerRef;

        public NoticeHandler(NoticeManager manager) {
            this.managerRef = new WeakReference<NoticeManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            NoticeManager manager = managerRef.get();

            if (manager != null) {
                switch (msg.what) {
                    case CHECK_SCALE_MESSAGE:
                        manager.scheduleCheck();

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
