package com.braririo.android.microcoding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: fragment transactions into a container and animated starts.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens draw their own toolbar; the action bar is kept for fragments that hide it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /** Adds the fragment over the current one; Back pops it, and so does popping to its class name. */
    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    /** Shows the fragment in place of the current ones; Back brings them back, unless it is the first. */
    public void replaceFragment(int containerId, Fragment fragment) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (getSupportFragmentManager().findFragmentById(containerId) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void startAnimated(Class<? extends Activity> activityClass) {
        createLauncher(activityClass).setAnimated(true).start();
    }

    public void startAndFinish(Class<? extends Activity> activityClass, boolean animated) {
        createLauncher(activityClass).setAnimated(animated).start();
        finish();
    }

    public ActivityLauncher createLauncher(Class<? extends Activity> activityClass) {
        return new ActivityLauncher(this, activityClass);
    }
}
