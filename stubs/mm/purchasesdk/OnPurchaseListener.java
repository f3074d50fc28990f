// Stands in for China Mobile's MM purchase SDK: the billing result listener.
package mm.purchasesdk;

public interface OnPurchaseListener {
    /** code is Purchase.ORDER_OK when paid. */
    void onBillingFinish(int code, String payCode);
}
