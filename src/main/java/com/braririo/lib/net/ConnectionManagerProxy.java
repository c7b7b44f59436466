package com.braririo.lib.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Connection manager proxy, binds to the {@link ConnectionManagerService2} running as
 * ConnectionManagerService in the given package and forwards its callbacks
 */

class ConnectionManagerProxy extends ConnectionManagerCallback.Stub {
    private boolean bound = false;
    private ConnectionManagerService2 service;
    private WeakReference<Context> contextRef;
    private ConnectionManagerCallback callback;
    private Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    interface ConnectionManagerCallback {
        /**
         * Callback method for notifying service state changes.
         *
         * @param state new service state
         */
        void onServiceStateChanged(int state);

        /**
         * A connection has been established and is ready to use.
         *
         * @param connection the established connection
         */
        void onConnect(Connection connection);

        /**
         * A connection that has been accepted is connected.
         *
         * @param connection the accepted connection
         */
        void onAccept(Connection connection);

        /**
         * A connect request has failed.
         *
         * @param connection the connection that failed
         * @param code       the error code
         */
        void onConnectFail(Connection connection, int code);

        /**
         * A connection has been closed.
         *
         * @param connection the closed connection
         */
        void onDisconnect(Connection connection);

        /**
         * Data has been sent successfully over the connection.
         *
         * @param connection the connection over which the data has been sent
         */
        void onSendSuccess(Connection connection);

        /**
         * Sending data over the connection has failed.
         *
         * @param connection the connection over which the data was sent
         * @param reason     the failure reason
         */
        void onSendFail(Connection connection, int reason);

        /**
         * Notification that a text string has been received over the connection.
         *
         * @param connection the connection over which the data has been received.
         * @param message    The string message
         */
        void onMessage(Connection connection, String message);

        /**
         * Notification that a file has been received over the connection.
         *
         * @param connection    the connection over which the data has been received.
         * @param messageId     unique ID of message to id the received data
         * @param rcvFileResult The file receive result
         */
        void onFile(Connection connection, String messageId, String rcvFileResult);

        /**
         * File IO progress update while sending file
         *
         * @param connection the connection over which the file is sent.
         * @param messageId  unique ID of the file
         * @param filePath   The file path
         * @param progress   The progress update
         */
        void onFileProgress(Connection connection, String messageId, String filePath, double progress);
    }

    ConnectionManagerProxy(Context context, String namespace) {
        this.contextRef = new WeakReference<>(context);
        startAndBind(context, namespace, "com.braririo.lib.net.ConnectionManagerService");
    }

    private void startAndBind(Context context, String namespace, String name) {
        final Intent startIntent = new Intent().setClassName(namespace, name);
        final Intent bindIntent = new Intent().setClassName(namespace, name);

        context.startService(startIntent);
        this.bound = context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        Log.d("ConnectionManagerProxy", "mIsBound=" + this.bound + ", " + namespace + "/" + name);
    }

    @Override
    public boolean isBinderAlive() {
        return super.isBinderAlive();
    }

    public void setCallback(ConnectionManagerCallback callback) {
        this.callback = callback;
    }

