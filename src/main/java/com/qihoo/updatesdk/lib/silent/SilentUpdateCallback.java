/*
 * Handles the result of a silent update query by looking only at the first returned app. It shows
 * an update dialog when no local record exists for that app and the update type is 2, or the type
 * is 1 and the check interval has elapsed. In the other cases it clears the record store. Several
 * callbacks share one latch: the one that still finds the count at 1 counts it down and shows the
 * dialog, and later results find it at 0 and show nothing. onFinish removes the query task by the
 * id given through setTaskIndex.
 */
package com.qihoo.updatesdk.lib.silent;

import com.qihoo.model.AppUpdateInfo;
import com.qihoo.query.QueryCallback;
import com.qihoo.query.QueryManager;
import com.qihoo.query.QueryResult;
import com.qihoo.store.record.LocalRecord;
import com.qihoo.store.record.RecordStore;
import com.qihoo.updatesdk.lib.UpdateCheckTimer;
import com.qihoo.updatesdk.lib.UpdateTipDialogActivity;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.HashUtils;
import com.qihoo.utils.LogUtils;

import java.util.concurrent.CountDownLatch;

public class SilentUpdateCallback implements QueryCallback {
    private int mode;
    private long checkInterval;
    private CountDownLatch latch;
    /**
     * -1 means no task id has been assigned yet, and onFinish then skips removal.
     */
    private int taskIndex = -1;

    public SilentUpdateCallback(int mode, long checkInterval, CountDownLatch latch) {
        this.mode = mode;
        this.checkInterval = checkInterval;
        this.latch = latch;
    }

    // Returns false only for the first result that releases the latch.
    private boolean tryCountDown() {
        boolean ret = true;
        // With a null latch, or one already at 0, this returns true and no dialog is shown.
        if (latch != null && latch.getCount() == 1) {
            latch.countDown();
            if (LogUtils.isDebug()) {
                LogUtils.log("UpdateSilentThread", "UpdateInfoSucess, taskIndex = " + taskIndex);
            }
            ret = false;
        }
        return ret;

    }

    @Override
    public int onResponse(QueryResult json, Boolean[] filterParams) {
        int ret = 0;
        if (json != null && json.items != null && json.items.size() > 0) {
            AppUpdateInfo app = json.items.get(0);
            // The record is looked up by a hash of the app's key. If a record exists or updateType
            // is 0, the outer else branch clears the whole store.
            LocalRecord localApp = RecordStore.getInstance().findRecord(HashUtils.hashString(app.getKey()));
            if (app.updateType != 0 && localApp == null) {
                if (app.updateType == 2) {
                    if (!tryCountDown()) {
                        UpdateTipDialogActivity.show(AppContext.getContext(), json.data, app, mode);
                    }
                    ret = 1;
                } else if (app.updateType == 1) {
                    // Type 1 shows the dialog only when UpdateCheckTimer reports that
                    // checkInterval has passed, and ret is 1 either way.
                    if (UpdateCheckTimer.isCheckDue(checkInterval)) {
                        if (!tryCountDown()) {
                            UpdateTipDialogActivity.show(AppContext.getContext(), json.data, app, mode);
                        }
                    }
                    ret = 1;
                } else {
                    RecordStore.getInstance().clear();
                }
            } else {
                RecordStore.getInstance().clear();
            }
        } else {
            ret = 0;
        }
        // On every path, including a null or empty result, filterParams[0] becomes true and the
        // return value is 2.
        filterParams[0] = true;
        return 2;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    @Override
    public void onFinish(boolean isCache, int result, QueryResult json, AppUpdateInfo task) {
        if (taskIndex != -1) {
            QueryManager.getInstance().removeTask(taskIndex);
        }
    }
}
