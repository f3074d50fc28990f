/*
 * Starts AppActivity under Robolectric against StandInServer, waits for the four start-up
 * requests, then checks the statistics session and the device id handed to the game's native side.
 * It prints each step, so a run shows what came up.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qihoo.sdk.report.support.SessionManager;
import com.qihoo.updatesdk.lib.silent.SilentUpdateRelease;
import com.qihoo.utils.DeviceUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testutil.Await;
import testutil.ShadowGameJniHelper;

/** Starts the game as Android would and prints what came up (the README's start command runs this test). */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private static void awaitRequest(String path) {
        // Pumps the main looper while waiting, because the requests are sent from work posted
        // across threads.
        Await.until(() -> !StandInServer.requests(path).isEmpty());
        StandInServer.Request request = StandInServer.requests(path).get(0);
        System.out.println("  request  " + request.method + " " + request.host + request.path);
    }

    @Test
    public void startBringsUpTheSdkAndHandsTheDeviceIdToTheGame() throws Exception {
        StandInServer.start();
        // The server starts once per JVM and keeps recorded requests, and the shadow's call list
        // is static, so both are cleared or an earlier run could satisfy the waits.
        StandInServer.reset();
        SilentUpdateRelease.release();
        ShadowGameJniHelper.calls.clear();

        // setup() drives the activity through create, start and resume, as a launch would.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("AppActivity started: " + game.getPackageName());
        awaitRequest("/mobile/get_app_notice.json");
        awaitRequest("/10/popup/hongbaoinfo");
        awaitRequest("/10/popup/wukongconfig");
        awaitRequest("/update/query");

        String session = SessionManager.getSessionId(game);
        assertFalse(session.isEmpty());
        System.out.println("  stats session " + session);
        // Exactly one call reached the game: the same stored device id DeviceUtils reports.
        assertEquals(List.of("setDeviceId " + DeviceUtils.getStoredImei(game)), ShadowGameJniHelper.calls);
        System.out.println("  game got " + ShadowGameJniHelper.calls);
    }
}
