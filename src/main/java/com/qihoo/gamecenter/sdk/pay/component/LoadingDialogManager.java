package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 支付过程中的加载框。
 */
public enum LoadingDialogManager {
    INSTANCE;

    private ProgressDialog dialog;

    public void show(Activity activity, String message) {
        // Closes any dialog still showing, so at most one loading dialog exists.
        dismiss();
        // The final true makes the dialog cancelable by the user.
        dialog = ProgressDialog.show(activity, null, message, false, true);
    }

    /** 请求结束或界面关闭时关掉加载框 */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when already hidden, so the old dialog is not kept.
        dialog = null;
    }
}
