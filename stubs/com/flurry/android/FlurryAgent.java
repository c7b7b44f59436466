// Stand-in for Flurry analytics' FlurryAgent (com.flurry.android): only the members the app calls;
// events are written to the log, nothing is sent.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.i(TAG, "event " + eventId + " timed=" + timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "event " + eventId + " " + parameters + " timed=" + timed);
    }
}
