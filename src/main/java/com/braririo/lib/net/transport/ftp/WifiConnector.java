package com.braririo.lib.net.transport.ftp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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

import javax.net.ssl.SSLContext;

import org.java_websocket.c_2;
import org.java_websocket.e.h;

public class WifiConnector extends NetworkComponent {

    private static final String TAG = "WifiConnector";

    private WsServer server;
    private WsClient client;

    public WifiConnector(Context context, ConnectionListener listener) {
        super(context, NetworkType.Wifi, WifiConnector.class.getName(), listener);
    }

    @Override
    public void onInitialize() {
        server = new WsServer(getContext(), listener);
        server.i();
    }

    @Override
    public void onDeinitialize() {
        server.b();
        server = null;
        if (client != null) {
            client.b();
            client = null;
        }
    }

    @Override
    public void connect(String id, ConnectionParams params) {
        Log.i(TAG, "startConnect peerAddress=" + id);
        if (TextUtils.isEmpty(id)) throw new RuntimeException("Invalid peer address: " + id);

        if (client != null) {
            c_2 websocket = client.k();
            if (websocket != null && id.equals(websocket.c().getAddress().getHostAddress())) {
                if (websocket.d() || websocket.e()) {
                    Log.i(TAG, "Same server (" + id + ") has been already connected");
                    if (client.callback != null) {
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
        String urlStr = "ws://" + id + ":9999";
        URI uri;
        try {
            uri = new URI(urlStr);
        } catch (URISyntaxException e) {
            Log.e(TAG, "startConnect: unknown uri syntax: " + urlStr, e);
            return;
        }
        client = new WsClient(getContext(), uri, listener);
        client.j();

    }

    @Override
    public void stopConnect() {
        Log.i(TAG, "stopConnect");
        server.closeAll();
        if (client != null) {
            client.close();
            client = null;
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    private static class WsServer extends org.java_websocket.g.b {

        private WeakReference<Context> context;
        private NetworkComponent.ConnectionListener callback;
        private List<WebSocketConnection> connections = new ArrayList<>();
        private boolean closing = false;

        private WebSocketConnection createConnection(String connectionId,
                                                     ConnectableDevice client,
                                                     c_2 socket,
                                                     int connectFlag) {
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
            for (c_2 s : j()) {
                Log.d(TAG, "(Server) Close socket " + s.c().getHostName());
                s.b();
            }
            connections.clear();
        }

        @Override
        public void b() {
            closing = true;
            try {
                super.b();
            } catch (IOException | InterruptedException e) {
                Log.e(TAG, "(Server) Error occurred during closing socket", e);
            } finally {
                connections.clear();
            }
        }

        @Override
        public void a(c_2 webSocket, org.java_websocket.e.a_2 clientHandshake) {
            String name = webSocket.c().getHostName();
            String address = webSocket.c().getAddress().getHostAddress();
            String connId = c(webSocket) + b(webSocket).toString();
            Log.d(TAG, "(Server) onOpen: peer ip=" + address + ", connection id=" + connId);
            ConnectableDevice client = new ConnectableDevice(name, NetworkType.Wifi, address);
            closing = false;
            WebSocketConnection conn = createConnection(connId, client, webSocket, 1);
            connections.add(conn);
            try {
                callback.onSendFinish(conn, 1);
            } catch (Exception e) {
                Log.e(TAG, "(Server) onOpen: error occurred during invoking callback", e);
            }
        }

        @Override
        public void a(c_2 conn, int code, String reason, boolean remote) {
            Log.d(TAG, "(Server) onClose: " + (remote ? "remote" : "local") +
                    ", code=" + code + ", reason=" + reason);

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

                found.close2(remote ? 1 : 0);
                Log.v(TAG, "(Server) onClose: " + found.toString());
                try {
                    callback.onConnectionError(found.getId(), NetworkType.Wifi);
                } catch (Exception e) {
                    Log.e(TAG, "(Server) onClose: error occurred during invoking callback", e);
                }
                connections.remove(foundIndex);
            }
        }

        private boolean isSameSocket(c_2 s1, c_2 s2) {
            return s1 != null && s2 != null && s1 == s2;
        }

        @Override
        public void a(c_2 webSocket, String message) {
            for (WebSocketConnection c : connections) c.receiveMessage(message);
        }

        @Override
        public void a(c_2 conn, ByteBuffer message) {
            for (WebSocketConnection c : connections) c.receive(message.array());
        }

        @Override
        public void a(c_2 conn, Exception ex) {
            Log.e(TAG, "(Server) onError: exception occurred on socket", ex);
        }

        @Override
        public void c() {
            Log.i(TAG, "(Server) onStart: WebSocket server started");
        }
    }

    private class WsClient extends org.java_websocket.a.a_2 {

        private WeakReference<Context> context;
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
        public void a(h hShake) {
            String name = c().getHostName();
            String address = c().getAddress().getHostAddress();
            String connId = n().toString() + c().toString();
            Log.d(TAG, "(Client) onOpen: peer ip=" + address + ", connection id=" + connId);
            ConnectableDevice server = new ConnectableDevice(name, NetworkType.Wifi, address);
            closed = false;
            connection = createConnection(connId, server, this, 0);
            try {
                callback.onSendFinish(connection, 0);
            } catch (Exception e) {
                Log.e(TAG, "(Client) onOpen: error occurred during invoking callback", e);
            }
        }

        @Override
        public void a(int code, String reason, boolean remote) {
            Log.d(TAG, "(Client) onClose: " + (remote ? "remote" : "local") +
                    " code=" + code + " reason=" + reason);

            if (!closed && connection != null) {
                connection.close2(remote ? 1 : 0);
                try {
                    callback.onConnectionError(connection.getId(), NetworkType.Wifi);
                } catch (Exception e) {
                    Log.e(TAG, "(Client) onClose: error occurred during invoking callback", e);
                }
            }
            connection = null;
            client = null;
        }

        @Override
        public void a(String message) {
            Log.d(TAG, "(Client) onMessage: " + message);
            connection.receiveMessage(message);
        }

        @Override
        public void a(ByteBuffer message) {
            Log.d(TAG, "(Client) onMessage: data size=" + message.array().length);
            connection.receive(message.array());

        }

        @Override
        public void a(Exception ex) {
            Log.e(TAG, "(Client) onError: exception occurred", ex);
            // Extract the peer host from the URI ("ws://host:port")
            String m = i().toString();
            String[] sList = m.split(":");
            String ip = sList[1].substring(2, sList[1].length());
            ClientConnection con = new ClientConnection(NetworkType.Wifi, context.get(), "empty", null, new ConnectableDevice("empty", NetworkType.Wifi, ip), null);
            try {
                callback.onClose(con, 0x3001);
            } catch (Exception e) {
            }

        }

        public void close() {
            closed = true;
            if (connection != null) {
                connection.close2(0);
                connection = null;
                client = null;
            }
        }

        private WebSocketConnection createConnection(String connectionId,
                                                     ConnectableDevice server,
                                                     c_2 socket,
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


        private void initSsl(URI uri) {


            String scheme = uri.getScheme();
            if (scheme != null && scheme.equals("wss")) {

                try {
                    SSLContext ctx = SSLContext.getInstance("TLS");
                    // Default trust managers verify the server certificate
                    ctx.init(null, null, new SecureRandom());
                    a(ctx.getSocketFactory().createSocket());
                } catch (Exception e) {
                    Log.e(TAG, "(Client) initSsl: failed to create SSL socket", e);
                }
            }
        }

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
