/*
 * Configures Flurry analytics once, when the app process starts. onCreate builds the agent with a
 * key from a string resource and registers a listener. Each time Flurry reports a session start,
 * the listener logs a start-recording event through FlurryAnalyticsHelper.
 */
package com.google.blockly.android;

import android.app.Application;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.blockly.android.analytics.FlurryAnalyticsHelper;

public class BlocklyApplication extends Application {

    /**
     * This is set at construction, so it already exists when onCreate passes it to the builder.
     */
    private FlurryAgentListener mFlurryAgentListener = new FlurryAgentListener() {
        @Override
        public void onSessionStarted() {
            FlurryAnalyticsHelper.logEvent("event_start_recording");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        new FlurryAgent.Builder()
            .withCaptureUncaughtExceptions(true) // Capture uncaught exception
            .withIncludeBackgroundSessionsInMetrics(true) // Include background sessions in session stats
            .withContinueSessionMillis(10L) // Session timeout
            .withLogLevel(Log.VERBOSE) // Log Level
            .withListener(mFlurryAgentListener)
            .build(BlocklyApplication.this, getString(R.string.flurry_key));

    }
}
