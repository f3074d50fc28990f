/*
 * Tests Matrix.invokeActivity, which starts a ContainerActivity for the given function_code and
 * reports answers through a callback that appends to a list. Code 2050 shows a dialog that answers
 * {"which":0} when cancelled. Code 2049 loads page_url into a WebView and answers an empty string
 * only when the page finishes.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest {
    private final List<String> answers = new ArrayList<>();
    /**
     * JUnit builds a new instance per test, so each test gets its own host Activity and empty
     * answer list.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    // what Matrix.invokeActivity starts, run until it is created
    private ContainerActivity invoke(Intent request) {
        Matrix.invokeActivity(game, request, answers::add);
        Intent started = shadowOf(game).getNextStartedActivity();
        // Checks which activity was started before building it with that Intent.
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
    }

    @Test
    public void quitDialogCancelledAnswersZero() {
        invoke(new Intent().putExtra("function_code", 2050));
        // The dialog is cancelled rather than clicked, and the answer is read only after the main
        // looper runs.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"which\":0}"), answers);
    }

    @Test
    public void webPageShowsUrlAndAnswersWhenClosed() {
        ContainerActivity page = invoke(new Intent().putExtra("function_code", 2049).putExtra("page_url", "https://api.games.example/hd"));
        // The WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://api.games.example/hd", shadowOf(web).getLastLoadedUrl());
        // Nothing is answered while the page is open; finishing it sends the empty answer.
        assertTrue(answers.isEmpty());
        page.finish();
        assertEquals(List.of(""), answers);
    }
}
