/*
 * show builds a red square TextView sized by FloatIconSizes and adds it as a window on the left
 * edge through addView. A click removes the icon, tells the listener the icon closed, and asks the
 * manager's RetryCallback for the next red envelope. iconView records whether the icon is on
 * screen and stops a second show from adding it again.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.suspend.control.callback.SuspendListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconSizes;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * 红包悬浮图标（屏幕左侧）：点一下收起图标，再等下一个红包
 */
public class HongbaoFloatIcon extends BaseFloatWindow {

    private SuspendListener listener = null;
    /**
     * Called on every click with no null check, so whoever creates the icon must pass one.
     */
    private HongbaoManager.RetryCallback retryCallback = null;
    private HongbaoInfoRequest.HongbaoItem item = null;
    /**
     * Non-null only while the icon is in the window, because it is set only after addView
     * succeeds.
     */
    private View iconView = null;

    public HongbaoFloatIcon(Activity activity, SuspendListener listener, HongbaoManager.RetryCallback retryCallback,
            HongbaoInfoRequest.HongbaoItem item) {
        super(activity);
        this.listener = listener;
        this.retryCallback = retryCallback;
        this.item = item;
    }

    public void show() {
        if (iconView != null) {
            return;
        }
        Log2.debug("HongbaoFloatIcon", "show id=", item.id);
        TextView view = new TextView(activity);
        int size = FloatIconSizes.getIconSize(activity);
        view.setWidth(size);
        view.setHeight(size);
        view.setGravity(Gravity.CENTER);
        view.setText("红包");
        view.setTextColor(Color.YELLOW);
        view.setBackgroundColor(Color.RED);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is released before the callbacks, so both of them see it already gone.
                release();
                if (listener != null) {
                    listener.onIconClose();
                }
                retryCallback.onRetry();
            }
        });

        // If addView fails, iconView stays null and onIconShow is not sent, so a later show can
        // try again.
        if (addView(view, HongbaoView.createLayoutParams(Gravity.LEFT | Gravity.CENTER_VERTICAL))) {
            iconView = view;
            if (listener != null) {
                listener.onIconShow();
            }
        }
    }

    public void release() {
        removeView(iconView);
        // Clearing the field lets a later show add a fresh icon.
        iconView = null;
    }
}
