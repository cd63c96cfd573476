// Stand-in for the Umeng analytics SDK: onEvent counts events in memory (there is no analytics
// server), so the context is never used.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, Integer> EVENT_COUNTS = new HashMap<String, Integer>();

    public static void onEvent(Context context, String eventId) {
        if (eventId == null) {
            return;
        }
        synchronized (EVENT_COUNTS) {
            Integer n = EVENT_COUNTS.get(eventId);
            EVENT_COUNTS.put(eventId, n == null ? 1 : n + 1);
        }
    }

    /** How many times an event was recorded in this process. */
    public static int getEventCount(String eventId) {
        synchronized (EVENT_COUNTS) {
            Integer n = EVENT_COUNTS.get(eventId);
            return n == null ? 0 : n;
        }
    }
}
