/*
 * Covers helpers in the common package against a local StandInServer whose answers are set per
 * path. DensityUtil builds a signed query and checks whether the app's process is in the
 * foreground. RequestTask runs doRequest and hands its answer to a RequestCallback, and
 * DownloadManager writes a response body to a file path. fetch blocks on Await until the callback
 * fires, so each call returns exactly one parsed result.
 */
package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.common.request.RequestCallback;
import com.qihoo.gamecenter.sdk.common.request.RequestTask;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.utils.HashUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StandInServer.start();
        StandInServer.reset();
    }

    @Test
    public void signedQueryIsSortedEncodedAndSignedWithManifestKey() {
        // TreeMap orders the keys as a, b, c, d, which is the order the expected query uses.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("b", "x y");
        params.put("a", "1");
        params.put("c", "");
        params.put("d", null);
        // The key is read from the application through DensityUtil and must equal this literal.
        String signKey = DensityUtil.getSignKey(app);
        assertEquals("c9377f98f1dc6fed1a1197165068218f", signKey);
        // The empty c and null d are dropped. The signature hashes the raw join "a=1&b=x y" with
        // the key appended, while the query itself encodes the space as +.
        assertEquals("a=1&b=x+y&sign=" + HashUtils.hashString("a=1&b=x y" + signKey),
                DensityUtil.buildSignedQuery(params, signKey));
    }

    @Test
    public void appOnTopFollowsProcessImportance() {
        // By default Robolectric reports the app as on top; a process list holding only this
        // package at cached importance makes it report false.
        assertTrue(DensityUtil.isAppOnTop(app));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        assertFalse(DensityUtil.isAppOnTop(app));
    }

    // a task that fetches one url through HttpRequester, as NoticeTask does
    private List<JSONObject> fetch(String url) {
        List<JSONObject> results = new ArrayList<>();
        new RequestTask(app, new Intent()) {
            @Override
            public String doRequest(String... params) {
                // context is the one the RequestTask was built with, used here to get the
                // HttpRequester.
                return HttpRequester.getInstance(context).get(url);
            }
        }.start(new RequestCallback() {
            @Override
            public void onResult(String result, Context context) {
                // getJsonResult is read after super.onResult has handled the raw result.
                super.onResult(result, context);
                results.add(getJsonResult());
            }
        });
        // The callback runs away from the test thread, so the list is polled until the single
        // result arrives.
        Await.until(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void requestTaskHandsAnswerOrNothingToCallback() throws Exception {
        StandInServer.answer("/t.json", "{\"error_code\":0}");
        assertEquals(0, fetch("https://api.games.example/t.json").get(0).getInt("error_code"));
        // No answer is set for this path, so the callback still fires but getJsonResult gives
        // null.
        assertNull(fetch("https://api.games.example/missing.json").get(0));
    }

    @Test
    public void downloadWritesBodyToPath() throws Exception {
        // 0xff casts to -1, so the body also checks that a byte above 127 is written unchanged.
        byte[] image = {1, 2, 3, (byte) 0xff};
        StandInServer.answer("/a.png", image);
        File target = new File(app.getCacheDir(), "a.dat");
        assertTrue(DownloadManager.getInstance(app).download("http://img.games.example/a.png", target.getPath()));
        assertArrayEquals(image, Files.readAllBytes(target.toPath()));
        // A path with no answer makes download return false; a different target keeps the first
        // file intact.
        assertFalse(DownloadManager.getInstance(app).download("http://img.games.example/b.png", target.getPath() + "2"));
    }
}
