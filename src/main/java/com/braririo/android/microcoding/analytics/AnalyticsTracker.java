/*
 * Static wrappers that forward analytics events to FlurryAgent; the first two pass an extra true
 * flag, while logEventWithoutParams leaves it out.
 */
package com.braririo.android.microcoding.analytics;

import java.util.Map;

public class AnalyticsTracker {
    public static void logEvent(String event) {
        com.flurry.android.FlurryAgent.logEvent(event, true);
    }

    public static void logEventWithParams(String event, Map<String, String> params) {
        com.flurry.android.FlurryAgent.logEvent(event, params, true);
    }

    public static void logEventWithoutParams(String event) {
        com.flurry.android.FlurryAgent.logEvent(event);
    }
}
