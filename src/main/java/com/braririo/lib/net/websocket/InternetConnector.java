/*
 * Manages a single WebSocket session to a relay server. connect builds the server URL from the
 * address and parameters, reuses a live client on the same host, or else logs out and closes the
 * old client before starting a new one. On open, the inner client creates an InternetConnection,
 * sends a login command and then asks for the contact list every ten seconds while the socket
 * stays open. Incoming JSON commands edit the contacts set that the connection relays text to, and
 * report success, close or error to the listener; binary frames go straight to the connection.
 * logout marks the client as closing so its open and close handlers stay quiet.
 */
package com.braririo.lib.net.websocket;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.Log;

import com.braririo.lib.net.ConnectableDevice;
import com.braririo.lib.net.ConnectionParams;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.core.NetworkComponent;
import com.braririo.lib.net.core.UnderlyingConnection;
import com.braririo.lib.net.util.NetworkUtils;
import com.braririo.lib.crypto.Sha256Hash;

import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetConnector extends NetworkComponent {

    private InternetClient client;
    /**
     * Overwritten in the constructor by the device type and passed to each client as its role; the
     * value "robot" changes how login, contact and message replies are handled.
     */
    private String robotName = "non-robot";
    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, so the
     * connector must be created on a looper thread, and the contact poll runs there.
     */
    private Handler handler = new Handler();

    public InternetConnector(Context context, final ConnectionListener listener) {
        super(context, NetworkType.Internet, InternetConnector.class.getName(), listener);
        robotName = NetworkUtils.getDeviceType(context);
    }

    @Override
    public void onInitialize() {

    }

    @Override
    public void onDeinitialize() {
        // Closing here without logout leaves the client's closing flag false, so its close handler
        // still reports a connection error to the listener.
        if (client != null) {
            client.close();
            client = null;
        }
    }

    @Override
    public void connect(String address, ConnectionParams params) {
        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("Invalid peer address: " + address);
        } else if (params == null) {
            throw new IllegalArgumentException("Invalid connection parameters. ");
        }

        // prepare parameters
        String scheme = params.getParamOrDefault("scheme", "ws://");
        String accessToken = params.getParam("access_token");
        String securityToken = params.getParam("security_token");
        String port = params.getParam("port");

        // If the current client's socket already points at this host and either state check
        // passes, no new socket is made; success is reported through onSendFinish once the
        // connection exists.
        if (client != null) {
            WebSocket socket = client.getConnection();
            if (socket != null) {
                if (socket.getRemoteSocketAddress() != null &&
                        address.equals(socket.getRemoteSocketAddress().getHostName()) &&
                        (socket.isConnecting() || socket.isOpen())){
                    Log.i("InternetConnector", "Same server (" + address + ") has been already connected");
                    if (client.listener != null && client.connection != null) {
                        try {
                            client.listener.onSendFinish(client.connection, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                }
            }

        }

        // server url
        String url = scheme + address;
        if (port != null) {
            url += ":" + port;
        }

        if (securityToken == null) {
            url += "?token=" + accessToken;
        }
        else {
            url += "?token=" + accessToken + "&securityToken=" + securityToken;
        }

        // tokens are left out of the logs
        String safeUrl = url.substring(0, url.indexOf("?token="));
        Log.d("InternetConnector", "url = " + safeUrl);

        URI serverUri = null;
        try {
            serverUri = new URI(url);
        } catch (URISyntaxException e) {
            Log.e("InternetConnector", "startConnect: unknown uri syntax: " + safeUrl, e);
            return;
        }

        // end the previous session before replacing its client
        if (client != null) {
            // logout sets the old client's closing flag first, so its later close does not reach
            // the listener as an error.
            client.logout();
            client.close();
        }

        // attempt to connect
        client = new InternetClient(getContext(), serverUri, params, robotName, listener);

        // WebSocketClient.connect returns at once and connects on its own thread; the result
        // arrives through onOpen or onError.
        client.connect();
    }

    @Override
    public void start() {
        // Ends any current session and forgets the client, so the next connect builds a new one
        // instead of matching the old socket.
        if (client != null) {
            client.logout();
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
     * Handles one socket's lifetime and the server's JSON command protocol; it owns the contacts
     * set and the single InternetConnection made for the socket.
     */
    private class InternetClient extends WebSocketClient {

        private WeakReference<Context> contextRef;
        private InternetConnection connection;
        private ConnectionParams params;
        private NetworkComponent.ConnectionListener listener;
        private String clientId;
        private String role;
        /**
         * Set by logout so the close handler skips the error report for a deliberate close.
         * A client that opens after it was set closes again.
         */
        private boolean closing = false;
        /**
         * The same set object is given to the connection and passed again through setPeers, so
         * each add or remove here changes who sendText addresses.
         */
        private Set<String> contacts = new ArraySet<>();

        /**
         * Delay between contact-list requests: 10 * 1000 ms, or ten seconds.
         */
        private final long timeoutMillis = 10 * 1000L;

        InternetClient(Context context, URI serverUrl, ConnectionParams params, String role, NetworkComponent.ConnectionListener listener) {

            super(serverUrl);
            this.contextRef = new WeakReference<>(context);
            this.params = params;
            this.role = role;
            this.listener = listener;
            this.clientId = params.getParam("clientId");

            Log.v("InternetConnector", "login with client id: " + this.clientId);

            // Runs in the constructor because the socket has to be set before connect is called.
            initSsl(serverUrl);
        }

        @Override
        public void onOpen(ServerHandshake handshakeData) {
            String peerName = getRemoteSocketAddress().getHostName();
            String peerAddress = getRemoteSocketAddress().getAddress().getHostAddress();
            // The id joins the local and remote socket address strings, so it is unique per local
            // port and server endpoint.
            String connectionId = getLocalSocketAddress().toString() + getRemoteSocketAddress().toString();

            Log.d("InternetConnector", "onOpen: peer ip=" + peerAddress + ", connection id=" + connectionId);

            // create connection - there's only one peer of Internet connection
            ConnectableDevice peer = new ConnectableDevice(peerName, NetworkType.Internet, peerAddress);

            // A client that was logged out while it was still connecting closes here, before it
            // makes a connection or sends a login.
            if (this.closing) {
                close();
                return;
            }

            this.connection = this.createConnection(connectionId, peer, this, 0);

            // Login is sent before polling starts, so the first contact-list request follows it by
            // ten seconds.
            sendLogin();

            schedulePoll();
        }

        private void sendLogin() {
            Log.d("InternetConnector", "Login to nuwa server");
            JSONObject command = new JSONObject();
            String user = this.params.getParam("user");
            String password = this.params.getParam("password");
            String miboId = this.params.getParam("miboId");
            String device = this.params.getParam("device");
            try {

                command.put("cmd", "login");
                JSONObject data = new JSONObject();
                data.put("user", user);

                // Below API 19 the password field is left out of the login data altogether.
                if (Build.VERSION.SDK_INT >= 19) {
                    data.put("password", Sha256Hash.sha256(password));
                }

                data.put("miboId", miboId);
                data.put("clientId", this.clientId);
                data.put("device", device);
                command.put("data", data);
                send(command.toString());
            } catch (JSONException e) {
                Log.e("InternetConnector", "Failed to create login command", e);
            }
        }

        private void sendLogout() {
            Log.v("InternetConnector", "Logout from nuwa server");
            JSONObject command = new JSONObject();
            try {
                command.put("cmd", "logout");
                command.put("data", new JSONObject());
                send(command.toString());
            } catch (JSONException e) {
                Log.e("InternetConnector", "Failed to create logout command", e);
            }
        }

        /**
         * Sent by each poll; the reply is handled with update_contact_list in onMessage.
         */
        private void sendContactList() {
            JSONObject command = new JSONObject();
            try {
                command.put("cmd", "get_contact_list");
                command.put("data", new JSONObject());
                Log.d("InternetConnector", "send command=" + command.toString());
                send(command.toString());
            } catch (JSONException e) {
                Log.e("InternetConnector", "Failed to create login command", e);
            }
        }

        /**
         * Expects {"cmd": ..., "data": {...}}; a missing cmd or data throws, and the exception is
         * caught and printed, while unknown commands are ignored.
         */
        @Override
        public void onMessage(String message) {
            Log.d("InternetConnector", "onMessage: " + message);

            try {
                JSONObject obj = new JSONObject(message);
                String cmd = obj.getString("cmd");
                JSONObject data = obj.getJSONObject("data");
                switch (cmd) {
                    case "login":
                        // A robot gets its peers from incoming pass_message senders, so it ignores
                        // the login reply.
                        if ("robot".equals(this.role)) {
                            Log.d("InternetConnector", "No need to further process the login response");
                            return;
                        }

                        String controllers = null;

                        JSONArray controllerList = data.getJSONArray("list");
                        int len = controllerList.length();
                        // Takes the first id starting with "0" as the controller, e.g. the list
                        // ["1a","0b","0c"] gives "0b".
                        for (int i = 0; i < len; ++i) {
                            String id = controllerList.optString(i);
                            if (id.startsWith("0")) {
                                controllers = id;
                                break;
                            }
                        }

                        if (controllers != null) {
                            // update connection to set peers
                            contacts.add(controllers);
                            this.connection.setPeers(contacts);
                            this.listener.onSendFinish(this.connection, 0);
                        }
                        else {
                            // With no such id, the controller role gets onClose instead of
                            // success.
                            this.listener.onClose(this.connection, 12289);
                        }
                        break;

                    case "logout":
                        // A server-side logout empties the peers, so further text is not sent to
                        // anyone.
                        this.contacts.clear();
                        this.connection.setPeers(this.contacts);
                        this.listener.onConnectionError(this.connection.getId(), NetworkType.Internet);
                        break;

                    case "get_contact_list":
                    case "update_contact_list":
                        // This local list shadows the contacts field, which is why the field is
                        // always reached through this.
                        JSONArray contacts = data.getJSONArray("list");
                        if ("robot".equals(this.role)) {
                            // A robot keeps only contacts still on the server's list, e.g.
                            // contacts {"0a","0b"} with list ["0b"] leave {"0b"}; ids are never
                            // added here.
                            Iterator<String> it = this.contacts.iterator();
                            while (it.hasNext()) {
                                String id = it.next();
                                boolean toKeep = false;
                                for (int i = 0; i < contacts.length(); ++i) {
                                    if (contacts.getString(i).equals(id)) {
                                        toKeep = true;
                                        break;
                                    }
                                }
                                if (!toKeep) {
                                    it.remove();
                                }
                            }
                        }
                        else {
                            boolean hasController = false;
                            for (int i = 0; i < contacts.length(); ++i) {
                                String id = contacts.getString(i);
                                if (id.startsWith("0")) {
                                    hasController = true;
                                    break;
                                }
                            }

                            // Any other role keeps its peers while the list holds at least one id
                            // starting with "0", and otherwise clears them and reports an error.
                            if (!hasController) {
                                this.contacts.clear();
                                this.connection.setPeers(this.contacts);
                                this.listener.onConnectionError(this.connection.getId(), NetworkType.Internet);
                            }
                        }
                        break;

                    case "pass_message":
                        if (data != null) {
                            if ("robot".equals(this.role)) {

                                String from = data.getString("from");
                                // A robot learns peers from senders: the first message from a new
                                // id adds it and reports success once, while later ones only
                                // deliver.
                                if (!this.contacts.contains(from)) {
                                    Log.d("InternetConnector", "Add " + from + " into set");
                                    this.contacts.add(from);

                                    this.connection.setPeers(this.contacts);
                                    listener.onSendFinish(this.connection, 0);
                                }
                            }

                            // Every role hands the payload to the connection after any peer
                            // update.
                            String msg = data.getString("msg");
                            connection.receiveMessage(msg);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            Log.d("InternetConnector", "(Client) onMessage: data size=" + bytes.array().length);
            // Binary frames bypass the JSON protocol and go to the connection as raw bytes.
            connection.receive(bytes.array());
        }

        @Override
        public void onClose(int i, String s, boolean remote) {
            Log.d("InternetConnector", "(Client) onClose: " +
                    (remote ? "remote" : "local") +
                    " code=" + i + " reason=" + s);

            // Stops the poll first so no contact request is posted after the socket has closed.
            cancelPoll();

            if (!this.closing && this.connection != null) {
                // Passes 1 when the server closed the socket and 0 when it was closed locally; a
                // deliberate logout skips both this and the error callback.
                this.connection.close2(remote ? 1 : 0);
                try {
                    listener.onConnectionError(this.connection.getId(), NetworkType.Internet);
                } catch (Exception ex) {
                    Log.e("InternetConnector", "(Client) onClose: error occurred during invoking callback", ex);
                }
            }
            // Cleared in every case so later messages and logout ignore the dead connection.
            this.connection = null;
        }

        @Override
        public void onError(Exception e) {
            Log.e("InternetConnector", "(Client) onError: exception occurred", e);

            String ip = getURI().getScheme() + "://" + getURI().getHost();
            String[] ipArray = ip.split(":");
            ip = ipArray[1].substring(2, ipArray[1].length());

            InternetClient.NullConnection connection;
            ConnectableDevice device = new ConnectableDevice("empty", NetworkType.Internet, ip);
            connection = new InternetClient.NullConnection(NetworkType.Internet, this.contextRef.get(),
                    "empty", null, device, null);

            try {
                listener.onClose(connection, 12289);
            } catch (Exception ex) {
                //ignore
            }
        }

        /**
         * Sets closing first so a pending onOpen closes straight away and onClose stays silent;
         * the logout command goes out only if a connection was made.
         */
        public void logout() {
            this.closing = true;
            if (this.connection != null) {
                sendLogout();
                this.connection.close2(0);
                this.connection = null;
            }
        }

        private InternetConnection createConnection(String connectionId, ConnectableDevice peer, WebSocket socket, int state) {
            String myAddress = null;
            try {
                // The local address comes from the broadcast address lookup and stays null if that
                // fails or finds none.
                java.net.InetAddress broadcast = NetworkUtils.findBroadcastInetAddress();
                myAddress = broadcast != null ? broadcast.getHostAddress() : null;
            } catch (SocketException e) {
                e.printStackTrace();
            }
            Log.d("InternetConnector", "Host IP:" + myAddress);

            String hostname = NetworkUtils.getBluetoothName();
            ConnectableDevice my = new ConnectableDevice(hostname, NetworkType.Internet, myAddress);

            // prepare underlying connection
            InternetConnection connection = new InternetConnection(contextRef.get(), connectionId,
                    my, peer, socket, clientId, contacts, this.listener);

            Log.d("InternetConnector", "createConnection: name=" + peer.getId() + ", addr=" + peer.getAddress());

            return connection;
        }

        /**
         * Never available and silently drops every send; it only carries the server host to
         * onClose from onError.
         */
        private class NullConnection extends UnderlyingConnection {

            protected NullConnection(NetworkType type, Context context, String connectionId, ConnectableDevice my, ConnectableDevice peer, NetworkComponent.ConnectionListener listener) {
                super(type, context, connectionId, my, peer, listener);
            }

            @Override
            protected void onFlagClose(int flag) {
            }

            @Override
            protected boolean isAvailable() {
                return false;
            }

            @Override
            protected void sendText(String data) throws Exception {
            }

            @Override
            protected void sendBytes(byte[] data) throws Exception {
                return;
            }
        }

        private void initSsl(URI serverUri)
        {
            String scheme = serverUri.getScheme();
            // Only "wss" URIs get a TLS socket; the null key and trust managers mean the platform
            // defaults are used.
            if(scheme != null && scheme.equals("wss"))
            {
                try{
                    Log.d("InternetConnector","initSsl");
                    SSLContext sslContext = SSLContext.getInstance( "TLS" );
                    // default trust managers verify the server certificate
                    sslContext.init(null, null, new SecureRandom());
                    setSocket(sslContext.getSocketFactory().createSocket());
                }
                catch (Exception ex)
                {
                    // On failure the error is logged and no socket is set here.
                    Log.e("InternetConnector", "(Client) initSsl: failed to create SSL socket", ex);
                }

            }
        }

        private void schedulePoll() {

            // Each run of pollTask posts it again, so polling continues every ten seconds until
            // the socket is no longer open or cancelPoll removes it.
            handler.postDelayed(pollTask, timeoutMillis);
        }

        private void cancelPoll() {

            handler.removeCallbacks(pollTask);
        }

        Runnable pollTask = new Runnable() {
            @Override
            public void run() {

                // The open check ends the loop once the socket is closed, even if cancelPoll was
                // never called.
                if (InternetClient.this.isOpen()) {
                    sendContactList();
                    schedulePoll();
                }
            }
        };
    }
}
