/*
 * Drives GameJniHelper's static calls against a fresh AppActivity for each test. buyRequest picks
 * a pay code from the SIM operator and reports "buyResult id paid" to ShadowGameJniHelper.calls,
 * and paid orders are also recorded by TDGAVirtualCurrency. exitRequest starts a ContainerActivity
 * whose dialog either finishes the game and exits or leaves it running. The recorders and the
 * payForTest flags are static, so they are cleared or reset around every test.
 */
package com.milebex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testutil.ExitTrap;
import testutil.ShadowGameJniHelper;

@RunWith(RobolectricTestRunner.class)
public class GameJniHelperTest {
    private AppActivity game;

    @Before
    public void startGame() {
        StandInServer.start();
        StandInServer.reset();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Both recorders are static lists and would otherwise keep entries from earlier tests.
        ShadowGameJniHelper.calls.clear();
        TDGAVirtualCurrency.calls.clear();
    }

    @After
    public void unpaid() {
        // These flags are static and outlive the test, so they are set back to false after each
        // test to keep the unpaid path as the default for the next one.
        EgamePay.payForTest = false;
        Utils.payForTest = false;
        Purchase.payForTest = false;
    }

    /**
     * Sets the operator on the shadow TelephonyManager before buying, then idles the main looper
     * so that work the purchase posts there has run before any assertion.
     */
    private void buy(String simOperator, int id) {
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        GameJniHelper.buyRequest(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void simOperatorChoosesCarrierAndUnpaidReachesGame() {
        // Each row pairs a SIM operator with the pay code that item 0 must get for it.
        String[][] carriers = {{"46003", "TOOL1"}, {"46001", "001"}, {"46000", "30000969019512"}};
        for (String[] carrier : carriers) {
            // The recorder is cleared on every pass so that each row's check sees only its own
            // single result.
            ShadowGameJniHelper.calls.clear();
            buy(carrier[0], 0);
            assertEquals(carrier[1], GameJniHelper._pay_code);
            assertEquals(List.of("buyResult 0 false"), ShadowGameJniHelper.calls);
        }
        ShadowGameJniHelper.calls.clear();
        // An operator missing from the table gets a toast and still sends an unpaid result to the
        // game.
        buy("46020", 0);
        assertEquals("不支持此运营商.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("buyResult 0 false"), ShadowGameJniHelper.calls);
    }

    @Test
    public void paidOrderReachesGameAndTalkingData() {
        EgamePay.payForTest = true;
        Utils.payForTest = true;
        Purchase.payForTest = true;
        buy("46003", 9);
        buy("46001", 11);
        buy("46000", 8);
        assertEquals(List.of("buyResult 9 true", "buyResult 11 true", "buyResult 8 true"), ShadowGameJniHelper.calls);
        // Keeps the third and fourth space-separated words of each onChargeRequest record, for
        // example "TOOL5 10.0" for the first purchase.
        List<String> requests = new ArrayList<>();
        for (String call : TDGAVirtualCurrency.calls) {
            String[] parts = call.split(" ");
            if (parts[0].equals("onChargeRequest")) {
                requests.add(parts[2] + " " + parts[3]);
            }
        }
        assertEquals(List.of("TOOL5 10.0", "012 20.0", "30000969019508 6.0"), requests);
        // Three of the five records are charge requests, so the three paid purchases leave two
        // records of some other kind.
        assertEquals(5, TDGAVirtualCurrency.calls.size());
    }

    // what the quit dialog answers when the button is pressed; System.exit is trapped and recorded
    private List<Integer> quitWith(int button) {
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            GameJniHelper.exitRequest();
            // exitRequest only starts an activity, so that Intent is built into a
            // ContainerActivity to get the dialog whose button is clicked.
            Intent started = shadowOf(game).getNextStartedActivity();
            Robolectric.buildActivity(ContainerActivity.class, started).setup();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Cleared in finally so a failing step cannot leave the trap installed for later
            // tests.
            System.setSecurityManager(null);
        }
        return trap.exits;
    }

    @Test
    public void quitFinishesGameAndExits() {
        assertEquals(List.of(0), quitWith(DialogInterface.BUTTON_POSITIVE));
        assertTrue(game.isFinishing());
        // Quitting also posts to /pstat/plog.php, with a body that mentions levelUp.
        assertTrue(StandInServer.awaitRequest("/pstat/plog.php").body.contains("levelUp"));
    }

    @Test
    public void stayKeepsGameRunning() {
        assertEquals(List.of(), quitWith(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(game.isFinishing());
    }

    @Test
    public void channelAndOrderId() {
        assertEquals("360", GameJniHelper.getChannel());
        // The order ID is the literal prefix followed by exactly 17 digits, 26 characters in all.
        assertTrue(GameJniHelper.getOrderID().matches("123456789\\d{17}"));
    }

    @Test
    public void missionsAndEventsReachTalkingData() {
        TDGAMission.calls.clear();
        TalkingDataGA.calls.clear();
        GameJniHelper.onBegin("level1");
        GameJniHelper.onCompleted("level1");
        GameJniHelper.onFailed("level2", "dead");
        GameJniHelper.onEvent("shop");
        assertEquals(List.of("onBegin level1", "onCompleted level1", "onFailed level2 dead"), TDGAMission.calls);
        // A bare event name reaches onEvent with a one-entry map that counts it once.
        assertEquals(List.of("onEvent shop {shop=1}"), TalkingDataGA.calls);
    }
}
