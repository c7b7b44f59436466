package com.google.blockly.android;

import android.app.Application;
import android.util.Log;

import com.b.a.a_2;
import com.b.a.b;
import com.google.blockly.android.analytics.FlurryAnalyticsHelper;

public class BlocklyApplication extends Application {

    /**
     * Logs event_start_recording through FlurryAnalyticsHelper each time onSessionStarted is
     * called on this listener.
     */
    private b mFlurryAgentListener = new b() {
        @Override
        public void onSessionStarted() {
            FlurryAnalyticsHelper.logEvent("event_start_recording");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The listener is registered in this chain, and the final call takes this application and
        // the R.string.flurry_key value.
        new a_2.a_3()
            .a(true) // Capture uncaught exception
            .b(true) // Include background sessions in session stats
            .a(10L) // Session timeout
            .a(Log.VERBOSE) // Log Level
            .a(mFlurryAgentListener)
            .a(BlocklyApplication.this, getString(R.string.flurry_key));

    }
}
