/*
 * Tests the in-game notice and the planning panel, both added to the activity's window manager.
 * NoticeManager asks StandInServer for a signed notice, shows a NoticeView, refreshes it on a new
 * fetch and hides it when the app leaves the foreground. PlanningManager shows a PlanningView from
 * a sign-in answer and hides or shows it on broadcasts. It counts displays per user, app and day
 * in shared preferences, and when there is no hd it fetches system messages instead. The
 * singletons and static counters are reset before each test.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.View;

import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBarManager;
import com.qihoo.gamecenter.sdk.support.notice.NoticeManager;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.utils.AppContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class NoticeAndPlanningTest {
    private static final String NOTICE = "/mobile/get_app_notice.json";
    private static final String WEB_URL = "https://api.games.example/hd/7";

    private Activity activity;
    private NoticeManager noticeManager;
    private PlanningManager planningManager;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        // Clears the static instance fields so getInstance builds managers bound to this test's
        // activity, not to one from an earlier test.
        for (Class<?> singleton : new Class<?>[] {NoticeManager.class, PlanningManager.class}) {
            field(singleton, "instance").set(null, null);
        }
        // Static counters that the assertions read, so they start from zero for each test.
        CompetitionBarManager.checkUpdateCount = 0;
        SystemMessageManager.fetchCount = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setContext(activity.getApplicationContext()); // Matrix.init does this in the game
        noticeManager = NoticeManager.getInstance(activity);
        planningManager = PlanningManager.getInstance(activity);
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // the view of that class in the window manager, or null
    private <T extends View> T shown(Class<T> type) {
        // Looks through the views added to the activity's window manager and returns the first of
        // the given type.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Searches root and its descendants for views whose text contains the given text, ignoring
        // case, and returns the first one found or null.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    // the sign-in's answer: an activity shown twice a day at most
    private static JSONObject planning(String url) throws JSONException {
        // display_perday 2 is the limit that planningCountsPerUserAppAndDayUnlessIgnored runs into
        // on the third display.
        JSONObject hd = new JSONObject().put("title", "Weekend").put("description", "Gifts")
                .put("direct_url", url).put("display_perday", 2).put("activityid", 7);
        return new JSONObject().put("data", new JSONObject().put("has_hd", true).put("hd", hd));
    }

    private boolean planningShows(String qid) throws JSONException {
        planningManager.showPlanning(qid, planning(WEB_URL));
        PlanningView view = shown(PlanningView.class);
        if (view != null) {
            // Clicking OK closes the view, so the next call starts with nothing shown.
            withText(view, "知道了").performClick();
        }
        return view != null;
    }

    private void broadcast(String action) {
        activity.sendBroadcast(new Intent(action));
        // Idles the main looper so the receivers have run before the test checks visibility.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noticeShowsUntilClosedOrAppLeavesTop() {
        StandInServer.answer(NOTICE, "{\"error_code\":0,\"notice\":{\"title\":\"Notice\",\"content\":\"Down <b>at 22:00</b>\"}}");
        noticeManager.fetchNotice("2001");
        StandInServer.Request request = StandInServer.awaitRequest(NOTICE);
        // The request carries this app_key, the user id passed to fetchNotice, and a sign.
        assertEquals("3b6c83b10f4cc4e977f494a2349c68ff", request.param("app_key"));
        assertEquals("2001", request.param("user_id"));
        assertNotNull(request.param("sign"));
        // The fetch is asynchronous, so the test waits for the view to appear.
        Await.until(() -> shown(NoticeView.class) != null);
        // The b tags are removed from the text, so "Down <b>at 22:00</b>" shows as "Down at
        // 22:00".
        assertNotNull(withText(shown(NoticeView.class), "Down at 22:00"));
        withText(shown(NoticeView.class), "关闭").performClick();
        assertNull(shown(NoticeView.class));

        noticeManager.fetchNotice("2001");
        Await.until(() -> shown(NoticeView.class) != null);
        // fetched again while it shows: the window takes the new notice
        StandInServer.answer(NOTICE, "{\"error_code\":0,\"notice\":{\"title\":\"Notice\",\"content\":\"Up again\"}}");
        noticeManager.fetchNotice("2001");
        Await.until(() -> withText(shown(NoticeView.class), "Up again") != null);
        // One second passes while the app is still on top, and the notice stays.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(shown(NoticeView.class));
        // the app goes to the background: the next 1-second check hides it
        RunningAppProcessInfo background = new RunningAppProcessInfo(activity.getPackageName(), Process.myPid(), null);
        background.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shown(NoticeView.class));
    }

    @Test
    public void noticeErrorOrEmptyTitleShowsNothing() {
        // runs the request here: its answer is queued when fetchNotice returns
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One answer has a nonzero error_code and the other an empty title; neither may show a
        // view.
        for (String answer : new String[] {"{\"error_code\":1,\"notice\":{\"title\":\"Notice\",\"content\":\"Down\"}}",
                "{\"error_code\":0,\"notice\":{\"title\":\"\",\"content\":\"Down\"}}"}) {
            StandInServer.answer(NOTICE, answer);
            noticeManager.fetchNotice("2001");
            ShadowLooper.idleMainLooper();
            assertNull(shown(NoticeView.class));
        }
    }

    @Test
    public void planningShowsHidesOnBroadcastsAndOkCloses() throws Exception {
        planningManager.showPlanning("1001", planning(WEB_URL));
        // The broadcasts only switch visibility between GONE and VISIBLE; the view stays in the
        // window manager.
        broadcast("action_app_on_background");
        assertEquals(View.GONE, shown(PlanningView.class).getVisibility());
        broadcast("action_app_on_top");
        assertEquals(View.VISIBLE, shown(PlanningView.class).getVisibility());

        withText(shown(PlanningView.class), "知道了").performClick();
        assertNull(shown(PlanningView.class));
        // Closing with OK triggers one CompetitionBarManager update check.
        assertEquals(1, CompetitionBarManager.checkUpdateCount);
    }

    @Test
    public void withoutHdSystemMessagesAreFetched() throws Exception {
        planningManager.showPlanning("1001", new JSONObject().put("data", new JSONObject().put("has_hd", false)));
        // The fetch is counted only after 100 ms of main-looper time has passed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(shown(PlanningView.class));
        assertEquals(1, SystemMessageManager.fetchCount);
    }

    @Test
    public void planningCountsPerUserAppAndDayUnlessIgnored() throws Exception {
        assertTrue(planningShows("1001"));
        assertTrue(planningShows("1001"));
        // The limit of 2 stops the third display for user 1001.
        assertFalse(planningShows("1001"));
        // This call shows the view even at the limit, and it is closed before the next check.
        planningManager.showPlanningViewIgnoreDisplayCount(WEB_URL, "Weekend", "Gifts", 7);
        withText(shown(PlanningView.class), "知道了").performClick();
        // User 1002 has its own count, so it shows.
        assertTrue(planningShows("1002"));

        // the count reached yesterday, or for another app
        SharedPreferences record = activity.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
        // 25 hours back is more than a day, so the stored time falls on an earlier day.
        long yesterday = System.currentTimeMillis() - 25 * 3600 * 1000L;
        // The count is at the limit but dated an earlier day, so it shows again.
        record.edit().putInt("huodong_dispay_count", 2).putLong("huodong_display_time", yesterday).commit();
        assertTrue(planningShows("1002"));
        // The count is at the limit but recorded for a different app key, so it shows again.
        record.edit().putInt("huodong_dispay_count", 2).putString("huodong_display_appkey", "another_app").commit();
        assertTrue(planningShows("1002"));
    }

    @Test
    public void planningInfoOpensWebPageAndWuKongNeedsThePlugin() throws Exception {
        planningManager.showPlanning("1001", planning(WEB_URL));
        // Clicking details closes the view and opens the web page with function_code 2049, the url
        // and page_from huodong.
        withText(shown(PlanningView.class), "查看详情").performClick();
        assertNull(shown(PlanningView.class));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(2049, page.getIntExtra("function_code", 0));
        assertEquals(WEB_URL, page.getStringExtra("page_url"));
        assertEquals("huodong", page.getStringExtra("page_from"));

        // a WuKong url: not shown without the plug-in
        planningManager.showPlanning("1001", planning("wukong://home"));
        assertNull(shown(PlanningView.class));
    }
}
