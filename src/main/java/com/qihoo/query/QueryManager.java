package com.qihoo.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.model.AppUpdateInfo;
import com.qihoo.utils.DeviceUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the update server for the newest version of a package:
 * GET https://update.sdkvendor.example/update/query?pkg=<package>&vc=<installed versionCode>,
 * answered by an {@link AppUpdateInfo} JSON object. A version not above the installed one counts as no update.
 */
public class QueryManager {
    private static final String QUERY_URL = "https://update.sdkvendor.example/update/query";

    private static QueryManager instance = new QueryManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A plain HashMap, so it may be read and changed only on the main thread, including in the
     * posted answer below.
     */
    private final HashMap<Integer, Task> tasks = new HashMap<Integer, Task>();
    private int lastTaskId;

    private static class Task {
        final String packageName;
        final QueryCallback callback;

        Task(String packageName, QueryCallback callback) {
            this.packageName = packageName;
            this.callback = callback;
        }
    }

    public static QueryManager getInstance() {
        return instance;
    }

    public int addTask(String packageName, QueryCallback callback) {
        // Ids start at 1 and are not reused, so the id of a removed task never matches a later
        // task.
        tasks.put(++lastTaskId, new Task(packageName, callback));
        return lastTaskId;
    }

    public void removeTask(int taskId) {
        tasks.remove(taskId);
    }

    // Called on the main thread, as addTask and removeTask are: queries off it,
    // then hands the answer to the task's callback on the main thread, unless the task was removed.
    public void startTask(final Context context, final int taskId) {
        // taskId must come from addTask and must not have been removed yet; otherwise task is null
        // here.
        final Task task = tasks.get(taskId);
        final int installed = DeviceUtils.getVersionCode(context, task.packageName);
        final String url = QUERY_URL + "?pkg=" + task.packageName + "&vc=" + installed;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final QueryResult result = new QueryResult();
                result.data = HttpRequester.getInstance(context).get(url);
                JSONObject json = JsonUtils.parseObject(result.data);
                if (json != null) {
                    AppUpdateInfo info = new AppUpdateInfo(json);
                    // Example: installed 120, answer 120 gives updateType 0. That counts as no
                    // update, but the info is still handed on.
                    if (info.versionCode <= installed) {
                        info.updateType = 0;
                    }
                    result.items.add(info);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An identity check, so only the same Task object that started this query
                        // gets the answer.
                        if (tasks.get(taskId) != task) {
                            return; // removed meanwhile
                        }
                        int ret = task.callback.onResponse(result, new Boolean[1]);
                        // isCache is always false here. The last argument is null when the body
                        // was not a JSON object.
                        task.callback.onFinish(false, ret, result, result.items.isEmpty() ? null : result.items.get(0));
                    }
                });
            }
        }, "updateQuery").start();
    }
}
