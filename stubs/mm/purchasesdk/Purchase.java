// Stands in for China Mobile's MM purchase SDK: answers unpaid at once unless a test sets payForTest.
package mm.purchasesdk;

import android.content.Context;

public class Purchase {
    public static final int ORDER_OK = 102;
    /** Set by a test: every order answers ORDER_OK. */
    public static boolean payForTest;

    public static Purchase getInstance() {
        return new Purchase();
    }

    /** Returns the trade id. */
    public String order(Context context, String payCode, OnPurchaseListener listener) {
        listener.onBillingFinish(payForTest ? ORDER_OK : -1, payCode);
        return "MM" + System.currentTimeMillis();
    }
}
