/*
 * Tests two order requests against StandInServer. AliPayQuickSign posts a signed order, which
 * either ends in a result code or, when the answer carries a sign_url, in onSignStarted and a deep
 * link to the wallet app. QcoinPay posts an order whose answer either gives an order id or starts
 * QcoinActivity. Recorder captures the listener calls, and the helpers wait until a result or a
 * sign start has arrived. payForTest is reset after each test.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.result.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.result.PayResultListener;
import com.qihoo.utils.AppContext;
import com.qihoopp.qcoinpay.QcoinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import standin.StandInServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
    /**
     * Paths on StandInServer, used both to set answers and to await the request sent.
     */
    private static final String ALIPAY_ORDER = "/internal/mobile_pay.json";
    private static final String QCOIN_ORDER = "/recharge/create_order.json";

    private Activity activity;
    /**
     * Written by the lambda given to AliPayQuickSign, so the test sees whether signing was
     * switched on.
     */
    private boolean signing;

    /** 记下回调 */
    private static class Recorder implements PayResultListener {
        /**
         * Boxed so that null means no result yet, which the waits in aliPay and qcoinPay rely on.
         */
        Integer code;
        String orderId, signOrderId;
        boolean signStarted;

        public void onRequestFinished(boolean finished, String msg) {
        }

        public void onResult(int resultCode, String orderId, String msg) {
            code = resultCode;
            this.orderId = orderId;
        }

        public void onSignStarted(String orderId, boolean started, String msg) {
            signOrderId = orderId;
            signStarted = started;
        }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setContext(activity.getApplicationContext());
    }

    @After
    public void unpaid() {
        StandInServer.payForTest(false);
    }

    private static Intent payIntent() {
        return new Intent().putExtra("access_token", "at").putExtra("pay_amount", "1000").putExtra("app_order_id", "a1");
    }

    private Recorder aliPay(String extraParams) {
        Recorder r = new Recorder();
        new AliPayQuickSign(s -> signing = s, activity, payIntent(), r, true, extraParams).requestOrder();
        // A sign_url answer reports through onSignStarted instead of onResult, so either one ends
        // the wait.
        Await.until(() -> r.code != null || r.signOrderId != null);
        return r;
    }

    private Recorder qcoinPay(Intent intent) {
        Recorder r = new Recorder();
        new QcoinPay(activity, intent, r).requestOrder();
        Await.until(() -> r.code != null);
        return r;
    }

    @Test
    public void aliPayOrderIsSignedAndSucceedsWithoutSignUrl() {
        StandInServer.payForTest(true);
        Recorder r = aliPay("");
        StandInServer.Request request = StandInServer.awaitRequest(ALIPAY_ORDER);
        // The order request carries a sign and quick_sign=1, and the order id returned is "360-"
        // plus the app order id a1.
        assertNotNull(request.param("sign"));
        assertEquals("1", request.param("quick_sign"));
        assertEquals(PayResultCode.SUCCESS, (int) r.code);
        assertEquals("360-a1", r.orderId);
    }

    @Test
    public void signUrlOpensAlipaySigning() throws Exception {
        String signUrl = "https://pay.sdkvendor.example/sign";
        StandInServer.answer(ALIPAY_ORDER, "{\"error_code\":0,\"order_id\":\"o1\",\"paydata\":{\"sign_url\":\"" + signUrl + "\"}}");
        Recorder r = aliPay("");
        assertEquals("o1", r.signOrderId);
        assertFalse(r.signStarted || signing); // 没装支付宝: 没去签约
        // With the wallet package missing, the signing order still reports its order id but only
        // shows this toast.
        assertEquals("您需要先安装支付宝钱包才能授权", ShadowToast.getTextOfLatestToast());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Once the wallet package is installed, the same answer starts signing, seen both in the
        // listener and in the signing flag.
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        assertTrue(aliPay("").signStarted && signing);
        // The sign URL is encoded as GBK and appended to the deep link.
        assertEquals("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(signUrl, "GBK"),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Dismissing the loading dialog is checked through the latest dialog.
        LoadingDialogManager.INSTANCE.dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aliPayErrorCodesGiveTheirResults() {
        // Each entry is spliced after "error_code":, so "5,\"order_id\":\"o\"" gives
        // {"error_code":5,"order_id":"o"}. With an order id, 5 yields FAILURE and 0 yields
        // ORDER_FAILURE; bare 5 yields ORDER_FAILURE.
        String[] answers = {"400", "4010201", "4009913", "5,\"order_id\":\"o\"", "5", "0,\"order_id\":\"o\""};
        int[] codes = {PayResultCode.ORDER_FAILURE, PayResultCode.TOKEN_INVALID, PayResultCode.QT_INVALID,
                PayResultCode.FAILURE, PayResultCode.ORDER_FAILURE, PayResultCode.ORDER_FAILURE};
        for (int i = 0; i < answers.length; i++) {
            StandInServer.answer(ALIPAY_ORDER, "{\"error_code\":" + answers[i] + "}");
            // The answer is passed as the message, so a failure names the case.
            assertEquals(answers[i], codes[i], (int) aliPay("").code);
        }
        // 服务器拒收（错误的转义）：请求失败
        assertEquals(PayResultCode.LOCERROR, (int) aliPay("&bad=%zz").code);
    }

    @Test
    public void qcoinOrderWithTokenStartsQcoinPay() {
        StandInServer.payForTest(true);
        // The preference is set to 1 before the order; the order then yields ONGOING and starts
        // QcoinActivity for result with request code 2, passing the token and seckey from the
        // answer.
        PrefUtils.putInt(activity, "qcoin_pwd_switch", 1);
        assertEquals(PayResultCode.ONGOING, (int) qcoinPay(payIntent()).code);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(QcoinActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("token-360-a1", started.intent.getStringExtra("token"));
        assertEquals("seckey-360-a1", started.intent.getStringExtra("seckey"));
    }

    @Test
    public void qcoinOrderIdOnlySucceeds() {
        // Without payForTest the default answer gives ORDER_FAILURE; with it the order id is
        // 360-a1.
        assertEquals(PayResultCode.ORDER_FAILURE, (int) qcoinPay(payIntent()).code);
        StandInServer.payForTest(true);
        assertEquals("360-a1", qcoinPay(payIntent()).orderId);
        PrefUtils.putInt(activity, "qcoin_pwd_switch", 1);
        // With the preference at 1, an answer holding only an order id still succeeds with that
        // id.
        StandInServer.answer(QCOIN_ORDER, "{\"error_code\":0,\"order_id\":\"o2\"}");
        assertEquals("o2", qcoinPay(payIntent()).orderId);
    }

    @Test
    public void qcoinOrderErrors() {
        PrefUtils.putInt(activity, "qcoin_pwd_switch", 1);
        // An empty access_token gives TOKEN_INVALID.
        assertEquals(PayResultCode.TOKEN_INVALID, (int) qcoinPay(payIntent().putExtra("access_token", "")).code);
        // A record with a token but no seckey gives ORDER_FAILURE.
        StandInServer.answer(QCOIN_ORDER, "{\"error_code\":0,\"order_id\":\"o\",\"record\":{\"token\":\"t\"}}");
        assertEquals(PayResultCode.ORDER_FAILURE, (int) qcoinPay(payIntent()).code);
    }
}
