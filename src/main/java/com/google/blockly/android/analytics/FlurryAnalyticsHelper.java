package com.google.blockly.android.analytics;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Holds no state; every method is static and forwards its arguments unchanged to FlurryAgent.
 */
public class FlurryAnalyticsHelper {
    private static final String TAG = FlurryAnalyticsHelper.class.getName();

    /**
     * Logs a timed event.
     */
    public static void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName, true);
    }

    /**
     * Logs a timed event with parameters.
     */
    public static void logEvent(String eventName, Map<String, String> eventParams) {
        FlurryAgent.logEvent(eventName, eventParams, true);
    }

    /**
     * Ends a timed event.
     *
     * @param eventName  Name of the timed event to end.
     * @param parameters Parameters associated with event.
     */
    public static void endTimedEvent(String eventName, Map<String, String> parameters) {
        FlurryAgent.endTimedEvent(eventName, parameters);
    }

    /**
     * Ends a timed event.
     *
     * @param eventName Name of the timed event to end.
     */
    public static void endTimedEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
    }

    /**
     * Logs a non-fatal error event.
     *
     * @param errorID Error event identifier.
     * @param message Error message.
     * @param e       Throwable object of error. If error is not associated with a Throwable object,
     *                pass null.
     */
    public static void logError(String errorID, String message, Throwable e) {
        FlurryAgent.onError(errorID, message, e);
    }

    /**
     * Manually log location.
     *
     * @param latitude  Latitude.
     * @param longitude Longitude.
     */
    public static void logLocation(double latitude, double longitude) {
        // The analytics library offers no location call, so nothing is logged.
    }


    public static void logPageViews() {
        // The analytics library offers no page-view call, so nothing is logged.
    }
}
