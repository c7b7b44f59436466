/*
 * Sends a QUIT action over an available connection and routes the home screen's user-icon tap to
 * either the login path or the user screen. sendQuitCommand picks a connection with findConnection
 * and sends through the ConnectionManager with a null callback. handleSettingsChange reads the
 * logged-in flag and the user from the PreferenceStore and calls the matching view method.
 */
package com.braririo.android.microcoding.microcoding.home;

import android.util.Log;

import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.lib.crypto.Logger;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.NetworkType;

import java.util.List;

public class MicroCodingHomePresenter extends MicroCodingContract.MicroCodingBasePresenter {
    private static final String TAG = MicroCodingHomePresenter.class.getSimpleName();
    /**
     * Both collaborators come from the constructor and are never reassigned.
     */
    private ConnectionManager connectionManager;
    private PreferenceStore settings;

    public MicroCodingHomePresenter(ConnectionManager connectionManager,
                                    PreferenceStore settings) {
        Log.d(TAG, "MicroCodingHomePresenter connectionManager:" + connectionManager);
        this.connectionManager = connectionManager;
        this.settings = settings;
    }

    @Override
    public void sendQuitCommand() {
        Log.d(TAG, "sendQuitCommand");
        // With neither a Wi-Fi nor an Internet connection, the quit request is skipped; only the
        // warnings logged in findConnection record that.
        Connection connection = findConnection();
        if (connection != null) {
            Log.d(TAG, "sendQuitCommand connection");
            connectionManager.newRequest(connection)
                    .setPackageName("com.braririo.app.microcoding")
                    .putExtra("action", "QUIT")
                    .send((ConnectionManager.SendCallback) null);
        }
    }

    // Prefers the first Wi-Fi connection and falls back to the first Internet one.
    private Connection findConnection() {
        Connection connection;
        List<Connection> wifiConnections = connectionManager.getConnections(NetworkType.Wifi);
        // Wi-Fi wins whenever its list has any entry: with one Wi-Fi and two Internet connections
        // the result is the Wi-Fi one. Internet is queried only when the Wi-Fi list is empty.
        if (wifiConnections.isEmpty()) {
            Logger.warn("No available connection in wifi");
            List<Connection> internetConnections = connectionManager.getConnections(NetworkType.Internet);
            if (internetConnections.isEmpty()) {
                Logger.warn("No available connection in Internet");
                connection = null;
            } else {
                connection = internetConnections.get(0);
            }
        } else {
            connection = wifiConnections.get(0);
        }
        return connection;
    }

    @Override
    public void handleSettingsChange() {
        // When alreadyLoggedIn is set, the stored user is handed to the view, which opens its user
        // screen; otherwise the view is sent down the pre-login path.
        if (settings.get(SettingKey.alreadyLoggedIn)) {
            view.onContactSelected(settings.get(SettingKey.user));
        } else {
            view.onConnectionChanged();
        }
    }
}
