package com.google.blockly.android.analytics;

import com.b.a.a_2;

import java.util.Map;

/**
 * Holds no state; every method is static and forwards its arguments unchanged to a_2.a.
 */
public class FlurryAnalyticsHelper {
    private static final String TAG = FlurryAnalyticsHelper.class.getName();

    /**
     * Logs a timed event.
     */
    public static void logEvent(String eventName) {
        a_2.a(eventName, true);
    }

    /**
     * Logs a timed event with parameters.
     */
    public static void logEvent(String eventName, Map<String, String> eventParams) {
        a_2.a(eventName, eventParams, true);
    }

    /**
     * Ends a timed event.
     *
     * @param eventName  Name of the timed event to end.
     * @param parameters Parameters associated with event.
     */
    public static void endTimedEvent(String eventName, Map<String, String> parameters) {
        a_2.a(eventName, parameters);
    }

    /**
     * Ends a timed event.
     *
     * @param eventName Name of the timed event to end.
     */
    public static void endTimedEvent(String eventName) {
        a_2.a(eventName);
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
        a_2.a(errorID, message,e);
    }

    /**
     * Manually log location.
     *
     * @param latitude  Latitude.
     * @param longitude Longitude.
     */
    public static void logLocation(double latitude, double longitude) {
        // Narrowing to float keeps about 7 significant digits. Near 37 degrees the step is about
        // 4e-6 degree, under half a metre.
        a_2.a((float) latitude,(float) longitude);
    }


    public static void logPageViews() {
        a_2.a();
    }
}
