// Stands in for the TalkingData analytics SDK: keeps the calls for tests.
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {
    public static final List<String> calls = new ArrayList<>();

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        calls.add("onEvent " + eventId + " " + eventData);
    }
}
