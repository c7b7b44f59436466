package com.braririo.android.microcoding;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * Starts an activity with extras. When animated, the started activity is told by the
 * "animation_between_activity_key" extra to play its entry animation.
 */
public class ActivityLauncher {
    private final Activity activity;
    private final Intent intent;

    public ActivityLauncher(Activity activity, Class<? extends Activity> activityClass) {
        this.activity = activity;
        this.intent = new Intent(activity, activityClass);
    }

    public ActivityLauncher putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public ActivityLauncher setAnimated(boolean animated) {
        intent.putExtra("animation_between_activity_key", animated);
        return this;
    }

    public void start() {
        activity.startActivity(intent);
    }
}
