/*
 * show builds the content: a message TextView that takes the spare width, plus a close mark. It
 * then attaches this view at the top of the activity's content. Both click handlers detach the
 * view through dismiss first and notify the listener afterwards.
 */
package com.qihoo.gamecenter.sdk.support.horselamp.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * 跑马灯：屏幕顶部滚动显示一条消息。点消息打开它的链接，点“×”关闭，两者都收起跑马灯
 */
public class HorseLampView extends LinearLayout {

    public interface HorseLampListener {
        void onUrlClick();

        void onCloseClick();
    }

    /**
     * Must be set before any click, because both handlers call it without checking for null.
     */
    private HorseLampListener listener = null;

    public HorseLampView(Context context) {
        super(context);
    }

    public void setListener(HorseLampListener listener) {
        this.listener = listener;
    }

    /** tag 和 imageUrl 只记日志（SDK 不带图片）；extra 是消息后附带的文字，可为空 */
    public void show(Activity activity, String tag, String imageUrl, String message, String extra) {
        Log2.debug("HorseLampView", "show tag=", tag, ", img=", imageUrl);
        // Black at alpha AA, so the game still shows through.
        setBackgroundColor(0xAA000000);

        TextView messageView = new TextView(activity);
        // The extra text is added after a space only when it is non-empty. For example, message
        // "Hi" with extra "go" shows "Hi go".
        messageView.setText(TextUtils.isEmpty(extra) ? message : message + " " + extra);
        messageView.setSingleLine(true);
        messageView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 keeps the marquee repeating without limit.
        messageView.setMarqueeRepeatLimit(-1);
        messageView.setSelected(true); // 选中时才滚动
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is removed before the listener runs, so the listener sees the lamp
                // already gone.
                dismiss();
                listener.onUrlClick();
            }
        });
        // A width of 0 with weight 1 lets the message fill whatever width the close mark leaves.
        addView(messageView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView closeView = new TextView(activity);
        closeView.setText("×");
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onCloseClick();
            }
        });
        addView(closeView);

        // Added full width with TOP gravity, so the lamp sits over the existing content.
        activity.addContentView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void dismiss() {
        // After the view is detached, getParent is null, so a second call does nothing.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
