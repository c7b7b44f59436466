// Stand-in for the Flurry analytics library (an analytics service, not rebuilt): the members
// this project calls. Events go to the log instead of a server.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static int sLogLevel = Log.WARN;

    private FlurryAgent() {
    }

    public static void logEvent(String eventName) {
        Log.println(sLogLevel, TAG, "event " + eventName);
    }

    public static void logEvent(String eventName, boolean timed) {
        Log.println(sLogLevel, TAG, "event " + eventName + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        Log.println(sLogLevel, TAG, "event " + eventName + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventName) {
        Log.println(sLogLevel, TAG, "end " + eventName);
    }

    public static void endTimedEvent(String eventName, Map<String, String> parameters) {
        Log.println(sLogLevel, TAG, "end " + eventName + " " + parameters);
    }

    public static void onError(String errorId, String message, Throwable throwable) {
        Log.println(Log.ERROR, TAG, errorId + ": " + message + " " + Log.getStackTraceString(throwable));
    }

    /** Starts a session: logs it and tells the listener. */
    public static class Builder {
        private int mLogLevel = Log.WARN;
        private FlurryAgentListener mListener;

        /**
         * Ignored in this stub, as are the next two options; the real builder applies them to the
         * session.
         */
        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The API key is ignored and nothing is sent. The real Flurry builder initializes the SDK
         * with that key and reports events to Flurry's servers.
         */
        public void build(Context context, String apiKey) {
            sLogLevel = mLogLevel;
            Log.println(sLogLevel, TAG, "session started for " + context.getPackageName());
            if (mListener != null) mListener.onSessionStarted();
        }
    }
}
