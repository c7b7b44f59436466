/*
 * Base for one link between two devices that carries plain text and binary frames through the
 * subclass methods sendText and sendBytes. A frame is a 2-byte big-endian header length, the
 * header bytes, a 2-byte payload length and the payload; sendWithData builds it and receive takes
 * it apart. Text and frame headers that mention state_ack, and frames with a payload, go to the
 * MessageRouter; other text goes to the listener's onReceive, and router stream events become
 * listener send callbacks.
 */
package com.braririo.lib.net.core;

import android.content.Context;
import android.util.Log;

import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectableDevice;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.transport.stream.MessageRouter;
import com.braririo.lib.net.transport.stream.TransportStream;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UnderlyingConnection extends Connection {
    protected WeakReference<Context> context;
    protected NetworkComponent.ConnectionListener connectionListener;
    protected MessageRouter router;

    protected UnderlyingConnection(NetworkType networkType, Context context, String tag, ConnectableDevice source,
                                   ConnectableDevice target, NetworkComponent.ConnectionListener connectionListener) {
        super(tag, networkType, source, target);
        this.context = new WeakReference<Context>(context);
        // routerListener is a field initializer, so it is already set when the router is created
        // here.
        router = new MessageRouter(this, routerListener);
        this.connectionListener = connectionListener;
    }

    public Context getContext() {
        return context.get();
    }

    /**
     * Lets the subclass release its resources for the given flag, then reports the connection
     * through onConnectionError with its id and type; listener exceptions are only logged.
     */
    public synchronized void close2(int flag) {
        Log.v("UnderlyingConnection", "close: flag=" + flag);
        onFlagClose(flag);
        if (connectionListener != null) {
            try {
                connectionListener.onConnectionError(getId(), getType());
            } catch (Exception e) {
                Log.e("UnderlyingConnection", "close: unexpected error occurred", e);
            }
        }
    }

    /**
     * When the subclass reports its resources unavailable, the message is only logged and dropped,
     * with no exception.
     */
    public void sendIfAvailable(String message) throws Exception {
        if (!isAvailable()) {
            Log.e("UnderlyingConnection", "send(msg): connection resources not available");
        } else {
            sendText(message);
        }
    }

    protected abstract void onFlagClose(int flag);

    public void sendWithData(String header, byte[] payload) throws Exception {
        // Without a payload, the header goes out as a plain text message instead of a frame.
        if (payload == null) {
            sendIfAvailable(header);
            return;
        }

        if (header == null || !isAvailable()) {
            Log.e("UnderlyingConnection", "send(msg, data): output stream or header is null");
            return;
        }

        // The header is encoded with the platform default charset, the same one receive uses to
        // decode it.
        byte[] headerBytes = header.getBytes();
        // Each part gets two length bytes: a 7-byte header and a 3-byte payload give 7 + 2 + 2 + 3
        // = 14 bytes. Each length must be at most 65535, since only its low 16 bits are written.
        int packageSize = headerBytes.length + 2 + 2 + payload.length;

        // Now fill in package
        int index = 0;

        byte[] package_ = new byte[packageSize];
        index = writeFrame(package_, index, headerBytes);
        index = writeFrame(package_, index, payload);

        // Write header and payload
        Log.v("UnderlyingConnection", "send(msg, data): send with data (" + package_.length + " bytes)");
        sendBytes(package_);
    }

    protected abstract void sendText(String message) throws Exception;

    protected abstract void sendBytes(byte[] data) throws Exception;

    protected abstract boolean isAvailable();


    /**
     * Forwards stream events from the router to the connection listener; onSendData only logs.
     */
    private MessageRouter.RouterListener routerListener = new MessageRouter.RouterListener() {
        @Override
        public void onSendData(String target, JSONObject header, byte[] payload) {
            Log.v("UnderlyingConnection", "onSendMessage");
        }

        @Override
        public void onSenderProgress(UnderlyingConnection connection, TransportStream stream, long progress, long total) {
            Log.v("UnderlyingConnection", "onSendProgress");
            // Progress is a ratio, so 50 of 200 bytes gives 0.25; a zero total gives NaN or
            // infinity.
            connectionListener.onSendProgress(connection, stream.getFile().getAbsolutePath(), stream.getDescription(), (double)progress / total);
        }

        @Override
        public void onSenderClosed(UnderlyingConnection connection, TransportStream stream) {
            Log.v("UnderlyingConnection", "onSendFinish");
            connectionListener.onSendProgress(connection, stream.getFile().getAbsolutePath(), stream.getDescription(), 100.0);
        }

        @Override
        public void onReceiverClosed(UnderlyingConnection connection, TransportStream stream) {
            Log.v("UnderlyingConnection", "onReceiveFinish");
            // A finished incoming stream is reported through onSendStart with its file path and
            // description.
            connectionListener.onSendStart(connection, stream.getFile().getAbsolutePath(), stream.getDescription());
        }
    };

    // Writes a 2-byte big-endian length followed by the bytes; returns the next offset
    protected static int writeFrame(byte[] out, int off, byte[] in) {
        int index = off;
        int src_len = in.length;

        // For example, a length of 300 is written as 0x01, 0x2C.
        out[index++] = (byte) ((src_len >> 8) & 0xFF);
        out[index++] = (byte) (src_len & 0xFF);

        if (src_len > 0) {
            System.arraycopy(in, 0, out, index, in.length);
            index += in.length;
        }

        return index;
    }

    /**
     * Reverses writeFrame's length: 0x01, 0x2C reads as 256 + 44 = 300. Masking with 0xff keeps
     * bytes at or above 0x80 from turning negative.
     */
    private static int readLength(byte[] in, int off) {
        return ((in[off] & 0xff) << 8) +
                (in[off + 1] & 0xff);
    }


    public void sendMessage(String source, String body, String command) {
        router.send(source, body, command);
    }

    /**
     * Matches state_ack anywhere in the raw text, parses it as JSON and passes it to the router
     * without a payload. A parse failure is only printed, yet the message still counts as handled
     * and is not forwarded.
     */
    protected boolean handleStateAck(String message) {
        boolean handled = false;
        if (message.contains("state_ack")) {
            try {
                router.handleStreamEvent(new JSONObject(message), null, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handled = true;
        }
        return handled;
    }

    public void receiveMessage(String message) {
        if (handleStateAck(message)) {
            Log.v("UnderlyingConnection", "receive: do not pass to the connection manager service: " + message);
        } else if (connectionListener != null) {
            try {
                connectionListener.onReceive(this, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void receive(byte[] data) {
        Log.v("UnderlyingConnection", "receive: data size=" + data.length);

        if (data.length < 2) {
            Log.e("UnderlyingConnection", "receive: data too short for header length");
            return;
        }

        int index = 0;
        int headerLen = readLength(data, index);
        index += 2;

        // Rejects a header length larger than the bytes left, so the String below cannot read past
        // the array.
        if (headerLen > data.length - index) {
            Log.e("UnderlyingConnection", "receive: header length " + headerLen + " exceeds data size " + data.length);
            return;
        }

        String header = new String(data, index, headerLen);
        index += headerLen;

        Log.d("UnderlyingConnection", "receive: header length=" + headerLen);

        // After the earlier check this holds only when the header ends the data exactly, for
        // example 9 bytes with header length 7; such a frame is treated as text and may be a
        // state_ack.
        if (headerLen + 2 >= data.length) {
            receiveMessage(header);
            return;
        }
        if (data.length - index < 2) {
            Log.e("UnderlyingConnection", "receive: data too short for payload length");
            return;
        }
        int payloadLen = readLength(data, index);
        index += 2;

        if (payloadLen > data.length - index) {
            Log.e("UnderlyingConnection", "receive: payload length " + payloadLen + " exceeds remaining data " + (data.length - index));
            return;
        }

        Log.v("UnderlyingConnection", "receive: header=" + header + ", payload length=" + payloadLen);
        try {
            JSONObject h = new JSONObject(header);
            byte[] payload = null;

            // A zero payload length passes null with length 0; any bytes after the payload are
            // ignored.
            if (payloadLen > 0) {
                payload = new byte[payloadLen];
                System.arraycopy(data, index, payload, 0, payloadLen);
            }

            router.handleStreamEvent(h, payload, 0, payload != null ? payload.length : 0);
        } catch (JSONException e) {
            Log.e("UnderlyingConnection", "receive: failed to convert header to JSON", e);
        } catch (Exception e) {
            Log.e("UnderlyingConnection", "receive: failed to parse payload", e);
        }
    }
}
