/*
 * Acts as the in-process side of a connection service: requests from the app are recorded with
 * their callbacks and forwarded to a ConnectionManagerProxy, and the proxy reports results back
 * through the ConnectionManagerCallback methods implemented here. Scan results arrive separately
 * as broadcasts, which a receiver registered while at least one scan is active parses into devices
 * for the per-type scan callback. Callbacks live in maps keyed by network type, by the address
 * string given to connect, or by Connection equality. Because of this, events from the service
 * find the right callback even when they carry a different Connection instance. Each callback is
 * registered before its request is forwarded, so that a reply cannot arrive before its callback
 * exists.
 */
package com.braririo.lib.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection manager implementation
 */

class ConnectionManagerImpl implements ConnectionManager,
        ConnectionManagerProxy.ConnectionManagerCallback {

    /**
     * Guards the broadcast receiver so that it is registered only once, however many network types
     * are being scanned.
     */
    private boolean scanning;
    private Context context;
    private String serviceName;
    /**
     * One callback per network type; a second startScan for the same type replaces the earlier
     * callback.
     */
    private final Map<NetworkType, ScanCallback> scanCallbacks = new android.support.v4.util.ArrayMap<>();
    /**
     * Keyed by the string passed to connect; onConnect and onConnectFail look up first the peer
     * address and then the peer name reported by the service, so that string must match one of
     * them.
     */
    private final Map<String, ConnectCallback> connectCallbacksByAddress = new android.support.v4.util.ArrayMap<>();
    /**
     * Listen callbacks per type, used both for accepted connections and as the last fallback when
     * a disconnect matches no address key.
     */
    private final Map<NetworkType, ConnectCallback> connectCallbacksByType = new android.support.v4.util.ArrayMap<>();
    private final Map<Connection, ReceiveDataCallback> receiveCallbacks = new android.support.v4.util.ArrayMap<>();
    /**
     * Holds a single pending callback per connection; starting a second send before the first one
     * reports replaces its callback.
     */
    private final Map<Connection, SendResultCallback> sendCallbacks = new android.support.v4.util.ArrayMap<>();
    private final Set<Connection> connections = new HashSet<>();
    private final Set<String> addresses = new HashSet<>();
    private ConnectionManagerProxy proxy;

    ConnectionManagerImpl(Context context, String namespace) {
        this.context = context;
        serviceName = namespace;
        // The proxy starts and binds the service in its constructor and queues requests made
        // before the binder is ready, so calls made right after construction are not lost.
        initProxy();
    }

    private void initProxy() {
        proxy = new ConnectionManagerProxy(context, serviceName);
        proxy.setCallback(this);
    }

    @Override
    public void startScan(NetworkType type, ScanCallback callback) {
        Log.v("ConnectionManagerImpl", "startScan: type=" + type + ", callback=" + callback);
        // The callback is stored and the receiver registered before the scan starts, so the first
        // found-peer broadcast already has a callback to reach.
        scanCallbacks.put(type, callback);
        registerScanReceiver();
        proxy.startScan(type);
    }

    @Override
    public void stopScan(NetworkType type) {
        Log.v("ConnectionManagerImpl", "stopScan: type=" + type);
        proxy.stopScan(type);
        scanCallbacks.remove(type);
        // The shared receiver is dropped only when no network type is still being scanned.
        if (scanCallbacks.isEmpty())
            unregisterScanReceiver();
    }

    @Override
    public void connect(NetworkType type, String address, ConnectCallback callback) {
        // A null params value goes to the proxy unchanged.
        connect(type, address, null, callback);
    }

    @Override
    public void connect(NetworkType type, String address, ConnectionParams params, ConnectCallback callback) {
        Log.v("ConnectionManagerImpl", "connect: type=" + type.name() + ", address=" + address + ", callback=" + callback);
        connectCallbacksByAddress.put(address, callback);
        proxy.connect(type, address, params);
    }

    @Override
    public void startListen(NetworkType type, ConnectCallback callback) {
        connectCallbacksByType.put(type, callback);
        proxy.startListen(type);
    }

    @Override
    public RequestBuilder createSender(Connection connection) {
        return new SendHandler(this, connection);
    }

    @Override
    public void sendMessage(Connection connection, String message, SendResultCallback callback) {
        // On a connection that is not alive, the request is dropped with only a warning and the
        // callback is never called.
        if (connection.isAlive()) {
            // The lock is on the class object, so every instance shares it; it guards
            // sendCallbacks against the proxy's reporting threads.
            synchronized (ConnectionManagerImpl.class) {
                sendCallbacks.put(connection, callback);
                proxy.sendMessage(connection, message);
            }
        } else {
            Log.w("ConnectionManagerImpl", "sendMessage: connection is not available");
        }
    }

    @Override
    public void sendFile(Connection connection, String destFileName, String srcFile, SendResultCallback callback) {
        if (connection.isAlive()) {
            synchronized (ConnectionManagerImpl.class) {
                sendCallbacks.put(connection, callback);
            }
            // sent outside the lock: the service calls back into this class on its own threads
            String fileTracingId = "sid_" + connection.getId() + "_" + System.currentTimeMillis();
            proxy.sendFile(connection, fileTracingId, destFileName, srcFile);
        } else {
            Log.w("ConnectionManagerImpl", "sendFile: connection is not available");
        }
    }

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.braririo.lib.net.scan.action.ACTION_FOUND")) {
                try {
                    // A missing "type" extra falls back to index 0.
                    NetworkType type = NetworkType.fromIndex(intent.getIntExtra("type", 0));
                    JSONObject peerInfo = new JSONObject(intent.getStringExtra("peer_info"));
                    Log.v("ConnectionManagerImpl", "mScanEventReceiver: found a " + type.name() + " device (" + peerInfo.toString() + ")");
                    receiveScanProbe(type, peerInfo);
                } catch (JSONException e) {
                    // Malformed peer_info JSON is logged and the broadcast is skipped.
                    Log.e("ConnectionManagerImpl", "Failed to resolve the peer info", e);
                }
            }
        }
    };

    private void registerScanReceiver() {
        if (this.scanning)
            return;

        this.scanning = true;
        final IntentFilter filter = new IntentFilter("com.braririo.lib.net.scan.action.ACTION_FOUND");
        // From API 33 the receiver takes only this app's broadcasts, so other apps can't report peers.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(scanReceiver, filter);
        }
    }

    private void unregisterScanReceiver() {
        try {
            // The flag is cleared before unregistering, so that even if unregistering throws, the
            // next startScan registers the receiver again.
            this.scanning = false;
            context.unregisterReceiver(scanReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("ConnectionManagerImpl", "unregisterScanReceiver: " + e.getMessage());
        }
    }

    private void receiveScanProbe(NetworkType type, JSONObject peerInfo) {
        String address = null;
        String name = null;
        String issn = null;
        String deviceType = null;

        if (peerInfo != null) {
            // optString returns the given fallback when a key is absent: null for serial, name and
            // address, and "non-robot" for the device type.
            issn = peerInfo.optString("peer_serial", null);
            name = peerInfo.optString("peer_name", null);
            address = peerInfo.optString("peer_address", null);
            deviceType = peerInfo.optString("device_type","non-robot");
        }

        // No address found, ignored
        if (address == null)
            return;

        // Probes for a type whose scan was stopped, or never started, find no callback and are
        // discarded.
        ScanCallback callback = scanCallbacks.get(type);
        if (callback != null) {
            Log.d("ConnectionManagerImpl", "receiveScanProbe: call back probe (address=" + address + ", name=" + name + ")");
            try {
                // A failing scan callback is logged so that one bad callback cannot break the
                // broadcast receiver.
                callback.onPeerFound(new ConnectableDevice(issn, name, type, address, deviceType));
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "receiveScanProbe", e);
            }
        } else {
            Log.e("ConnectionManagerImpl", "receiveScanProbe: no callback found, discard probe (address=" + address + ", name=" + name + ")");
        }
    }

    @Override
    public void addReceiveDataCallback(Connection connection, ReceiveDataCallback callback) {
        if (connection.isAlive()) {
            Log.v("ConnectionManagerImpl", "addReceiveDataCallback: add callback " + callback.toString() + " for connection " + connection.toString());
            // The callback is keyed by Connection equality, so later onMessage and onFile events
            // that carry an equal instance from the service still find it.
            receiveCallbacks.put(connection, callback);
        } else {
            Log.w("ConnectionManagerImpl", "addReceiveDataCallback: connection is not available");
        }
    }

    @Override
    public List<Connection> getConnections(NetworkType type) {
        List<Connection> connectionByType = new ArrayList<>();
        // Returns a new list, so callers can change it without touching the tracked set; an empty
        // list means no connection of that type is open.
        for (Connection connection : connections) {
            if (type == connection.getType()) {
                connectionByType.add(connection);
            }
        }

        return connectionByType;
    }

    @Override
    public void onServiceStateChanged(int state) {
        Log.d("ConnectionManagerImpl", "onServiceStateChanged: state=" + state);
        switch (state) {
            // The proxy sends 4096 from onServiceDisconnected; any other state is only logged.
            case 4096:
                // Remote service was disconnected, notify all connections are closed
                Set<Connection> connectionSet = new HashSet<>(connections);
                // Iterates over a copy because onDisconnect removes each connection from the live
                // set, which would break iteration over that set itself.
                for (Connection c : connectionSet) {
                    onDisconnect(c);
                }
                connections.clear();
                break;
        }
    }

    @Override
    public void onConnect(Connection connection) {
        Log.d("ConnectionManagerImpl", "onConnect: " + connection);

        // Added before the callback runs, so getConnections inside onConnected already includes
        // it; an equal connection that is already present is not added twice.
        connections.add(connection);

        // The address callback stays registered after a successful connect so that onDisconnect
        // can find it later.
        ConnectCallback callback = connectCallbacksByAddress.get(connection.getPeerAddress());
        if (callback == null) {
            callback = connectCallbacksByAddress.get(connection.getPeerName());
        }

        if (callback != null) {
            try {
                callback.onConnected(connection);
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "onConnect: failed to invoke ConnectCallback#onConnected()", e);
            }
        }
    }

    @Override
    public void onAccept(Connection connection) {

        // Accepted connections have no address entry, so only the listen callback for their type
        // is notified.
        connections.add(connection);

        // Connection is accepted, connect callback is found by network type
        ConnectCallback callback = connectCallbacksByType.get(connection.getType());
        if (callback != null) {
            try {
                callback.onConnected(connection);
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "onAccept: failed to invoke ConnectCallback#onConnected()", e);
            }
        }
    }

    @Override
    public void onDisconnect(Connection connection) {

        // Look up the callback by peer address, then by peer name, then by network type

        ConnectCallback callback;
        String peerAddress = connection.getPeerAddress();
        if (connectCallbacksByAddress.containsKey(peerAddress)) {
            Log.v("ConnectionManagerImpl", "onDisconnect: notify callback associated with peerAddress=" + peerAddress);
            callback = connectCallbacksByAddress.get(peerAddress);
        } else if (connectCallbacksByAddress.containsKey(connection.getPeerName())) {
            Log.v("ConnectionManagerImpl", "onDisconnect: notify callback associated with peerName=" + connection.getPeerAddress());
            callback = connectCallbacksByAddress.get(connection.getPeerName());
        } else {
            Log.v("ConnectionManagerImpl", "onDisconnect: notify callback associated with type=" + connection.getType());
            callback = connectCallbacksByType.get(connection.getType());
        }

        try {
            // Closed before the callback runs, so onDisconnected sees isAlive() return false;
            // because equality ignores the flag, the remove at the end still finds the tracked
            // entry.
            connection.close();
        } catch (Exception e) {
            Log.e("ConnectionManagerImpl", "onDisconnect: failed to close connection", e);
        }

        try {
            if (callback != null) {
                callback.onDisconnected(connection);
            }
        } catch (Exception e) {
            Log.e("ConnectionManagerImpl", "onDisconnect: failed to invoke ConnectCallback#onDisconnected() for " + callback, e);
        }

        // Removed only after the callback, so that code inside onDisconnected still sees the
        // connection in getConnections.
        connections.remove(connection);
    }

    @Override
    public void onConnectFail(Connection connection, int errorCode) {
        Log.w("ConnectionManagerImpl", "onConnectFail: " + errorCode);
        ConnectCallback callback = connectCallbacksByAddress.get(connection.getPeerAddress());
        if (callback == null) {
            callback = connectCallbacksByAddress.get(connection.getPeerName());
        }

        if (callback != null) {
            try {
                // The error code from the service is passed on unchanged.
                callback.onError(errorCode);
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "onConnectFail: failed to invoke ConnectCallback#onError()", e);
            }
        }

        // Dropping the address entry means a later connect to the same address must register its
        // callback again.
        connectCallbacksByAddress.remove(connection.getPeerAddress());
    }

    @Override
    public void onMessage(Connection connection, String message) {
        Log.v("ConnectionManagerImpl", "onMessage: " + message);

        // Messages for a connection with no registered receive callback are silently dropped.
        ReceiveDataCallback callback = receiveCallbacks.get(connection);
        if (callback != null) {
            try {
                // Exceptions from building the JsonMessage or from the callback are both caught
                // and logged here.
                callback.onReceiveMessage(connection, new JsonMessage(message));
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "onMessage: failed to invoke ReceiveDataCallback#onReceiveMessage()", e);
            }
        }
    }

    @Override
    public void onFile(Connection connection, String fileTracingId, String filePath) {
        Log.v("ConnectionManagerImpl", "onFile: " + fileTracingId);

        ReceiveDataCallback callback = receiveCallbacks.get(connection);
        if (callback != null) {
            try {
                // The file path string reported by the service is what gets wrapped in the
                // JsonMessage.
                callback.onReceiveFile(connection, fileTracingId, new JsonMessage(filePath));
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "onFile: failed to invoke ReceiveDataCallback#onReceiveFile()", e);
            }
        }
    }


    @Override
    public void onSendSuccess(Connection connection) {
        Log.v("ConnectionManagerImpl", "onSendSuccess: sent successful over " + connection.getId());

        SendResultCallback callback;
        // The callback is read under the lock and invoked outside it, so a slow callback does not
        // block sends on other threads.
        synchronized (ConnectionManagerImpl.class) {
            callback = sendCallbacks.get(connection);
        }
        if (callback != null) {
            Log.d("ConnectionManagerImpl", "onSendSuccess: invoke SendResultCallback#onSuccess()");
            try {
                callback.onSuccess();
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "onSendSuccess: failed to invoke SendResultCallback#onSuccess()", e);
            }

            synchronized (ConnectionManagerImpl.class) {
                sendCallbacks.remove(connection);
            }
        }
    }

    @Override
    public void onSendFail(Connection connection, int resultCode) {
        Log.w("ConnectionManagerImpl", "onSendFail: sent failed over " + connection.getId());

        SendResultCallback callback;
        synchronized (ConnectionManagerImpl.class) {
            callback = sendCallbacks.get(connection);
        }
        if (callback != null) {
            Log.v("ConnectionManagerImpl", "onSendFail: invoke SendResultCallback#onFail()");
            try {
                // The failure is passed as a Throwable carrying the peer name and result code, and
                // the callback entry is left in place.
                callback.onFail(new Throwable("Failed to start to " + connection.getPeerName() + ": reason=" + resultCode));
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "onSendFail: failed to invoke SendResultCallback#onFail()", e);
            }
        }
    }

    @Override
    public void onFileProgress(Connection connection, String msgId, String filePath, double progress) {
        SendResultCallback callback;
        synchronized (ConnectionManagerImpl.class) {
            // The message id and path are not used for the lookup, so progress for any file on
            // this connection goes to that connection's current send callback.
            callback = sendCallbacks.get(connection);
        }
        if (callback != null) {
            try {
                callback.onProgress(progress);
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "onFileProgressUpdated: failed to invoke SendResultCallback#onProgress()", e);
            }
        }
    }
}
