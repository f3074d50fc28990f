/*
 * Adds and removes float-window views through the activity's WindowManager, which is fetched on
 * the first add and kept for later removals. addView refuses to add when an argument is null or
 * the decor view has no window token yet, and in the token case it shows a toast.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.ToastUtils;

/**
 * 浮动窗口的基类。
 * 
 */
public class BaseFloatWindow {

	/** 负责更新浮动窗口的管理类 */
	private WindowManager windowManager = null;

	protected Activity activity = null;

	public BaseFloatWindow(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Does nothing until addView has fetched the window manager, so a removal before any add is a
	 * no-op.
	 */
	protected void removeView(View windowView) {
		if (windowView != null && windowManager != null) {
			windowManager.removeView(windowView);
		}
	}

	protected boolean addView(View windowView, WindowManager.LayoutParams params) {
		if (activity == null || windowView == null || params == null) {
			return false;
		}
		if (windowManager == null) {
			windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		}

		// 窗口 token 为空时无法添加浮窗
		if (activity.getWindow().getDecorView().getWindowToken() != null) {
			windowManager.addView(windowView, params);
		} else {
			ToastUtils.show(activity, "由于activity初始化未完成，导致浮窗无法显示!!");
			return false;
		}
		return true;
	}

}
