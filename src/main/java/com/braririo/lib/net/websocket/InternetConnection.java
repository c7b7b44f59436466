/*
 * Sends text through a WebSocket relay server by wrapping each outgoing string in a "pass_message"
 * JSON command, one for each peer id in a set; raw bytes go to the socket unwrapped. The owning
 * client supplies the socket, its own client id and the peer set, and swaps the set through
 * setPeers as the server reports contacts. Closing drops the socket, after which isAvailable
 * reports false.
 */
package com.braririo.lib.net.websocket;

import android.content.Context;
import android.util.Log;

import com.braririo.lib.net.ConnectableDevice;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.core.NetworkComponent;
import com.braririo.lib.net.core.UnderlyingConnection;

import java.util.Set;

import org.java_websocket.WebSocket;
import org.json.JSONObject;

public class InternetConnection extends UnderlyingConnection {

    private WebSocket socket;
    private String clientId;
    /**
     * Ids that each text message is addressed to; InternetConnector hands in its own contacts set,
     * so its later edits take effect here without a setPeers call.
     */
    private Set<String> peers;

    public InternetConnection(Context context, String connectionId, ConnectableDevice my, ConnectableDevice peer,
                              WebSocket socket, String clientId, Set<String> peers,
                              NetworkComponent.ConnectionListener listener) {
        super(NetworkType.Internet, context, connectionId, my, peer, listener);
        this.socket = socket;
        this.clientId = clientId;
        this.peers = peers;
    }

    public synchronized void setPeers(Set<String> peers) {
        this.peers = peers;
    }

    @Override
    protected void onFlagClose(int flag) {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    protected boolean isAvailable() {
        return socket != null && socket.isOpen();
    }

    /**
     * Writes one frame per peer, so with peers {"0a","0b"} the same data goes out twice; a null or
     * empty set sends nothing and raises no error.
     */
    @Override
    protected void sendText(String data) throws Exception {
        if (peers != null) {
            for (String peer : peers) {
                JSONObject command = new JSONObject();
                command.put("cmd", "pass_message");
                JSONObject message = new JSONObject();
                message.put("from", clientId);
                message.put("to", peer);
                message.put("msg", data);
                command.put("data", message);
                Log.d("InternetConnection", "msg=" + command.toString());
                socket.send(command.toString());
            }
        }
    }

    /**
     * Bytes carry no addressing, unlike text.
     */
    @Override
    protected void sendBytes(byte[] data) throws Exception {
        socket.send(data);
    }
}
