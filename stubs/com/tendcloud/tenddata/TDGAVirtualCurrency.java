// Stands in for the TalkingData analytics SDK: keeps the calls for tests.
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.List;

public class TDGAVirtualCurrency {
    public static final List<String> calls = new ArrayList<>();

    public static void onChargeRequest(String orderId, String iapId, double amount, String currency,
            double virtualAmount, String paymentType) {
        // Only records the call, where TalkingData's SDK reports it.
        calls.add("onChargeRequest " + orderId + " " + iapId + " " + amount + " " + currency + " " + virtualAmount
                + " " + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        calls.add("onChargeSuccess " + orderId);
    }
}
