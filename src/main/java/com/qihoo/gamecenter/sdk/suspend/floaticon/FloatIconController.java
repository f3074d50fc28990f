/*
 * start creates the red-envelope and Wukong icon managers, gives each one this controller as its
 * SuspendListener, and fires their info requests. destroy tears both managers down. Every listener
 * callback here only logs, so the callbacks change no state.
 */
package com.qihoo.gamecenter.sdk.suspend.floaticon;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.suspend.control.callback.SuspendListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.HongbaoManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.notice.WuKongIconManager;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * 悬浮图标的控制：启动红包和佣兵（悟空）图标，听它们的状态
 */
public class FloatIconController implements SuspendListener {

    private final Activity activity;
    /**
     * Both managers stay null until start runs, and destroy dereferences them, so destroy must
     * come after start.
     */
    private HongbaoManager hongbaoManager = null;
    private WuKongIconManager wuKongIconManager = null;

    public FloatIconController(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        hongbaoManager = new HongbaoManager(activity, this);
        // The request is issued right after creation. Anything the manager reports comes back
        // through the SuspendListener methods below.
        hongbaoManager.requestInfo();
        wuKongIconManager = new WuKongIconManager(activity, this);
        wuKongIconManager.requestWuKongInfo();
    }

    public void destroy() {
        hongbaoManager.destroy();
        wuKongIconManager.destroy();
    }

    @Override
    public void onRequestFinished(boolean isShow, String from) {
        // Logged only: isShow and from do not change anything here.
        Log2.debug("FloatIconController", "onRequestFinished from=", from, ", isShow=", isShow);
    }

    @Override
    public void onFloatIconShown() {
        Log2.debug("FloatIconController", "onFloatIconShown");
    }

    @Override
    public void onIconShow() {
        Log2.debug("FloatIconController", "onIconShow");
    }

    @Override
    public void onIconClose() {
        Log2.debug("FloatIconController", "onIconClose");
    }

    @Override
    public void setIconShowing(boolean isShowing) {
        Log2.debug("FloatIconController", "setIconShowing ", isShowing);
    }
}
