package com.braririo.lib.net.transport.ftp;

import android.content.Context;

import com.braririo.lib.net.ConnectableDevice;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.transport.TransportManager;
import com.braririo.lib.net.core.UnderlyingConnection;

import org.java_websocket.c_2;

public class WebSocketConnection extends UnderlyingConnection {
    private c_2 socket;

    public WebSocketConnection(Context context, String serviceId, ConnectableDevice thisDevice, ConnectableDevice otherDevice, c_2 socket, TransportManager.ConnectionListener listener) {
        super(NetworkType.Wifi, context, serviceId, thisDevice, otherDevice, listener);
        this.socket = socket;
    }

    /**
     * Nulls the socket after one b() call, so repeated close flags do nothing and isAvailable
     * turns false.
     */
    @Override
    protected void onFlagClose(int flag) {
        if (this.socket != null) {
            this.socket.b();
            this.socket = null;
        }

    }

    public c_2 getSocket() {
        return this.socket;
    }

    /**
     * sendText and sendBytes need a socket that onFlagClose has not yet cleared.
     */
    @Override
    protected void sendText(String data) throws Exception {
        this.socket.b(data);
    }

    @Override
    protected boolean isAvailable() {
        return this.socket != null && this.socket.e();
    }

    @Override
    protected void sendBytes(byte[] data) throws Exception {
        this.socket.a(data);
    }
}
