package com.qihoo.gamecenter.sdk.suspend.control.callback;

/**
 * 浮窗（红包、佣兵图标）告诉悬浮图标控制的状态
 */
public interface SuspendListener {

    /** 请求结束，isShow 为 false 时这次不显示浮窗；from 是请求方（如 "hongbao"） */
    void onRequestFinished(boolean isShow, String from);

    /** 红包浮窗显示了 */
    void onFloatIconShown();

    void onIconShow();

    void onIconClose();

    void setIconShowing(boolean isShowing);
}
