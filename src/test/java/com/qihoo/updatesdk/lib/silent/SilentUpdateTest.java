package com.qihoo.updatesdk.lib.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.model.AppUpdateInfo;
import com.qihoo.query.QueryManager;
import com.qihoo.query.QueryResult;
import com.qihoo.store.record.RecordStore;
import com.qihoo.updatesdk.lib.UpdateTipDialogActivity;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.HashUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import standin.StandInServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class SilentUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    @Before
    public void setUp() {
        // AppContext points at the application before each test, so code that reads it sees this
        // test's app.
        AppContext.setContext(app);
        StandInServer.start();
        StandInServer.reset();
    }

    // the update server's answer (the installed versionCode is 1)
    private String answer(int versionCode, int updateType) {
        return "{\"packageName\":\"" + pkg + "\",\"versionCode\":" + versionCode + ",\"updateType\":" + updateType
                + ",\"downloadUrl\":\"https://update.sdkvendor.example/apk/game.apk\"}";
    }

    // true when this answer (version 2) opens the tip
    private boolean tips(CountDownLatch latch, int updateType) throws Exception {
        QueryResult result = new QueryResult();
        // The result holds one version-2 item, and onResponse is given a one-element Boolean
        // array.
        result.items.add(new AppUpdateInfo(new JSONObject(answer(2, updateType))));
        new SilentUpdateCallback(0, SilentUpdateManager.checkInterval, latch).onResponse(result, new Boolean[1]);
        // getNextStartedActivity also removes the intent it returns, so each tips() call sees only
        // its own tip.
        return shadowOf(app).getNextStartedActivity() != null;
    }

    private void clickTip(int button) throws Exception {
        // Opens the tip for a type-2, version-2 answer, builds the dialog activity from that
        // intent and clicks the given button id.
        UpdateTipDialogActivity.show(app, null, new AppUpdateInfo(new JSONObject(answer(2, 2))), 0);
        Robolectric.buildActivity(UpdateTipDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(button).performClick();
    }

    @Test
    public void silentCheckOpensTheTipForANewerVersion() throws Exception {
        // An earlier test can leave a silent check holding the worker, so release ends it before
        // this check starts.
        SilentUpdateRelease.release();
        SilentUpdateManager manager = SilentUpdateManager.getInstance();

        StandInServer.answer("/update/query", answer(2, 2));
        manager.startSilentUpdate(app, pkg, 0);
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        String tip = shadowOf(app).getNextStartedActivity().getComponent().getClassName();
        assertEquals(UpdateTipDialogActivity.class.getName(), tip);
        // The test then waits until the manager reports idle again.
        Await.until(manager::isIdle);
    }

    @Test
    public void noNewerVersionClearsTheSkipRecords() {
        // The skip record key is the hash of the package plus "_2"; an answer with versionCode 1
        // is not newer than the installed 1, and the record must be removed.
        String skipped = HashUtils.hashString(pkg + "_2");
        RecordStore.getInstance().addRecord(skipped);
        StandInServer.answer("/update/query", answer(1, 2));
        SilentUpdateManager.getInstance().createQueryTask(app, pkg, 0, new CountDownLatch(1)).run();
        Await.until(() -> RecordStore.getInstance().findRecord(skipped) == null);
    }

    @Test
    public void tipFollowsUpdateTypeIntervalAndLatch() throws Exception {
        // Type 1 opens the tip once, and a repeat does not open it even with a fresh latch; type 2
        // opens it, then not again with the same latch.
        assertTrue(tips(new CountDownLatch(1), 1));
        assertFalse(tips(new CountDownLatch(1), 1));
        CountDownLatch oneCheck = new CountDownLatch(1);
        assertTrue(tips(oneCheck, 2));
        assertFalse(tips(oneCheck, 2));
    }

    @Test
    public void removedQueryIsNotAnswered() throws Exception {
        StandInServer.answer("/update/query", answer(2, 2));
        QueryManager queries = QueryManager.getInstance();
        int id = queries.addTask(pkg, new SilentUpdateCallback(0, SilentUpdateManager.checkInterval, new CountDownLatch(1)));
        queries.startTask(app, id);
        // Once the task is removed, the request still reaches the server, but after the wait and a
        // looper idle no tip has opened.
        queries.removeTask(id);
        StandInServer.awaitRequest("/update/query");
        Thread.sleep(500); // the answer is handed on in this time
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tipSkipQuietsTheNextCheck() throws Exception {
        // After button2 is clicked in the tip, a type-2, version-2 answer opens no tip.
        clickTip(android.R.id.button2);
        assertFalse(tips(new CountDownLatch(1), 2));
    }
}
