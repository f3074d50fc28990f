/*
 * The constructor builds a dark box holding the title, content and close button as the only child
 * of this layout. setNotice fills in the texts. setNoticeGravity moves the box by changing this
 * outer layout's gravity. The close button only notifies the listener, so removing the view is
 * left to that listener.
 */
package com.qihoo.gamecenter.sdk.support.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * 公告窗口：铺满窗口的透明层，里面的公告框（标题、样式内容、关闭按钮）按 setNoticeGravity 摆放
 */
public class NoticeView extends LinearLayout {

    /**
     * 公告关闭（点了关闭按钮）的监听
     */
    public interface OnNoticeClosedListener {
        void onNoticeClosed();
    }

    private TextView titleView;

    private TextView contentView;

    /**
     * Optional: while it is null, pressing close does nothing.
     */
    private OnNoticeClosedListener closedListener;

    public NoticeView(Context context) {
        super(context);

        LinearLayout noticeBox = new LinearLayout(context);
        noticeBox.setOrientation(VERTICAL);
        // Black at alpha DD, so the white text stays readable.
        noticeBox.setBackgroundColor(0xDD000000);
        // Converts 12dp to pixels for the current screen density.
        int padding = DensityUtil.dpToPx(context, 12f);
        noticeBox.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        noticeBox.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        noticeBox.addView(contentView);

        Button closeButton = new Button(context);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closedListener != null) {
                    closedListener.onNoticeClosed();
                }
            }
        });
        noticeBox.addView(closeButton);

        // The box is the only child of this layout, which is what lets gravity on this layout
        // position it.
        addView(noticeBox);
    }

    /**
     * @param title   公告标题
     * @param content 公告样式内容（html）
     */
    @SuppressWarnings("deprecation")
    public void setNotice(String title, String content) {
        titleView.setText(title);
        // The content is parsed as HTML, so tags in it style the text. The deprecated one-argument
        // fromHtml is the reason for the suppression.
        contentView.setText(Html.fromHtml(content));
    }

    /**
     * 公告框在窗口中的位置，如 Gravity.LEFT | Gravity.TOP
     */
    public void setNoticeGravity(int gravity) {
        // Gravity on this outer layout places its single child box, for example in the top-left
        // corner.
        setGravity(gravity);
    }

    public void setNoticeClosedListener(OnNoticeClosedListener listener) {
        closedListener = listener;
    }
}
