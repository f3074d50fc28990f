/*
 * Tests the stats agent against StandInServer: session start and continuation, the uploaded
 * session log, header counters, and event and error reports. GlobalConfig's continue-session
 * interval decides whether a resume starts a new session. Tests that change it are followed by
 * restoreSessionTimeout.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.qihoo.sdk.report.support.GlobalConfig;
import com.qihoo.sdk.report.support.HeaderBuilder;
import com.qihoo.sdk.report.support.LogUtil;
import com.qihoo.sdk.report.support.SessionManager;
import com.qihoo.sdk.report.support.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest {
    private static final String PATH = "/pstat/plog.php";

    @Before
    public void startServer() {
        StandInServer.start();
        StandInServer.reset();
    }

    @After
    public void restoreSessionTimeout() {
        // Puts the interval back to 30000 ms after every test, since the first test lowers it to
        // 0.
        GlobalConfig.setContinueSessionMillis(RuntimeEnvironment.getApplication(), 30000L);
    }

    @Test
    public void sessionPastTimeoutIsSentWithItsActivityTimeAndCountsRise() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a 0 ms interval, the 5 ms pause before the second onResume exceeds the timeout, so
        // that resume ends the first session and sends it.
        GlobalConfig.setContinueSessionMillis(activity, 0L);
        QHStatAgent.onResume(activity);
        String first = SessionManager.getSessionId(activity);
        QHStatAgent.onPause(activity);
        Thread.sleep(5);
        QHStatAgent.onResume(activity);

        // The POST body's header.pa is the package name, and data[0] is the first session, with
        // the activity's class name as a key of its activity object.
        StandInServer.Request request = StandInServer.awaitRequest(PATH);
        assertEquals("POST", request.method);
        JSONObject body = new JSONObject(request.body);
        assertEquals(activity.getPackageName(), body.getJSONObject("header").getString("pa"));
        JSONObject session = body.getJSONArray("data").getJSONObject(0);
        assertEquals(first, session.getString("session"));
        assertTrue(session.getJSONObject("activity").has(Activity.class.getName()));
        JSONObject header = HeaderBuilder.getHeader(activity, LogUtil.getDeviceId(activity), false);
        // Both header counters read 2 after two sessions.
        assertEquals(2L, header.getLong("ls"));
        assertEquals(2L, header.getLong("ts"));
    }

    @Test
    public void sessionContinuesWithinTimeout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlobalConfig.setContinueSessionMillis(context, 30000L);
        // checkSession returns true only when it starts a new session: the first call creates one,
        // and a second call within 30 s continues it.
        assertTrue(SessionManager.checkSession(context));
        String first = SessionManager.getSessionId(context);
        assertFalse(SessionManager.checkSession(context));
        // Backdating the last session time by 20 s keeps it inside the 30 s window, while the
        // stored session is rewritten with a made-up beginDntr of 12345 under prefs file
        // QH_SDK_sessionID, key session_json.
        SessionManager.updateSessionTime(context, System.currentTimeMillis() - 20000L);
        JSONObject saved = SessionManager.getSession(context).toJson(true).put("beginDntr", 12345L);
        SharedPrefs.put("QH_SDK_sessionID", context, "session_json", saved.toString());
        assertFalse(SessionManager.checkSession(context));
        assertEquals(first, SessionManager.getSessionId(context));
        // idle for over 10 s: the kept traffic baseline is the current traffic
        assertEquals((long) LogUtil.getTraffic(context).get("dn"), SessionManager.getSession(context).toJson(true).getLong("beginDntr"));
    }

    @Test
    public void eventsAndErrorsAreSentToTheStatsServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<String, String>();
        params.put("from", "test");
        // Each call sends its own POST, so the test waits for two requests and joins their bodies
        // because their order is not checked.
        QHStatAgent.onEvent(context, "360sdk_test_event", params);
        QHStatAgent.onError(context, "trace", "dcsdk");

        Await.until(() -> StandInServer.requests(PATH).size() == 2);
        String bodies = StandInServer.requests(PATH).get(0).body + StandInServer.requests(PATH).get(1).body;
        assertTrue(bodies.contains("\"event\":\"360sdk_test_event\",\"params\":{\"from\":\"test\"}"));
        assertTrue(bodies.contains("\"error\":\"trace\",\"source\":\"dcsdk\""));
    }
}
