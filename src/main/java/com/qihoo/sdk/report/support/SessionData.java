/*
 * Holds one usage session: an id, creation and end times, the last activity time, accumulated time
 * per activity, and the up and down traffic counted since creation. Traffic is measured against
 * baseline counter readings from LogUtil.getTraffic. Each update adds the growth since the
 * baseline and then moves the baseline forward. The object round-trips through JSON: toJson(true)
 * keeps the baselines and pause time for storage, and the JSON constructor restores them.
 */
package com.qihoo.sdk.report.support;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示一个会话
 */
public class SessionData {

    private String sessionId;
    /**
     * Counter readings taken at the last update; traffic deltas are measured from these, not from
     * zero.
     */
    private long beginUpTraffic;
    private long beginDnTraffic;
    /**
     * Time of the last recordActivity call; terminate uses it as the session end time.
     */
    private long pauseTime;
    private long upTraffic;
    private long dnTraffic;
    private long createTime;
    private long terminateTime;
    private HashMap<String, Long> activity;

    public SessionData(Context context) {
        activity = new HashMap<String, Long>();
        init(context);
    }

    public SessionData(Context context, String json) {
        super();
        try {
            // init runs first so the map exists and absent optional keys keep fresh defaults; a
            // JSONException stops parsing, leaving later fields at those defaults and sessionId
            // null if "session" was missing.
            init(context);

            JSONObject object = new JSONObject(json);
            sessionId = object.getString("session");
            createTime = object.getLong("createTime");
            terminateTime = object.getLong("terminateTime");
            if(object.has("pauseTime")){
                pauseTime = object.getLong("pauseTime");
            }else {
                // Without a stored pauseTime, the session is treated as paused at its creation
                // time.
                pauseTime = createTime;
            }

            if(object.has("dntr")){
                dnTraffic = object.getLong("dntr");
            }
            if(object.has("uptr")){
                upTraffic = object.getLong("uptr");
            }
            if(object.has("beginDntr")){
                beginDnTraffic = object.getLong("beginDntr");
            }
            if(object.has("beginUptr")){
                beginUpTraffic = object.getLong("beginUptr");
            }
            JSONObject act = object.getJSONObject("activity");
            Iterator<String> it = act.keys();
            while (it.hasNext()) {
                String key = it.next();
                activity.put(key, act.getLong(key));
            }
        } catch (JSONException e) {
            LogUtil.log("Term","", e);
        }
    }


    /**
     * With isSaving false, the baselines and pause time are left out, which gives the shape passed
     * to the sender.
     */
    public JSONObject toJson(boolean isSaving) {
        JSONObject result = new JSONObject();
        JSONObject act = new JSONObject();
        Iterator<String> it = activity.keySet().iterator();
        try {
            while (it.hasNext()) {
                String key = it.next();
                act.put(key, activity.get(key));
            }
            result.put("session", sessionId);
            result.put("dntr", dnTraffic);
            result.put("uptr", upTraffic);
            if(isSaving){
                result.put("beginDntr", beginDnTraffic);
                result.put("beginUptr", beginUpTraffic);
                result.put("pauseTime", this.pauseTime);
            }
            result.put("createTime", createTime);
            result.put("terminateTime", terminateTime);
            result.put("activity", act);
        } catch (JSONException e) {
            LogUtil.log("Term","", e);
        }

        return result;
    }



    /**
     * Builds the map when called from the JSON constructor, where the field is still null;
     * otherwise empties it. Both counts restart at zero from the current device counters.
     */
    public void init(Context context) {
        if (activity == null) {
            activity = new HashMap<String, Long>();
        } else {
            activity.clear();
        }
        dnTraffic = 0;
        upTraffic = 0;
        createTime = System.currentTimeMillis();
        pauseTime = System.currentTimeMillis();
        HashMap<String, Long> flow = LogUtil.getTraffic(context);
        beginDnTraffic = flow.get("dn");
        beginUpTraffic = flow.get("up");

    }

    /**
     * Adds time to any earlier total for the same name, e.g. 3000 then 2000 gives 5000, then folds
     * in traffic since the last baseline.
     */
    public void recordActivity(Context context, String activity, long time) {
        pauseTime = System.currentTimeMillis();
        if (this.activity.containsKey(activity)) {
            long t = this.activity.get(activity);
            this.activity.put(activity, t + time);
        } else {
            this.activity.put(activity, time);
        }
        updateTraffic(context);
    }

    public void setSessionId(String id) {
        sessionId = id;
    }

    public boolean isSessionEmpty() {
        return TextUtils.isEmpty(sessionId);
    }

    public void refreshCounters(Context context) {
        HashMap<String, Long> flow = LogUtil.getTraffic(context);
        beginDnTraffic = flow.get("dn");
        beginUpTraffic = flow.get("up");
    }

    /**
     * Example: a baseline of 1000 and a reading of 1500 add 500 and move the baseline to 1500. A
     * reading below the baseline, as after a counter reset, adds nothing, and the baseline still
     * becomes the new reading.
     */
    protected void updateTraffic(Context context) {
        HashMap<String, Long> flow = LogUtil.getTraffic(context);
        long down = flow.get("dn");
        long up = flow.get("up");
        long downDelta = down - beginDnTraffic;
        long upDelta = up - beginUpTraffic;
        if (downDelta >= 0 && upDelta >= 0) {
            dnTraffic += downDelta;
            upTraffic += upDelta;
        } else {
            refreshCounters(context);
        }
        beginDnTraffic = down;
        beginUpTraffic = up;
    }

    /**
     * Ends at the last activity time when one is set, so idle time after it is not counted.
     */
    public void terminate(Context context) {
        if (pauseTime > 0) {
            terminateTime = pauseTime;
        } else {
            terminateTime = System.currentTimeMillis();
        }
        updateTraffic(context);

    }

    /**
     * Uses the storage form, so the JSON that SessionManager saves keeps the baselines and pause
     * time.
     */
    @Override
    public String toString() {
        return toJson(true).toString();
    }


}
