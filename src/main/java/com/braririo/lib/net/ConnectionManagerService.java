/*
 * Runs as a sticky Android service whose binder lets clients start and stop device discovery per
 * network type, open and pause connections, send tagged text messages and files, and register
 * callbacks. Integer type arguments are turned into NetworkType values and routed to the component
 * that the hub or the protocol manager returns for that type. Protocol events arrive through
 * protocolListener. It records each opened connection in connections, keyed by its id, and
 * forwards events to ProxyNotifier as numbered dispatches. Text messages travel with a "[msg]"
 * prefix. The receiver strips it, reports the payload, and answers with the same payload under
 * "[msg-ack]", which the sender then reports.
 */
package com.braririo.lib.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.braririo.lib.net.core.DeviceComponentManager;
import com.braririo.lib.net.core.DeviceTypeComponent;
import com.braririo.lib.net.core.NetworkComponent;
import com.braririo.lib.net.core.NetworkComponentManager;
import com.braririo.lib.net.core.UnderlyingConnection;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ConnectionManagerService extends Service {

    private static final String TAG = "ConnMgrService";
    /**
     * Wire prefix for a text message. Neither prefix starts with the other, so checkHeader's order
     * of tests does not change its result.
     */
    private static final String HEADER_MSG = "[msg]";
    /**
     * Prefix of the reply that carries the original payload back. For example, "[msg]hi" is
     * answered with "[msg-ack]hi".
     */
    private static final String HEADER_MSG_ACK = "[msg-ack]";

    /**
     * Supplies per-type discovery components. It is set in onCreate and released in onDestroy, and
     * binder calls arrive only after onCreate has run.
     */
    private DeviceComponentManager hub;
    /**
     * Supplies per-type connection components used by connect, pause, resume and sendMessage.
     */
    private NetworkComponentManager protocols;
    /**
     * Receives callback registrations and every numbered dispatch this service raises.
     */
    private ProxyNotifier proxy;

    // connections using id as the index
    private Map<String, UnderlyingConnection> connections = new ArrayMap<>();
    /**
     * Ids passed to subscribe and unsubscribe. As a set, repeated subscribes keep one entry, and
     * unsubscribing an unknown id changes nothing.
     */
    private Set<String> boundIds = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: pid=" + android.os.Process.myPid());

        // init all connection protocols
        hub = DeviceComponentManager.getInstance();
        // The hub gets the application context, while the protocol manager below gets the service
        // itself. Both receive listener fields declared further down, which field initializers
        // have already set by the time onCreate runs.
        hub.init(getApplicationContext(), hubListener);

        protocols = NetworkComponentManager.getInstance();
        protocols.init(this, protocolListener);

        proxy = ProxyNotifier.getInstance();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Clearing first means that an onConnectionError raised during release finds no entry, so
        // it dispatches nothing.
        connections.clear();

        hub.release();
        protocols.release();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand");
        // START_STICKY asks Android to recreate the service after its process is killed and to
        // call onStartCommand again with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance; the intent is ignored.
        return binder;
    }

    /**
     * Binder handed out by onBind. Methods taking a type receive it as an int and convert it with
     * NetworkType.fromIndex. A component lookup that returns null turns the call into a silent
     * no-op.
     */
    private final ConnectionManagerService2.Stub binder = new ConnectionManagerService2.Stub() {

        @Override
        public void startListening(int typ) throws RemoteException {
            NetworkType type = NetworkType.fromIndex(typ);
            // Discovery calls go to the hub's component for the type, not to the protocol manager.
            DeviceTypeComponent h = hub.getComponent(type);
            if (h != null) {
                h.start();
            }
        }
        @Override
        public void stopListening(int typ) throws RemoteException {
            NetworkType type = NetworkType.fromIndex(typ);
            DeviceTypeComponent h = hub.getComponent(type);
            if (h != null) {
                h.stop();
            }
        }

        @Override
        public void connectWithOptions(int typ, String address, ConnectionParams params) throws RemoteException {
            NetworkType type = NetworkType.fromIndex(typ);
            Log.d(TAG, "connect: [" + type.name() + "] " + address);
            // Connections go through the protocol manager, and params are passed on unchanged,
            // including null.
            NetworkComponent p = protocols.getComponent(type);

            if (p != null) {
                p.connect(address, params);
            }
        }

        @Override
        public void pause(int typ) throws RemoteException {
            NetworkType type = NetworkType.fromIndex(typ);
            Log.v(TAG, "startListen " + type.name());
            // Pause calls stop on the protocol component; resume below calls reset on the same
            // component.
            NetworkComponent p = protocols.getComponent(type);
            if (p != null) {
                p.stop();
            }
        }

        @Override
        public void resume(int typ) throws RemoteException {
            NetworkType type = NetworkType.fromIndex(typ);
            Log.v(TAG, "stopListen " + type.name());
            NetworkComponent p = protocols.getComponent(type);
            if (p != null) {
                p.reset();
            }
        }

        @Override
        public void subscribe(String connId) throws RemoteException {
            boundIds.add(connId);
            Log.d(TAG, "bind " + connId);
        }

        @Override
        public void unsubscribe(String connId) throws RemoteException {
            boundIds.remove(connId);
            Log.d(TAG, "unbind " + connId);
        }

        @Override
        public void sendMessage(int typ, String connId) throws RemoteException {
            NetworkType type = NetworkType.fromIndex(typ);
            Log.d(TAG, "disconnect: [" + type.name() + "] " + connId);
            // Looks up the protocol component for the type and calls its start method; connId is
            // only written to the log.
            NetworkComponent p = protocols.getComponent(type);
            if (p != null) {
                p.start();
            }
        }

        @Override
        public void setProperty(String connId, String message) throws RemoteException {
            // connId must match a key stored by onSendFinish; an unknown id is logged and the call
            // returns.
            UnderlyingConnection conn = connections.get(connId);
            if (conn == null) {
                Log.e(TAG, "sendMessage: connection id not found: " + connId);
                return;
            }

            try {
                // message is reassigned, so the failure log shows the prefixed text. Any exception
                // from sending is logged here and is not passed back to the binder caller.
                message = addHeader(HEADER_MSG, message);
                Log.v(TAG, ">>> Send to " + conn.getPeerName() + ": " + message);
                conn.sendIfAvailable(message);
            } catch (Exception e) {
                Log.e(TAG, "Failed sending to " + conn.getPeerName() + ": " + message, e);
            }
        }

        @Override
        public void reportEvent(String connId, String fileName, String title, String path) throws RemoteException {
            UnderlyingConnection conn = connections.get(connId);
            if (conn == null) {
                Log.e(TAG, "sendFile: connection id not found: " + connId);
                return;
            }

            try {
                Log.v(TAG, ">>> Send to " + conn.getPeerName() + ": " + path);
                // Passes the file name, title and path to the connection's sendMessage. As in
                // setProperty, errors are logged and stay inside the service.
                conn.sendMessage(fileName, title, path);
            } catch (Exception e) {
                Log.e(TAG, "Failed sending to " + conn.getPeerName() + ": " + path, e);
            }
        }

        @Override
        public void registerCallback(ConnectionManagerCallback callback) throws RemoteException {
            // A null callback is ignored instead of being handed to the notifier;
            // unregisterCallback applies the same check.
            if (callback != null) {
                Log.d(TAG, "registerCallback: " + callback);
                proxy.register(callback);
            }
        }

        @Override
        public void unregisterCallback(ConnectionManagerCallback callback) throws RemoteException {
            if (callback != null) {
                Log.d(TAG, "unregisterCallback: " + callback);
                proxy.unregister(callback);
            }
        }

    };
