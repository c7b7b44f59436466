/*
 * Prepares Realm and the preference store when the process starts, creates the connection manager
 * on first request, and forwards messages from the robot connection to the event bus.
 * setConnection goes through getConnectionManager, so the manager exists before a callback is
 * added.
 */
package com.braririo.android.microcoding;

import com.braririo.android.microcoding.data.settings.ContentPreferenceStore;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.event.EventDispatcher;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.JsonMessage;
import com.braririo.lib.net.Request;
import com.google.blockly.android.BlocklyApplication;

import io.realm.Realm;

/**
 * Built on BlocklyApplication, whose onCreate starts the analytics session.
 */
public class KGApplication extends BlocklyApplication {
    private PreferenceStore settings;
    private ConnectionManager connectionManager;
    private Connection connection;

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm.init must run before any Realm instance is opened, so it sits right after
        // super.onCreate.
        Realm.init(this);
        settings = new ContentPreferenceStore(this);
    }

    public PreferenceStore getSettings() {
        return settings;
    }

    public ConnectionManager getConnectionManager() {
        if (connectionManager == null) {
            connectionManager = ConnectionManager.ConnectionManagerFactory.create(this, getPackageName());
        }
        return connectionManager;
    }

    /**
     * Keeps the robot's connection and hands every message it brings to the screens as an event.
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
        // Each call registers one more callback for the given connection; a message is rebuilt
        // from its text as a Request and dispatched, while file transfers are ignored.
        getConnectionManager().addReceiveDataCallback(connection, new ConnectionManager.ReceiveDataCallback() {
            @Override
            public void onReceiveMessage(Connection connection, JsonMessage msg) {
                EventDispatcher.getInstance().dispatch(new Request(msg.toString()));
            }

            @Override
            public void onReceiveFile(Connection connection, String fileTracingId, JsonMessage msg) {
            }
        });
    }
}
