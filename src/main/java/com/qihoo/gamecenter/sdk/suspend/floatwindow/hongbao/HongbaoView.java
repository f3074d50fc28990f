/*
 * show builds a vertical red panel with a greeting, an open button and a close button, and adds it
 * as a centred window through addView. Pressing open sends HongbaoRequest with the detail string
 * given at construction, then rewrites the greeting with the outcome. Pressing close calls
 * release. windowView blocks a second show and is cleared on release. HongbaoFloatIcon also uses
 * createLayoutParams, so any change to its flags affects both windows.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 红包窗口（屏幕中间）：“拆红包”领取红包并显示结果
 */
public class HongbaoView extends BaseFloatWindow {

    /**
     * Passed unchanged to every HongbaoRequest that this panel sends.
     */
    private String detail = null;
    private View windowView = null;

    public HongbaoView(Activity activity, String detail) {
        super(activity);
        this.detail = detail;
    }

    /** 包着内容、不抢焦点的浮窗 */
    static WindowManager.LayoutParams createLayoutParams(int gravity) {
        // TYPE_APPLICATION_PANEL attaches the window to the activity's window.
        // FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
        // FLAG_NOT_FOCUSABLE leaves key input with the game. TRANSLUCENT allows the content to use
        // alpha.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    public void show() {
        if (windowView != null) {
            return;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.RED);

        final TextView messageView = new TextView(activity);
        messageView.setText("恭喜发财，大吉大利");
        root.addView(messageView);

        Button openButton = new Button(activity);
        openButton.setText("拆红包");
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HongbaoRequest.requestHongbao(activity, detail, new HongbaoRequest.HongbaoCallback() {
                    @Override
                    public void onResult(HongbaoRequest.HongbaoInfo hongbaoInfo) {
                        // Success needs a non-null info with errno 0. For example, value 5 with
                        // customName "x" shows "恭喜获得5x". Every other case shows the failure text.
                        messageView.setText(hongbaoInfo != null && hongbaoInfo.errno == 0
                                ? "恭喜获得" + hongbaoInfo.value + hongbaoInfo.customName : "领取失败，请稍后再试");
                    }
                });
            }
        });
        root.addView(openButton);

        Button closeButton = new Button(activity);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        root.addView(closeButton);

        // windowView is set only when the add succeeds, so a failed show can be retried.
        if (addView(root, createLayoutParams(Gravity.CENTER))) {
            windowView = root;
        }
    }

    public void release() {
        removeView(windowView);
        // Clearing the field lets show build the panel again.
        windowView = null;
    }
}