/*-----------------------------------------------------------------------------------------------*/
    private DeviceTypeComponent.DeviceTypeListener hubListener = new DeviceTypeComponent.DeviceTypeListener() {
    };

    /**
     * Turns protocol events into notifier dispatches, with a numeric code as the first argument.
     * Code 48 comes both from progress reaching 100 and from a received ack, with different extra
     * arguments.
     */
    private NetworkComponent.ConnectionListener protocolListener = new NetworkComponent.ConnectionListener() {


        @Override
        public void onClose(UnderlyingConnection conn, int err) throws Exception {
            Log.e(TAG, "onError: msg=" + err);
            // Passes the connection and the error code through; the connection stays in
            // connections.
            proxy.dispatch(4, conn, err);
        }

        @Override
        public void onConnectionError(String address, NetworkType type) throws Exception {
            Log.v(TAG, "onClose: connId=" + address);
            // The lookup uses the address as the key. If no entry matches, nothing is dispatched
            // or removed. Dispatch runs before removal, so if dispatch throws, the entry stays.
            UnderlyingConnection conn = connections.get(address);
            if (conn != null) {
                proxy.dispatch(3, conn);
                connections.remove(address);
            }
        }

        @Override
        public void onReceive(UnderlyingConnection conn, String message) throws Exception {
            Log.v(TAG, "onMessage: " + message);
            try {
                // A JSONException is only logged; other failures are already caught inside
                // receiveMessage.
                receiveMessage(conn, message);
            } catch (JSONException e) {
                Log.e(TAG, "onMessage", e);
            }
        }

        @Override
        public void onSendStart(UnderlyingConnection conn, String fileName, String title) {
            Log.v(TAG, "onFile: path=" + fileName + ", metadata=" + title);
            try {
                // RemoteException must be caught here because this method, unlike onClose,
                // declares no throws clause.
                proxy.dispatch(33, conn, fileName, title);

            } catch (RemoteException e) {
                Log.e(TAG, "onFile: failed to notify proxy file received: " + fileName, e);
            }
        }

        @Override
        public void onSendProgress(UnderlyingConnection conn, String fileName, String title, double progress) {
            Log.v(TAG, "onFileProgress: path=" + fileName + ", metadata=" + title + ", %=" + progress);
            try {
                // An exact comparison: progress 100.0 raises code 48 without the progress value,
                // while 99.99 raises 34 with it.
                if (progress == 100){
                    proxy.dispatch(48, conn, fileName, title);
                }else{
                    proxy.dispatch(34, conn, fileName, title, progress);
                }

            } catch (RemoteException e) {
                Log.e(TAG, "onFileProgress: failed to notify proxy sending progress: " + fileName, e);
            }
        }

        @Override
        public void onSendFinish(UnderlyingConnection conn, int err) throws Exception {
            {
                // The connection is stored under its id before dispatch, so a callback can address
                // it right away through setProperty or reportEvent. A later open with the same id
                // replaces the entry.
                Log.d(TAG, "onOpen: add connection with id=" + conn.getId());
                connections.put(conn.getId(), conn);
                // err 0 dispatches 1 and err 1 dispatches 2. Any other value keeps the connection
                // stored but dispatches nothing.
                switch (err) {
                    case 0 :
                        proxy.dispatch(1, conn);
                        break;
                    case 1 :
                        proxy.dispatch(2, conn);
                        break;
                }
            }
        }
    };
