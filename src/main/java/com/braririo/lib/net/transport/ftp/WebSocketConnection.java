/*
 * Adapts an org.java_websocket WebSocket to UnderlyingConnection and always reports the Wifi
 * network type. Text and byte payloads go straight to the socket, and the first close flag closes
 * the socket and releases it.
 */
package com.braririo.lib.net.transport.ftp;

import android.content.Context;

import com.braririo.lib.net.ConnectableDevice;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.core.NetworkComponent;
import com.braririo.lib.net.core.UnderlyingConnection;

import org.java_websocket.WebSocket;

public class WebSocketConnection extends UnderlyingConnection {
    private WebSocket socket;

    public WebSocketConnection(Context context, String serviceId, ConnectableDevice thisDevice, ConnectableDevice otherDevice, WebSocket socket, NetworkComponent.ConnectionListener listener) {
        super(NetworkType.Wifi, context, serviceId, thisDevice, otherDevice, listener);
        this.socket = socket;
    }

    /**
     * Nulls the socket after one close() call, so repeated close flags do nothing and isAvailable
     * turns false.
     */
    @Override
    protected void onFlagClose(int flag) {
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }

    }

    public WebSocket getSocket() {
        return this.socket;
    }

    @Override
    protected void sendText(String data) throws Exception {
        // This assumes the socket is still held; after a close flag it is null, so callers check
        // isAvailable before sending.
        this.socket.send(data);
    }

    @Override
    protected boolean isAvailable() {
        // This turns false once a close flag has released the socket, or once the socket reports
        // it is no longer open, for example after the peer closes it.
        return this.socket != null && this.socket.isOpen();
    }

    @Override
    protected void sendBytes(byte[] data) throws Exception {
        this.socket.send(data);
    }
}
