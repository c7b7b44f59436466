// Stand-in for the Flurry analytics library (an analytics service, not rebuilt): the listener
// this project implements.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
