/*
 * Keeps the current session as JSON in the QH_SDK_sessionID preference file, along with its id and
 * the time it was started, and decides when it has expired. checkSession drives the cycle: past
 * the configured gap it ends the stored session, reports it, creates a new one and bumps the total
 * and per-day session counts. Within the gap it may instead reset the stored traffic baselines.
 * recordActivity loads, updates and writes back the stored session. A one-permit semaphore guards
 * the preference reads and the expiry path.
 */
package com.qihoo.sdk.report.support;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.sender.ReportSender;
import com.qihoo.sdk.report.network.NetworkConfig;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class SessionManager {

    /**
     * Not reentrant: a thread that holds the permit and calls getSession would block, so
     * checkSession loads the session before it acquires.
     */
    private static Semaphore sessionLock = new Semaphore(1);

    /**
     * Returns the stored id, or an empty string when none is stored or the read fails.
     */
    public static String getSessionId(Context context) {
        try {
            sessionLock.acquire();
            String ID = SharedPrefs.getString("QH_SDK_sessionID", context, "session_id", null);
            if (ID != null) {
                return ID;
            }
        } catch (Exception e) {
            if(LogUtil.isFlagSet(GlobalConfig.getFeedback(context),2)) {
                QHStatAgent.onError(context, LogUtil.getStackTrace(e), "dcsdk");
            }
            LogUtil.log("Session", "", e);

        } finally {
            // Releases only when the permit is out, which keeps the permit count at most one.
            if (sessionLock.availablePermits() == 0) {
                sessionLock.release();
            }
        }
        return "";
    }

    public static void updateSessionTime(Context context, long time){
        try{
            SharedPrefs.put("QH_SDK_sessionID", context, "session_save_time", time);
            LogUtil.log("Session", "更新会话时间为" + time);
        }catch (Exception e){
            LogUtil.log("Session", "", e);
        }
    }

    /**
     * Writes the session back with toString, the storage form, so baselines and pause time survive
     * to the next load; does nothing when no session is stored.
     */
    public static void recordActivity(Context context, String activity, long time) {
        SessionData session = getSession(context);
        if (session != null) {
            session.recordActivity(context, activity, time);
            SharedPrefs.put("QH_SDK_sessionID", context, "session_json", session.toString());
            LogUtil.log("Session", session.toString());
        }
    }

    /**
     * Returns null when nothing is stored or loading throws; stored JSON that fails to parse still
     * yields an object with defaults from init.
     */
    public static SessionData getSession(Context context) {
        SessionData session = null;
        try {
            sessionLock.acquire();
            String json = SharedPrefs.getString("QH_SDK_sessionID", context, "session_json", null);
            if (json != null) {
                session = new SessionData(context, json);
            }
        } catch (Exception e) {
            if(LogUtil.isFlagSet(GlobalConfig.getFeedback(context),2)) {
                QHStatAgent.onError(context, LogUtil.getStackTrace(e), "dcsdk");
            }
            LogUtil.log("Session", "", e);
        } finally {
            if (sessionLock.availablePermits() == 0) {
                sessionLock.release();
            }
        }

        return session;
    }

    /**
     * Returns true only when a new session was created and the expiry path finished.
     */
    public static boolean checkSession(Context context) {
        long timeSince = System.currentTimeMillis();
        long lastSessTime = SharedPrefs.getLong("QH_SDK_sessionID", context, "session_save_time", 0L);
        // Example: saved at 1,000,000 ms and now 1,040,000 gives 40,000, so with a 30,000 ms gap a
        // new session starts. A missing save time reads as 0, which makes the gap the whole
        // current time.
        timeSince -= lastSessTime;
        long continueSessionMillis = GlobalConfig.getContinueSessionMillis(context);
        LogUtil.log("Session","上次会话时间为" + lastSessTime + ",已经过" + timeSince + "-" + continueSessionMillis);
        if (timeSince > continueSessionMillis) {
            try {
                try {
                    // Loaded before acquiring, because getSession takes the same permit.
                    SessionData session = getSession(context);
                    sessionLock.acquire();
                    LogUtil.log("Session", "Session已超时" + timeSince + "毫秒，生成新Session，" + "SessionContinueMillis=" + continueSessionMillis);

                    if (session != null && !session.isSessionEmpty()) {

                        // Sets the old session's end time and final traffic before it is sent in
                        // report form.
                        session.terminate(context);
                        if(GlobalConfig.getLimiter(context).isAllowed(12)) {
                            LogUtil.log("Session", session.toJson(false).toString());
                            ReportSender.send(context, session.toJson(false));
                            if (QHConfig.isDebugMode(context) && LogUtil.isDebugSendEnabled(context)) {
                                LogUtil.sendDebugData(context, true);
                            } else {
                                LogUtil.log("Session", session.toString());
                            }
                        }
                    }
                    // Runs even when no old session exists, and writes the new JSON, the id and
                    // the save time.
                    createSession(context);
                } catch (OutOfMemoryError e) {
                    LogUtil.log("Session", "", e);
                    return false;
                } catch (Exception e) {
                    if(LogUtil.isFlagSet(GlobalConfig.getFeedback(context),2)) {
                        QHStatAgent.onError(context, LogUtil.getStackTrace(e), "dcsdk");
                    }
                    LogUtil.log("Session", "", e);

                    return false;
                }
                // Counting failures other than running out of memory are swallowed, so the new
                // session still returns true.
                try {
                    /**清除旧的Session数据*/
                    SharedPrefs.remove(context, "prePage");
                    SharedPrefs.remove(context, "PageDepths");

                    NetworkConfig.sessionStarted = true;
                    /**记录会话次数*/
                    long totalSession = SharedPrefs.getLong(context, "TotalSession", 0L);
                    long todaySession = SharedPrefs.getLong(context, "TodaySession", 0L);
                    totalSession = totalSession + 1;

                    // The day has rolled over: today's count restarts at 1 and the stored date
                    // moves to today.
                    if (!TimeCache.isSameDate(context, TimeCache.TimeKey.TodayNumber.name())) {
                        TimeCache.setCurrentDate(context,TimeCache.TimeKey.TodayNumber.name());
                        todaySession = 1;
                    } else {
                        todaySession = todaySession + 1;
                    }

                    SharedPrefs.put(context, "TotalSession", totalSession);
                    SharedPrefs.put(context, "TodaySession", todaySession);

                    /**更新头信息中的累计会话次数和当日会话次数*/
                    HeaderBuilder.putValue(LogUtil.getDeviceId(context), "ls", Long.valueOf(totalSession));
                    HeaderBuilder.putValue(LogUtil.getDeviceId(context), "ts", Long.valueOf(todaySession));
                } catch (OutOfMemoryError e) {
                    LogUtil.log("Session", "", e);
                    return false;
                } catch (Exception e) {
                    /**计数出错时忽略，新会话仍然有效*/
                }
                return true;
            } finally {
                if (sessionLock.availablePermits() == 0) {
                    sessionLock.release();
                }
            }
        } else if (timeSince > 10 * 1000) {
            // Within the gap but more than 10 seconds since the saved session time: the baselines
            // jump to the current counters, so traffic since the last save is not added, and the
            // session is written back.
            LogUtil.log("Session", "Session已重新记录当前流量，time=" + timeSince);
            SessionData session = getSession(context);
            if (session != null && !session.isSessionEmpty()) {
                session.refreshCounters(context);
                SharedPrefs.put("QH_SDK_sessionID", context, "session_json", session.toString());
            }
        }
        return false;
    }

    /**
     * Report form without baselines, or null when there is no session with an id.
     */
    public static JSONObject getSessionJson(Context context) {
        SessionData session = getSession(context);
        if (session != null && !session.isSessionEmpty()) {
            return session.toJson(false);
        }
        return null;
    }

    /**
     * The id hashes the device id, the Android id and the current time. Called from checkSession
     * with the permit already held, so it writes without locking.
     */
    private static SessionData createSession(Context context) {

        String ID = LogUtil.getDeviceId(context);
        String androidID = LogUtil.getAndroidId(context);

        SessionData session = new SessionData(context);
        String ssID = HashUtil.hash(ID + androidID + System.currentTimeMillis());
        session.setSessionId(ssID);
        SharedPrefs.put("QH_SDK_sessionID", context, "session_json", session.toString());
        SharedPrefs.put("QH_SDK_sessionID", context, "session_id", ssID);
        updateSessionTime(context, System.currentTimeMillis());

        return session;

    }


}
