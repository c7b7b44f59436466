/*
 * Base for transport connectors: it records the network type and the listener that receives the
 * connection events, and leaves start, connect, stop and reset to subclasses.
 */
package com.braririo.lib.net.core;

import android.content.Context;

import com.braririo.lib.net.ConnectionParams;
import com.braririo.lib.net.NetworkType;

public abstract class NetworkComponent extends ServiceComponent {
    private NetworkType type = null;
    protected Context context2;
    protected ConnectionListener listener;

    protected NetworkComponent(Context context, NetworkType type, String name, ConnectionListener listener) {
        super(context, name);
        // Kept as a strong reference, unlike the weak one held by ServiceComponent.
        context2 = context;
        this.listener = listener;

        this.type = type;
    }

    public abstract void start();

    public abstract void connect(String ip, ConnectionParams params);

    public abstract void stop();

    public abstract void reset();
    
    /**
     * Callbacks for send progress, closing, connection errors and incoming text; four of the six
     * declare Exception, so callers wrap them in try blocks.
     */
    public interface ConnectionListener {
        void onSendStart(UnderlyingConnection connection, String filePath, String role);
        void onSendProgress(UnderlyingConnection connection, String filePath, String role, double progress);
        void onSendFinish(UnderlyingConnection connection, int reason) throws Exception;
        void onClose(UnderlyingConnection connection, int reason) throws Exception;
        void onConnectionError(String cid, NetworkType type) throws Exception;
        void onReceive(UnderlyingConnection connection, String message) throws Exception;
    }
}
