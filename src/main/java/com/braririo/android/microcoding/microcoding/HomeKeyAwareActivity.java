/*
 * Base activity that sends a quit command when the user leaves through the home or recent-apps key
 * or when the screen turns off. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, and on a matching broadcast it calls the subclass's sendQuitCommand. Subclasses also
 * supply startCodingPlayer, which this class declares but does not call itself.
 */
package com.braririo.android.microcoding.microcoding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.braririo.android.microcoding.BaseActivity;

public abstract class HomeKeyAwareActivity extends BaseActivity {

    private static final String TAG = HomeKeyAwareActivity.class.getName();
    /**
     * Null until onCreate registers it; onDestroy checks it before unregistering.
     */
    private SystemDialogReceiver systemDialogReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerSystemReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (systemDialogReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it keeps onDestroy from crashing in that case.
            try {
                unregisterReceiver(systemDialogReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerSystemReceiver() {
        systemDialogReceiver = new SystemDialogReceiver();
        IntentFilter systemFilter = new IntentFilter();
        // Both actions are needed: close-system-dialogs carries a reason extra that tells home and
        // recents apart, while screen-off carries no reason and always triggers the quit.
        systemFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        systemFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(systemDialogReceiver, systemFilter);
    }

    protected abstract void startCodingPlayer();

    protected abstract void sendQuitCommand();

    /**
     * An inner, non-static class, so onReceive can call the enclosing activity's sendQuitCommand.
     */
    public class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            Log.i(TAG, "intentAction =" + intentAction);
            if (TextUtils.equals(intentAction, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Log.i(TAG, "reason =" + reason);
                // Any other reason, including a missing extra (null), is ignored; TextUtils.equals
                // compares null without throwing.
                if (TextUtils.equals("homekey", reason) || TextUtils.equals("recentapps", reason)) {
                    sendQuitCommand();
                }
            } else if (TextUtils.equals(intentAction, Intent.ACTION_SCREEN_OFF)) {
                Log.i(TAG, "reason = ACTION_SCREEN_OFF");
                sendQuitCommand();
            }
        }
    }
}
