/*
 * The constructor lays out a centred box with a title, content and two buttons, and both buttons
 * share one click listener. setPlanning fills in the texts and hides the details button when no
 * url is given. setOnPlanningClickListener supplies the target for clicks. The url only decides
 * whether the details button is visible, so a listener that opens the details must keep the url
 * itself.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * 活动弹窗：居中的活动框（标题、内容、“知道了”和“查看详情”两个按钮）
 */
public class PlanningView extends LinearLayout {

    /**
     * 活动弹窗按钮的监听
     */
    public interface OnPlanningClickListener {
        /** 点了“知道了” */
        void onOkClick();

        /** 点了“查看详情” */
        void onInfoClick();
    }

    private TextView titleView;

    private TextView contentView;

    /**
     * Kept as a field so the shared listener can tell the details button from the OK button by
     * identity.
     */
    private Button infoButton;

    private OnPlanningClickListener clickListener;

    public PlanningView(Context context) {
        super(context);
        // Centres the box inside this layout.
        setGravity(Gravity.CENTER);

        LinearLayout planningBox = new LinearLayout(context);
        planningBox.setOrientation(VERTICAL);
        // Dark gray at alpha EE.
        planningBox.setBackgroundColor(0xEE333333);
        // Converts 16dp to pixels for the current density.
        int padding = DensityUtil.dpToPx(context, 16f);
        planningBox.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        planningBox.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        planningBox.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);

        // One listener serves both buttons, and any view other than infoButton counts as OK.
        OnClickListener buttonListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is set are ignored.
                if (clickListener == null) {
                    return;
                }
                if (v == infoButton) {
                    clickListener.onInfoClick();
                } else {
                    clickListener.onOkClick();
                }
            }
        };

        Button okButton = new Button(context);
        okButton.setText("知道了");
        okButton.setOnClickListener(buttonListener);
        buttons.addView(okButton);

        infoButton = new Button(context);
        infoButton.setText("查看详情");
        infoButton.setOnClickListener(buttonListener);
        buttons.addView(infoButton);

        planningBox.addView(buttons);
        addView(planningBox);
    }

    /**
     * @param title      活动标题
     * @param content    活动内容
     * @param url        详情地址，为空则不显示“查看详情”
     * @param activityId 活动id（弹窗上不显示）
     */
    public void setPlanning(String title, String content, String url, int activityId) {
        titleView.setText(title);
        contentView.setText(content);
        // Uses GONE rather than INVISIBLE, so the OK button has the row to itself when the url is
        // null or "".
        infoButton.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
    }

    public void setOnPlanningClickListener(OnPlanningClickListener listener) {
        clickListener = listener;
    }
}
