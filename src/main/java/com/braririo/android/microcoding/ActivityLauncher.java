package com.braririo.android.microcoding;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * Starts an activity with extras, optionally with a transition animation.
 */
public class ActivityLauncher {
    private final Activity activity;
    private final Intent intent;
    private boolean animated;

    public ActivityLauncher(Activity activity, Class<? extends Activity> activityClass) {
        this.activity = activity;
        this.intent = new Intent(activity, activityClass);
    }

    public ActivityLauncher putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public ActivityLauncher setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public void start() {
        activity.startActivity(intent);
        if (animated) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
