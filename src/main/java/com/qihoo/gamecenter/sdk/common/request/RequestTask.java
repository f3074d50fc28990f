/*
 * As with any AsyncTask, start may be called only once per task object; a second call throws.
 */
package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * 后台执行 doRequest，结果在主线程交给 RequestCallback
 */
public abstract class RequestTask extends AsyncTask {

    protected Context context;

    protected Intent intent;

    private RequestCallback callback;

    public RequestTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public abstract String doRequest(String... params);

    @SuppressWarnings("unchecked")
    public void start(RequestCallback callback) {
        this.callback = callback;
        // The String array becomes the varargs array itself, so the cast in doInBackground holds
        // and doRequest receives no parameters.
        execute(new String[0]);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doRequest((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onResult((String) result, context);
        }
    }
}
