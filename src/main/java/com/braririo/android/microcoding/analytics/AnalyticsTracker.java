package com.braririo.android.microcoding.analytics;

import java.util.Map;

public class AnalyticsTracker {
    public static void logEvent(String event) {
        // The three methods differ only in the arguments they pass on: logEvent and
        // logEventWithParams add a trailing true, and logEventWithoutParams passes the event name
        // alone.
        com.b.a.a_2.a(event, true);
    }

    public static void logEventWithParams(String event, Map<String, String> params) {
        com.b.a.a_2.a(event, params, true);
    }

    public static void logEventWithoutParams(String event) {
        com.b.a.a_2.a(event);
    }
}
