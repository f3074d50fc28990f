/*
 * Tests PayTypeUtils, QiHooPayHelper and PayFlagStore. Pay types come from built-in defaults, from
 * a server answer or from what was saved earlier. Parsing also stores the recharge options in
 * preferences and skips an answer whose last_modified was already seen. buildPayUrl signs an order
 * URL whose path and coupon and coin parameters depend on the boolean argument and the amount.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.pay.PayType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Reduces each PayType to its bank code so lists can be compared in order.
     */
    private static List<String> codes(List<PayType> types) {
        List<String> codes = new ArrayList<String>();
        for (PayType type : types) {
            codes.add(type.getBankCode());
        }
        return codes;
    }

    @Test
    public void defaultPayTypes() {
        // A null second argument gives the six built-in types in this order.
        List<PayType> types = PayTypeUtils.loadPayTypes(ctx, null);
        assertEquals(Arrays.asList("BANK_QUICKPAY", "zfb", "ZFB_DAIKOU", "MOBILE_WEIXIN", "MOBILE_CARD", "360bi"), codes(types));
        // ZFB is found although the list holds zfb and ZFB_DAIKOU but no entry spelled ZFB.
        assertTrue(PayTypeUtils.containsPayType("ZFB", types));
        assertFalse(PayTypeUtils.containsPayType("UNKNOWN", types));
        assertEquals("MOBILE_WEIXIN", PayTypeUtils.getPayTypeCode(1036));
        // 奇酷手机上没有充值卡和360币
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "QiKU");
        assertEquals(Arrays.asList("BANK_QUICKPAY", "zfb", "ZFB_DAIKOU", "MOBILE_WEIXIN"), codes(PayTypeUtils.loadPayTypes(ctx, null)));
    }

    @Test
    public void parsesPayTypesAnswer() {
        // bank_code " zfb " is trimmed to zfb. The empty option and the bank with an empty code
        // are dropped, a bank becomes code~name, and 360bi has no rate. The recharge options 10
        // and 20 are saved as 10#20#, with a trailing #.
        String answer = "{\"error_code\":0,\"last_modified\":7,\"recharge\":{\"options\":[10,20]},\"records\":["
                + "{\"bank_code\":\" zfb \",\"rate\":\"1\",\"options\":[\"500\",\"\"],"
                + "\"banks\":[{\"code\":\"ICBC\",\"name\":\"Bank\"},{\"code\":\"\",\"name\":\"x\"}]},"
                + "{\"bank_code\":\"360bi\"}]}";
        List<PayType> types = PayTypeUtils.parsePayTypes(ctx, answer);
        assertEquals(Arrays.asList("zfb", "360bi"), codes(types));
        assertArrayEquals(new String[] {"500"}, types.get(0).getOptions());
        assertArrayEquals(new String[] {"ICBC~Bank"}, types.get(0).getBanks());
        // 360bi gives no rate, so it falls back to 1.0.
        assertEquals(1.0F, types.get(1).getRate(), 0F); // 没有 rate
        assertEquals("10#20#", PrefUtils.getString(ctx, "qihubinums"));
        // 同一 last_modified 不再解析；有代扣无支付宝不可用
        assertTrue(PayTypeUtils.parsePayTypes(ctx, answer).isEmpty());
        // An answer with no records gives null, not an empty list.
        assertNull(PayTypeUtils.parsePayTypes(ctx, "{\"error_code\":0}"));
        assertNull(PayTypeUtils.parsePayTypes(ctx, "{\"error_code\":0,\"records\":[{\"bank_code\":\"ZFB_DAIKOU\",\"rate\":\"1\"}]}"));
    }

    @Test
    public void savedPayTypesLoadBackOnlyKnownOnes() {
        // Positional constructor; the test only reads back the bank code zfb and max money 900.
        PayType zfb = new PayType("zfb", "Alipay", 0, 100, 900, "tip", "pay", 0.5F, "360bi", new String[] {"500"},
                new String[] {"ICBC~Bank"}, 1, 500, 1, 0);
        PayType unknown = new PayType();
        unknown.setBankCode("UNKNOWN");
        // Both types are saved, but only zfb is loaded back.
        PayTypeUtils.savePayTypes(ctx, Arrays.asList(zfb, unknown));
        List<PayType> loaded = PayTypeUtils.getPayTypes(ctx, null);
        assertEquals(Arrays.asList("zfb"), codes(loaded));
        assertEquals(900, loaded.get(0).getMaxMoney());
    }

    @Test
    public void payUrlCarriesCouponAndQcoinOnlyForMobilePayOfValidAmount() {
        Intent i = new Intent().putExtra("pay_amount", "1000").putExtra("bank_code", "zfb").putExtra("app_order_id", "a1")
                .putExtra("coupon_id", "c1").putExtra("use_qihoobi", true).putExtra("qihoo_amount", "200");
        // false builds the mobile_pay.json URL with the coupon and the coin amount; true builds
        // create_order.json without a coupon.
        Uri mobile = Uri.parse(QiHooPayHelper.buildPayUrl(ctx, i, false));
        assertEquals("/internal/mobile_pay.json", mobile.getPath());
        assertEquals("a1", mobile.getQueryParameter("app_order_id"));
        assertNotNull(mobile.getQueryParameter("sign"));
        // st is a JSON string that carries "ui":"1".
        assertTrue(mobile.getQueryParameter("st").contains("\"ui\":\"1\""));
        assertEquals("c1", mobile.getQueryParameter("coupon_code"));
        assertEquals("200", mobile.getQueryParameter("qcoin_amount"));
        Uri coin = Uri.parse(QiHooPayHelper.buildPayUrl(ctx, i, true));
        assertEquals("/recharge/create_order.json", coin.getPath());
        assertNull(coin.getQueryParameter("coupon_code"));
        // Changing only the amount from 1000 to 1050 is enough to drop the coupon.
        i.putExtra("pay_amount", "1050");
        assertNull(Uri.parse(QiHooPayHelper.buildPayUrl(ctx, i, false)).getQueryParameter("coupon_code"));
    }

    @Test
    public void errorMessages() throws Exception {
        // getErrorMessage returns JSON text, so the message is read from its errmsg field.
        assertEquals("支付进行中", new JSONObject(QiHooPayHelper.getErrorMessage(-2)).getString("errmsg"));
        assertEquals("token已失效", new JSONObject(QiHooPayHelper.getErrorMessage(4010201)).getString("errmsg"));
    }

    @Test
    public void payScreensOpenWithTheirMenuAndTab() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QiHooPayHelper.openCheckedMenu(activity, new Intent(), "coupon");
        assertEquals("coupon", shadowOf(activity).getNextStartedActivity().getStringExtra("checked_menu"));
        // The tab is given as the string "2" and arrives as int extra 2 on an activity started for
        // result.
        QiHooPayHelper.startCustomerService(activity, new Intent(), "2");
        Intent service = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(2, service.getIntExtra("custom_service_default_tab", -1));
    }

    @Test
    public void invalidAmounts() {
        // -100 and 150 are invalid while 1000 is valid.
        assertTrue(PayFlagStore.isInvalidAmount(-100));
        assertTrue(PayFlagStore.isInvalidAmount(150));
        assertFalse(PayFlagStore.isInvalidAmount(1000));
    }
}