    public void startScan(final NetworkType type) {
        if (this.service == null) {
            Log.v("ConnectionManagerProxy", "startScan: binder not ready, pending this request");
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    startScan(type);
                }
            });
        } else {
            try {
                this.service.startListening(NetworkType.getIndex(type));
            } catch (RemoteException e) {
                Log.e("ConnectionManagerProxy", "startScan: failed to start scanning: " + type.name(), e);
            }
        }
    }

    public void stopScan(final NetworkType type) {
        if (this.service == null) {
            Log.v("ConnectionManagerProxy", "stopScan: binder not ready, pending this request");
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    stopScan(type);
                }
            });
        } else {
            try {
                this.service.stopListening(NetworkType.getIndex(type));
            } catch (RemoteException e) {
                Log.e("ConnectionManagerProxy", "stopScan: failed to stop scanning: " + type.name(), e);
            }
        }
    }

    public void connect(final NetworkType type, final String address, final ConnectionParams params) {
        if (service == null) {
            Log.v("ConnectionManagerProxy", "connect: binder not ready, pending this request");
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    connect(type, address, params);
                }
            });
        } else {
            try {
                this.service.connectWithOptions(NetworkType.getIndex(type), address, params);
            } catch (RemoteException e) {
                Log.e("ConnectionManagerProxy", "connect: failed to connect to " + address + " via " + type.name(), e);
            }
        }
    }

    public void startListen(final NetworkType type) {
        if (this.service == null) {
            Log.v("ConnectionManagerProxy", "startListen: binder not ready, pending this request");
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    startListen(type);
                }
            });
        } else {
            try {
                this.service.pause(NetworkType.getIndex(type));
            } catch (RemoteException e) {
                Log.e("ConnectionManagerProxy", "startListen: failed to start listening " + type.name(), e);
            }
        }
    }

    public void sendMessage(final Connection connection, final String message) {
        if (service == null) {
            Log.v("ConnectionManagerProxy", "sendMessage: binder not ready, pending this request");
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    sendMessage(connection, message);
                }
            });
        } else {
            try {
                this.service.setProperty(connection.getId(), message);
            } catch (RemoteException e) {
                Log.e("ConnectionManagerProxy", "sendMessage: failed to start " + message, e);
            }
        }
    }

    public void sendFile(final Connection connection, final String fileId, final String srcFilePath,
                         final String dstFilePath) {
        if (this.service == null) {
            Log.v("ConnectionManagerProxy", "sendFile: binder not ready, pending this request");
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    sendFile(connection, fileId, srcFilePath, dstFilePath);
                }
            });
        } else {
            try {
                this.service.reportEvent(connection.getId(), fileId, srcFilePath, dstFilePath);
            } catch (RemoteException e) {
                Log.e("ConnectionManagerProxy", "sendFile: failed to start file: " + srcFilePath, e);
            }
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        try {
            return super.onTransact(code, data, reply, flags);
        } catch (RuntimeException e) {
            Log.w("ConnectionManagerProxy", "Unexpected remote exception", e);
            throw e;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            Log.d("ConnectionManagerProxy", "onServiceConnected: " + name.toString());
            service = ConnectionManagerService2.Stub.asInterface(serviceBinder);

            try {
                if (service != null) {
                    service.registerCallback(ConnectionManagerProxy.this);

                    // Notify the callback that the service binder is ready
                    if (callback != null) {
                        callback.onServiceStateChanged(4097);
                    }

                    if (!pendingTasks.isEmpty()) {
                        for (Runnable task : pendingTasks) {
                            task.run();
                        }
                        pendingTasks.clear();
                    }
                }
            } catch (RemoteException e) {
                Log.e("ConnectionManagerProxy", "registerCallback", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (callback != null) {
                callback.onServiceStateChanged(4096);
            }

            service = null;
        }
    };

    @Override
    public void onStateChanged(int newState) throws RemoteException {
        callback.onServiceStateChanged(newState);
    }

    @Override
    public void onConnect(Connection connection) throws RemoteException {
        Log.d("ConnectionManagerProxy", "onConnect: " + connection);
        callback.onConnect(connection);
    }

    @Override
    public void onAccept(Connection connection) throws RemoteException {
        Log.d("ConnectionManagerProxy", "onAccept: " + connection);
        callback.onAccept(connection);
    }

    @Override
    public void onDisconnect(Connection connection) throws RemoteException {
        callback.onDisconnect(connection);
    }

    @Override
    public void onConnectWithCode(Connection connection, int errCode) throws RemoteException {
        callback.onConnectFail(connection, errCode);
    }

    @Override
    public void onError(Connection connection) throws RemoteException {
        callback.onSendSuccess(connection);
    }

    @Override
    public void onAcceptWithCode(Connection connection, int reason) throws RemoteException {
        callback.onSendFail(connection, reason);
    }

    @Override
    public void onAcceptWithMessage(Connection connection, String message) throws RemoteException {
        callback.onMessage(connection, message);
    }

    @Override
    public void onMessage(Connection connection, String fileId, String filePath) throws RemoteException {
        callback.onFile(connection, fileId, filePath);
    }

    @Override
    public void onMessageWithValue(Connection connection, String fileId, String path, double progress) throws RemoteException {
        callback.onFileProgress(connection, fileId, path, progress);
    }
}
