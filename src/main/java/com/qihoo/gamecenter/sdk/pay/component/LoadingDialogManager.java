package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 支付过程中的加载框。
 */
public enum LoadingDialogManager {
    INSTANCE;

    public void show(Activity activity, String message) {
        ProgressDialog.show(activity, null, message, false, true);
    }
}
