/*
 * Drives the red-packet float display. requestInfo fetches the info, and when it is showable a
 * 30-second Handler timer starts; otherwise the listener is told the request finished. Each timer
 * tick re-arms itself while the feature is disabled in prefs or no item is currently showable, and
 * it stops once the info is no longer showable. When an item is found, the timer stops, any
 * previous views are released, the float icon and detail view are shown, and the item id is stored
 * as shown. The icon's retry callback runs this check again, and destroy releases the views,
 * cancels the timer and drops the handler.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.suspend.control.callback.SuspendListener;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatIconPrefs;
import com.qihoo.gamecenter.sdk.suspend.util.FloatStat;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.HashMap;

/**
 * 红包逻辑管理，外部通过此类处理红包逻辑
 * 
 *
 */
public class HongbaoManager {

	private Activity activity = null;
	private SuspendListener listener = null;
	private HongbaoFloatIcon floatIcon = null;
	private HongbaoView hongbaoView = null;

	/**
	 * Created on the constructing thread, so that thread needs a Looper; timerRunnable runs there.
	 */
	private Handler handler = new Handler();

	public interface RetryCallback {
		void onRetry();
	}

	private HongbaoInfoRequest.HongbaoInfos hongbaoInfo = null;

	public HongbaoManager(Activity activity, SuspendListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void requestInfo() {
		Log2.debug("FloattingIconHongBaoMgr", "requestHongbao");
		HongbaoInfoRequest.request(activity, new HongbaoInfoRequest.HongbaoInfoCallback() {

			@Override
			public void onResult(HongbaoInfoRequest.HongbaoInfos infos) {
				// Only a non-null result with errno 0 is kept; when the timer does start,
				// onRequestFinished is not called here.
				if (infos != null && infos.errno == 0) {
					hongbaoInfo = infos;
					// 如果定时器没有启动的话，就通知请求完成
					if (!startTimerIfValid() && listener != null) {
						listener.onRequestFinished(false, "hongbao");
					}
				} else if (listener != null) {
					listener.onRequestFinished(false, "hongbao");
				}
			}
		});
	}

	protected void showHongbao(HongbaoInfoRequest.HongbaoItem info) {
		if (info != null && activity != null) {
			// 统计简单的
			FloatStat.onEvent("360FloatSdk_hongbao_showed", activity.getPackageName(), activity.getApplicationContext());
			
			// Releasing first makes showFloatViews build a fresh icon and view for this item
			// instead of reusing ones made for an earlier item.
			releaseViews();
			showFloatViews(info);
		}
	}

	protected void setHaveShown(String id) {
		if (TextUtils.isEmpty(id) || (activity == null)) {
			return;
		}
		Log2.debug("FloattingIconHongBaoMgr", "setHaveShow id=" + id);
		FloatIconPrefs.setHongbaoShown(activity, id, true);
	}

	public void destroy() {
		Log2.debug("FloattingIconHongBaoMgr", "destroy");
		releaseViews();
		stopTimer();
		// With the handler null, later startTimer and stopTimer calls are no-ops, so a retry after
		// destroy cannot re-arm the timer.
		handler = null;
	}

	protected void showFloatViews(HongbaoInfoRequest.HongbaoItem info) {
		if (info == null) {
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", "hongbao_icon");
		StatHelper.onEvent(activity, "360sdk_support_floaticon_show_total", params);

		if (listener != null) {
			listener.onFloatIconShown();
		}

		if (floatIcon == null) {
			floatIcon = new HongbaoFloatIcon(activity, listener, retryCallback, info);
		}
		floatIcon.show();

		if (hongbaoView == null) {
			hongbaoView = new HongbaoView(activity, info.detail);
		}
		hongbaoView.show();
	}

	protected RetryCallback retryCallback = new RetryCallback() {
		@Override
		public void onRetry() {
			startTimerIfValid();

		}
	};

	protected boolean startTimerIfValid() {
		if (activity == null || hongbaoInfo == null) {
			Log2.debug("FloattingIconHongBaoMgr", "mActivity == null || mHongbaoInfos == null");
			return false;
		}
		boolean isOk = hongbaoInfo.isShowable(activity);
		if (isOk) {
			// 统计有效数据
			FloatStat.onEvent("360FloatSdk_hongbao_checked", activity.getPackageName(),
					activity.getApplicationContext());

			Log2.debug("FloattingIconHongBaoMgr", "start timer hongbao info valid!");
			startTimer();
		} else {
			Log2.debug("FloattingIconHongBaoMgr", "not start timer hongbao info invalid!");
		}

		return isOk;
	}

	protected Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			if (activity == null) {
				Log2.debug("FloattingIconHongBaoMgr", "mRunnableTimer activity==null");
				return;
			}
			boolean isOpenHongbao = FloatIconPrefs.isHongbaoEnabled(activity);
			if (!isOpenHongbao) {
				Log2.debug("FloattingIconHongBaoMgr", "close show hongbao");
				// While hongbao is disabled in prefs, the timer keeps polling every 30 seconds
				// rather than stopping.
				startTimer();
				return;
			}
			if (hongbaoInfo != null && hongbaoInfo.isShowable(activity)) {
				HongbaoInfoRequest.HongbaoItem info = hongbaoInfo.getShowableItem(activity);
				if (info != null) {
					Log2.debug("FloattingIconHongBaoMgr", "hongbao time show info");
					stopTimer();
					showHongbao(info);
					setHaveShown(info.id);
				} else {
					startTimer();
				}
			} else {
				Log2.debug("FloattingIconHongBaoMgr", "hongbao info invalid");
				stopTimer();
			}

		}
	};

	/**
	 * 启动定时器
	 *
	 */
	protected void startTimer() {
		if (handler != null) {
			Log2.debug("FloattingIconHongBaoMgr", "start timer!");
			// Each call posts another run without removing earlier ones, so timerRunnable runs 30
			// seconds after every call.
			handler.postDelayed(timerRunnable, 30 * 1000);
		}
	}

	protected void stopTimer() {
		if (handler != null) {
			Log2.debug("FloattingIconHongBaoMgr", "stop timer!");
			handler.removeCallbacks(timerRunnable);
		}
	}

	protected void releaseViews() {
		if (floatIcon != null) {
			floatIcon.release();
			// Fields are nulled after release so the next showFloatViews constructs new instances
			// rather than showing released ones.
			floatIcon = null;
		}
		if (hongbaoView != null) {
			hongbaoView.release();
			hongbaoView = null;
		}
	}

}
