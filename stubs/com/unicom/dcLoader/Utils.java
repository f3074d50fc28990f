// Stands in for China Unicom's carrier billing SDK: answers unpaid at once (flag1 2, failed) unless a test sets payForTest.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
    /** Set by a test: every pay answers paid (flag1 1). */
    public static boolean payForTest;

    public interface UnipayPayResultListener {
        /** flag1: 1 paid, 2 failed, 3 cancelled */
        void PayResult(String paycode, int flag1, int flag2, String flag3);
    }

    public static Utils getInstances() {
        return new Utils();
    }

    public void pay(Context context, String paycode, UnipayPayResultListener listener) {
        listener.PayResult(paycode, payForTest ? 1 : 2, 0, "");
    }
}
