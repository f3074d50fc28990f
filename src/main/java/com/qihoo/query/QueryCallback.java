package com.qihoo.query;

import com.qihoo.model.AppUpdateInfo;

/**
 * Hears the answer of one update query (on the main thread).
 */
public interface QueryCallback {

    // filterParams: flags the callback may set (QueryManager reads none)
    int onResponse(QueryResult json, Boolean[] filterParams);

    // result: what onResponse returned; task: the newest version, null when the query got none
    void onFinish(boolean isCache, int result, QueryResult json, AppUpdateInfo task);
}
