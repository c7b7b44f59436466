package com.braririo.lib.net;

import android.content.Context;

import java.util.List;

/**
 * Connection manager interface. Application can use this the ease API to do communication
 */

public interface ConnectionManager {

    /**
     * Scan call back
     */
    interface ScanCallback {
        /**
         * Notify the peer device is found
         * @param peer The found peer device
         */
        void onPeerFound(ConnectableDevice peer) throws Exception;
    }

    /**
     * Connection call back
     */
    interface ConnectCallback {
        /**
         * On connect completed, ready for communication
         * @param connection Connection entity
         */
        void onConnected(Connection connection) throws Exception;

        /**
         * On connection error
         * @param errCode The error code
         */
        void onError(int errCode) throws Exception;

        /**
         * On connection disconnected
         * @param connection The disconnected connection entity
         */
        void onDisconnected(Connection connection) throws Exception;
    }

    /**
     * Receive data callback
     */
    interface ReceiveDataCallback {
        /**
         * On message received
         * @param connection The connection which receives the message
         * @param msg The message
         */
        void onReceiveMessage(Connection connection, JsonMessage msg) throws Exception;

        /**
         * On file received
         * @param connection The connection which receives the file
         * @param fileTracingId File ID for tracing
         * @param msg The file content (automatically de-serialized to JsonMessage object)
         */
        void onReceiveFile(Connection connection, String fileTracingId, JsonMessage msg) throws Exception;
    }

    /**
     * Send result callback
     */
    interface SendResultCallback {
        /**
         * On send completed
         */
        void onSuccess() throws Exception;

        /**
         * On send failed
         * @param error The failure
         */
        void onFail(Throwable error) throws Exception;

        /**
         * On progress update
         * @param progress The progress
         */
        void onProgress(double progress) throws Exception;
    }

    /**
     * Send result callback under the name some callers use
     */
    interface SendCallback extends SendResultCallback {
    }

    /**
     * Start scanning with specific callback. Once started, the peer device is notified via the
     * given callback
     * @param type Network type
     * @param callback ScanCallback for receive peer device
     */
    void startScan(NetworkType type, ScanCallback callback);

    /**
     * Stop scanning the specific type of network, and that type also be removed from receiving
     * the peer device
     * @param type Network type
     */
    void stopScan(NetworkType type);

    /**
     * Create connection to the given peer device
     * @param type Network type
     * @param peerAddress Peer device address
     * @param callback ConnectCallback
     */
    void connect(NetworkType type, String peerAddress, ConnectCallback callback);

    /**
     * Create connection to the given peer device with some options
     * @param type Network type
     * @param peerAddress Peer device address
     * @param params Connection parameter
     * @param callback ConnectCallback
     */
    void connect(NetworkType type, String peerAddress, ConnectionParams params, ConnectCallback callback);

    /**
     * Listen the incoming connection
     * @param type Network type
     * @param callback ConnectCallback
     */
    void startListen(NetworkType type, ConnectCallback callback);

    /**
     * Create a RequestBuilder for sending over the given connection
     * @param connection Connection entity
     * @return RequestBuilder instance
     */
    RequestBuilder createSender(Connection connection);

    default RequestBuilder newRequest(Connection connection) {
        return createSender(connection);
    }

    /**
     * Send message to peer in given connection
     * @param connection Connection entity
     * @param message Message
     * @param callback SendResultCallback
     */
    void sendMessage(Connection connection, String message, SendResultCallback callback);

    /**
     * Send file to peer in given connection
     * @param connection Connection entity
     * @param destFileName Destination file name
     * @param srcFilePath Source file full path
     * @param callback SendResultCallback
     */
    void sendFile(Connection connection, String destFileName, String srcFilePath, SendResultCallback callback);

    /**
     * Add {@link Connection} callback that receive message/file
     * @param connection Connection entity
     * @param callback Callback for receive message/file in defined connection
     */
    void addReceiveDataCallback(Connection connection, ReceiveDataCallback callback);

    /**
     * Get connections by specific network type
     * @param type Network type
     * @return List of connections by specific network type
     */
    List<Connection> getConnections(NetworkType type);

    final class ConnectionManagerFactory {
        static public ConnectionManager create(Context context, String namespace) {
            return new ConnectionManagerImpl(context, namespace);
        }
    }
}
