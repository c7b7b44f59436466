package com.braririo.lib.net.transport.ftp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.lib.net.ConnectableDevice;
import com.braririo.lib.net.ConnectionParams;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.core.NetworkComponent;
import com.braririo.lib.net.core.UnderlyingConnection;
import com.braririo.lib.net.util.NetworkUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ServerHandshake;

public class WifiConnector extends NetworkComponent {

    private static final String TAG = "WifiConnector";

    /**
     * Created in onInitialize and nulled in onDeinitialize, so connect-time and start() calls
     * depend on onInitialize having run first.
     */
    private WsServer server;
    /**
     * The single outgoing client: connect() replaces it, start() and closeClient() drop it, and
     * WsClient.onClose clears it only if it is still this instance.
     */
    private WsClient client;

    public WifiConnector(Context context, ConnectionListener listener) {
        super(context, NetworkType.Wifi, WifiConnector.class.getName(), listener);
    }

    @Override
    public void onInitialize() {
        server = new WsServer(getContext(), listener);
        server.start();
    }

    @Override
    public void onDeinitialize() {
        // Relies on onInitialize having created the server.
        server.stop();
        server = null;
        if (client != null) {
            client.close();
            client = null;
        }
    }

    @Override
    public void connect(String id, ConnectionParams params) {
        Log.i(TAG, "startConnect peerAddress=" + id);
        if (TextUtils.isEmpty(id)) throw new RuntimeException("Invalid peer address: " + id);

        if (client != null) {
            WebSocket websocket = client.getConnection();
            // A repeat request for the host of the live client, while that socket is connecting or
            // open, does not reconnect. If onOpen has already built the connection, it hands that
            // existing connection back to the listener through onSendFinish with flag 0, as a
            // fresh client open would.
            if (websocket != null && id.equals(client.getURI().getHost())) {
                if (websocket.isConnecting() || websocket.isOpen()) {
                    Log.i(TAG, "Same server (" + id + ") has been already connected");
                    if (client.callback != null && client.connection != null) {
                        try {
                            client.callback.onSendFinish(client.connection, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
            }
        }
        String urlStr = "ws://" + id + ":" + NetworkConfig.wifiPort;
        URI uri;
        try {
            uri = new URI(urlStr);
        } catch (URISyntaxException e) {
            Log.e(TAG, "startConnect: unknown uri syntax: " + urlStr, e);
            return;
        }
        if (client != null) {
            // closeClient sets the old client's closed flag, so its later onClose does not raise
            // onConnectionError for this intended replacement.
            client.closeClient();
        }
        client = new WsClient(getContext(), uri, listener);
        // WebSocketClient.connect returns at once; the outcome arrives later through onOpen,
        // onError or onClose on the library's thread.
        client.connect();

    }

    @Override
    public void start() {
        Log.i(TAG, "stopConnect");
        // Closes every accepted socket and the outgoing client. The server itself keeps listening
        // for new peers.
        server.closeAll();
        if (client != null) {
            client.closeClient();
            client = null;
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    /**
     * Keeps one WebSocketConnection per accepted socket and matches library callbacks to it by
     * socket identity. The copy-on-write list lets the library's callback threads iterate while
     * opens and closes change it.
     */
    private static class WsServer extends org.java_websocket.server.WebSocketServer {

        private WeakReference<Context> context;
        private NetworkComponent.ConnectionListener callback;
        private List<WebSocketConnection> connections = new CopyOnWriteArrayList<>();
        /**
         * Set by closeAll and stop so the onClose callbacks they trigger skip error reporting.
         * Only the next onOpen clears it.
         */
        private boolean closing = false;

        private WebSocketConnection createConnection(String connectionId,
                                                     ConnectableDevice client,
                                                     WebSocket socket,
                                                     int connectFlag) {
            // Both sides describe the local device the same way, by Bluetooth name plus the
            // current Wi-Fi IP.
            ConnectableDevice host = new ConnectableDevice(
                    NetworkUtils.getBluetoothName(),
                    NetworkType.Wifi,
                    NetworkUtils.getWifiIpAddress(context.get()));
            WebSocketConnection wsConn = new WebSocketConnection(
                    context.get(),
                    connectionId,
                    host,
                    client,
                    socket,
                    callback);

            Log.d(TAG, "(Server) createConnection: name=" + client.getId() +
                    ", addr=" + client.getAddress());
            return wsConn;
        }

        public WsServer(Context c, NetworkComponent.ConnectionListener cb) {
            super(new InetSocketAddress(9999));
            context = new WeakReference<>(c);
            callback = cb;
        }

        public void closeAll() {
            closing = true;
            // getConnections() is the library's own socket set. The local list is cleared
            // directly, because onClose bails out while closing is true.
            for (WebSocket s : getConnections()) {
                Log.d(TAG, "(Server) Close socket " + s.getRemoteSocketAddress().getHostName());
                s.close();
            }
            connections.clear();
        }

        @Override
        public void stop() {
            closing = true;
            try {
                // WebSocketServer.stop closes all sockets and waits for the server threads.
                // connections is cleared even if that wait fails.
                super.stop();
            } catch (IOException | InterruptedException e) {
                Log.e(TAG, "(Server) Error occurred during closing socket", e);
            } finally {
                connections.clear();
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, org.java_websocket.handshake.ClientHandshake clientHandshake) {
            String name = webSocket.getRemoteSocketAddress().getHostName();
            String address = webSocket.getRemoteSocketAddress().getAddress().getHostAddress();
            // The id is the text of the local socket address followed by the text of the remote
            // one.
            String connId = getLocalSocketAddress(webSocket) + getRemoteSocketAddress(webSocket).toString();
            Log.d(TAG, "(Server) onOpen: peer ip=" + address + ", connection id=" + connId);
            ConnectableDevice client = new ConnectableDevice(name, NetworkType.Wifi, address);
            // Re-arms close reporting after an earlier closeAll or stop.
            closing = false;
            WebSocketConnection conn = createConnection(connId, client, webSocket, 1);
            connections.add(conn);
            try {
                // Flag 1 marks a server-side (incoming) connection; WsClient passes 0.
                callback.onSendFinish(conn, 1);
            } catch (Exception e) {
                Log.e(TAG, "(Server) onOpen: error occurred during invoking callback", e);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Log.d(TAG, "(Server) onClose: " + (remote ? "remote" : "local") +
                    ", code=" + code + ", reason=" + reason);

            // Skipped during a deliberate shutdown. A socket missing from the list, for example
            // one already cleared, is only logged.
            if (!closing && !connections.isEmpty()) {
                WebSocketConnection found = null;
                int foundIndex = 0;
                for (int i = 0; i < connections.size(); i++) {
                    WebSocketConnection conn2 = connections.get(i);
                    if (isSameSocket(conn2.getSocket(), conn)) {
                        found = conn2;
                        foundIndex = i;
                        break;
                    }
                }
                if (found == null) {
                    Log.w(TAG, "(Server) onClose: cannot find the connection to be closed");
                    return;
                }

                // close2 receives 1 when the peer closed and 0 for a local close. It runs before
                // the listener hears onConnectionError, and the entry is removed afterwards.
                found.close2(remote ? 1 : 0);
                Log.v(TAG, "(Server) onClose: " + found.toString());
                try {
                    callback.onConnectionError(found.getId(), NetworkType.Wifi);
                } catch (Exception e) {
                    Log.e(TAG, "(Server) onClose: error occurred during invoking callback", e);
                }
                connections.remove(found);
            }
        }

        private boolean isSameSocket(WebSocket s1, WebSocket s2) {
            // Plain reference equality on the library's socket object. Two nulls never match.
            return s1 != null && s2 != null && s1 == s2;
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            for (WebSocketConnection c : connections) {
                if (isSameSocket(c.getSocket(), webSocket)) c.receiveMessage(message);
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            for (WebSocketConnection c : connections) {
                // ByteBuffer.array() passes the whole backing array, not just the bytes between
                // position and limit.
                if (isSameSocket(c.getSocket(), conn)) c.receive(message.array());
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            Log.e(TAG, "(Server) onError: exception occurred on socket", ex);
        }

        @Override
        public void onStart() {
            Log.i(TAG, "(Server) onStart: WebSocket server started");
        }
    }

    /**
     * A non-static inner class, so onClose and closeClient can clear the enclosing connector's
     * client field.
     */
    private class WsClient extends org.java_websocket.client.WebSocketClient {

        private WeakReference<Context> context;
        /**
         * Set only by closeClient. It stops a late onOpen from publishing a connection and stops
         * onClose from reporting an error.
         */
        private boolean closed = false;
        private WebSocketConnection connection;
        private NetworkComponent.ConnectionListener callback;

        public WsClient(Context c, URI uri, NetworkComponent.ConnectionListener cb) {
            super(uri);
            context = new WeakReference<>(c);
            callback = cb;
            initSsl(uri);
        }

        @Override
        public void onOpen(ServerHandshake hShake) {
            String name = getRemoteSocketAddress().getHostName();
            String address = getRemoteSocketAddress().getAddress().getHostAddress();
            String connId = getLocalSocketAddress().toString() + getRemoteSocketAddress().toString();
            Log.d(TAG, "(Client) onOpen: peer ip=" + address + ", connection id=" + connId);
            ConnectableDevice server = new ConnectableDevice(name, NetworkType.Wifi, address);
            // closeClient ran before the handshake finished, so the socket is closed without
            // building a connection.
            if (closed) {
                close();
                return;
            }
            connection = createConnection(connId, server, this, 0);
            try {
                callback.onSendFinish(connection, 0);
            } catch (Exception e) {
                Log.e(TAG, "(Client) onOpen: error occurred during invoking callback", e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.d(TAG, "(Client) onClose: " + (remote ? "remote" : "local") +
                    " code=" + code + " reason=" + reason);

            // Only an unexpected close with an established connection is reported. Deliberate
            // closes and failures before open fall through to the cleanup below.
            if (!closed && connection != null) {
                connection.close2(remote ? 1 : 0);
                try {
                    callback.onConnectionError(connection.getId(), NetworkType.Wifi);
                } catch (Exception e) {
                    Log.e(TAG, "(Client) onClose: error occurred during invoking callback", e);
                }
            }
            connection = null;
            // A newer client that connect() has already installed is left in place.
            if (client == this) client = null;
        }

        @Override
        public void onMessage(String message) {
            Log.d(TAG, "(Client) onMessage: " + message);
            // Messages arrive only after onOpen has set connection, unless closed was already set.
            connection.receiveMessage(message);
        }

        @Override
        public void onMessage(ByteBuffer message) {
            Log.d(TAG, "(Client) onMessage: data size=" + message.array().length);
            connection.receive(message.array());

        }

        @Override
        public void onError(Exception ex) {
            Log.e(TAG, "(Client) onError: exception occurred", ex);
            // Extract the peer host from the URI ("ws://host:port")
            String m = getURI().toString();
            String[] sList = m.split(":");
            String ip = sList[1].substring(2, sList[1].length());
            // The listener gets a ClientConnection whose only real content is the peer device
            // carrying the failed host's IP. The id and the peer name are the literal "empty".
            ClientConnection con = new ClientConnection(NetworkType.Wifi, context.get(), "empty", null, new ConnectableDevice("empty", NetworkType.Wifi, ip), null);
            try {
                // Errors thrown by the listener are swallowed here, unlike the other callbacks,
                // which log them.
                callback.onClose(con, 0x3001);
            } catch (Exception e) {
            }

        }

        /**
         * Before open there is no connection, so the raw socket is closed. After open the wrapped
         * connection is closed with flag 0 and the connector's reference is dropped straight away.
         */
        public void closeClient() {
            closed = true;
            if (connection != null) {
                connection.close2(0);
                connection = null;
                client = null;
            } else {
                close();
            }
        }

        private WebSocketConnection createConnection(String connectionId,
                                                     ConnectableDevice server,
                                                     WebSocket socket,
                                                     int connectFlag) {
            ConnectableDevice host = new ConnectableDevice(
                    NetworkUtils.getBluetoothName(),
                    NetworkType.Wifi,
                    NetworkUtils.getWifiIpAddress(context.get()));
            WebSocketConnection wsConn = new WebSocketConnection(
                    context.get(),
                    connectionId,
                    host,
                    server,
                    socket,
                    callback);

            Log.d(TAG, "(Client) createConnection: name=" + server.getId() +
                    ", addr=" + server.getAddress());
            return wsConn;
        }


        /**
         * Only a "wss" scheme gets a TLS socket installed before connecting. Other schemes keep
         * the library's plain socket, and a TLS setup failure is logged and also leaves the plain
         * socket.
         */
        private void initSsl(URI uri) {


            String scheme = uri.getScheme();
            if (scheme != null && scheme.equals("wss")) {

                try {
                    SSLContext ctx = SSLContext.getInstance("TLS");
                    // Default trust managers verify the server certificate
                    ctx.init(null, null, new SecureRandom());
                    setSocket(ctx.getSocketFactory().createSocket());
                } catch (Exception e) {
                    Log.e(TAG, "(Client) initSsl: failed to create SSL socket", e);
                }
            }
        }

        /**
         * A connection that cannot send or report availability. It exists only to carry peer
         * identity into the listener's onClose from onError.
         */
        private class ClientConnection extends UnderlyingConnection {

            protected ClientConnection(NetworkType networkType, Context context, String id, ConnectableDevice localDevice, ConnectableDevice peerDevice, ConnectionListener callback) {
                super(networkType, context, id, localDevice, peerDevice, callback);
            }

            @Override
            protected void onFlagClose(int flag) {

            }

            @Override
            protected boolean isAvailable() {
                return false;
            }

            @Override
            protected void sendText(String text) throws Exception {

            }

            @Override
            protected void sendBytes(byte[] data) throws Exception {

            }

        }
    }
}