/*-----------------------------------------------------------------------------------------------*/
    private void receiveMessage(UnderlyingConnection conn, String msg) throws JSONException {
        // checkHeader returns null for empty or unprefixed text, which ends handling here.
        String header = checkHeader(msg);
        if (TextUtils.isEmpty(header)) {
            Log.w(TAG, "receiveMessage: no header");
            return;
        }
        // For example, "[msg]hello" gives header "[msg]" and msg "hello".
        msg = stripHeader(header, msg);
        Log.v(TAG, "receiveMessage: header=" + header + ", msg=" + msg);

        try {
            // if it's a message, we need to send something, e.g., ack, to the sender
            if (header.equals(HEADER_MSG)) {
                Log.v(TAG, "receiveMessage: notify proxy a message arrived");
                // The callback is told first and the ack is sent afterwards. If dispatch throws
                // RemoteException, the ack is skipped.
                proxy.dispatch(32, conn, msg);

                // The ack echoes the stripped payload, so "hello" goes back as "[msg-ack]hello".
                msg = addHeader(HEADER_MSG_ACK, msg);
                Log.v(TAG, ">>> Send to " + conn.getPeerName() + ": " + msg);
                conn.sendIfAvailable(msg);
            }
            // if it's an ack, let's tell proxy sending is successful
            else if (header.equals(HEADER_MSG_ACK)) {
                Log.v(TAG, "receiveMessage: notify proxy the sending was successfully");
                // Only the connection is passed on; the ack's payload is dropped.
                proxy.dispatch(48, conn);
            } else {
                Log.w(TAG, "receiveMessage: receive " + msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "receiveMessage: failed to notify proxy", e);
        } catch (Exception e) {
            // Failures from sending the ack are logged here, so they never reach onReceive or the
            // listener's caller.
            Log.e(TAG, "receiveMessage: failed to start message: " + msg, e);
        }
    }

    private String addHeader(String header, String msg) {
        return header + msg;
    }

    private String stripHeader(String header, String msg) {
        // Assumes msg starts with header. receiveMessage calls this only after checkHeader has
        // confirmed that, so the substring index is in range.
        return msg.substring(header.length());
    }

    private String checkHeader(String msg) {
        // TextUtils.isEmpty treats null and "" alike, so both are rejected.
        if (TextUtils.isEmpty(msg)) {
            Log.w(TAG, "checkHeader: unrecognized message: " + msg);
            return null;
        }

        if (msg.startsWith(HEADER_MSG)) {
            return HEADER_MSG;
        } else if (msg.startsWith(HEADER_MSG_ACK)) {
            return HEADER_MSG_ACK;
        }

        Log.w(TAG, "checkHeader: unrecognized message: " + msg);
        return null;
    }
}
