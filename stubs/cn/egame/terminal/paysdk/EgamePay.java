// Stands in for China Telecom's Egame carrier billing SDK: answers unpaid at once (failed) unless a test sets payForTest.
package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.Map;

public class EgamePay {
    /** Set by a test: every pay answers paid. */
    public static boolean payForTest;

    public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
        if (payForTest) {
            listener.paySuccess(params);
        } else {
            listener.payFailed(params, -1);
        }
    }
}
