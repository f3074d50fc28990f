package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ReleaseNotifier;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest {
    private final List<String> answers = new ArrayList<>();
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    // what Matrix.invokeActivity starts, run until it is created
    private ContainerActivity invoke(Intent request) {
        Matrix.invokeActivity(game, request, answers::add);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
    }

    @Test
    public void quitDialogAnswersWhichButton() {
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            invoke(new Intent().putExtra("function_code", 2050));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        invoke(new Intent().putExtra("function_code", 2050));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"which\":2}", "{\"which\":1}", "{\"which\":0}"), answers);
    }

    @Test
    public void webPageShowsUrlAndAnswersWhenClosed() {
        ContainerActivity page = invoke(new Intent().putExtra("function_code", 2049).putExtra("page_url", "https://api.games.example/hd"));
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://api.games.example/hd", shadowOf(web).getLastLoadedUrl());
        assertTrue(answers.isEmpty());
        page.finish();
        assertEquals(List.of(""), answers);
    }

    @Test
    public void destroyTellsReleaseListeners() {
        List<String> released = new ArrayList<>();
        ReleaseNotifier.getInstance().addListener(() -> released.add("released"));
        Matrix.destroy(game);
        Matrix.destroy(game);
        assertEquals(List.of("released"), released);
    }

    @Test
    public void statEventReachesStatsServer() {
        StandInServer.start();
        StandInServer.reset();
        Matrix.statEvent("levelUp", "userid", "开心宝贝向前冲2", "1", "1", "开心宝贝向前冲21区", "0", "1", "无帮派", null);
        String body = StandInServer.awaitRequest("/pstat/plog.php").body;
        assertTrue(body, body.contains("levelUp") && body.contains("无帮派"));
    }
}
