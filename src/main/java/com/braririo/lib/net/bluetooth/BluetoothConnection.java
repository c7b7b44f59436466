/*
 * Wraps a connected Bluetooth socket as a message connection that frames every outgoing payload
 * with a four-byte length and rebuilds incoming frames. The constructor takes the socket's streams
 * and starts a reader thread that passes each byte through a two-state parser; each complete
 * payload is copied out and handed to receive. When the stream ends or fails, the reader calls
 * close2, whose onFlagClose override closes the socket and streams and clears the socket field,
 * which also ends the read loop.
 */
package com.braririo.lib.net.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.braririo.lib.net.ConnectableDevice;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.core.NetworkComponent;
import com.braririo.lib.net.core.UnderlyingConnection;
import com.braririo.lib.net.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothConnection extends UnderlyingConnection {
    private static final String TAG = "BluetoothConnection";
    private BluetoothSocket socket;
    /**
     * In state 1 the first four bytes hold the size prefix, and in state 2 the buffer holds the
     * payload, so a frame is accepted only if its length is at least 1 and below 61000.
     */
    private final byte[] receiveBuffer = new byte[61000];
    private int state; // 1:size, 2:data
    private int bufferPos;
    private int payloadSize; // payload size excluding size bytes
    private final byte[] sizeBuffer = new byte[4];
    /**
     * Reads one byte at a time until the socket field is cleared; end of stream or an I/O error
     * closes with flag 1, and flag 2 is closed once the loop ends.
     */
    private final Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            state = 1;
            bufferPos = 0;

            while (null != socket) {
                try {
                    int received = inputStream.read();
                    // read returns -1 only at end of stream; any value from 0 to 255 is one data
                    // byte, narrowed to a signed byte.
                    if (received >= 0) {
                        //noinspection NumericCastThatLosesPrecision
                        handleReceivedByte((byte) received);
                    } else {
                        Log.e(TAG, "mReceiveDataTask: value < 0 -> close(FLAG_CLOSE_REMOTE)");
                        close2(1);
                        break;
                    }
                } catch (IOException ioe) {
                    Log.e(TAG, "mReceiveDataTask: exception occurred -> close(FLAG_CLOSE_REMOTE)", ioe);
                    close2(1);
                    break;
                }
            }

            Log.v(TAG, "mReceiveDataTask: close(FLAG_CLOSE_FINAL)");
            close2(2);
        }
    };
    private InputStream inputStream;
    private OutputStream outputStream;

    BluetoothConnection(Context context, String id, ConnectableDevice local,
                        ConnectableDevice peer, BluetoothSocket socket, NetworkComponent.ConnectionListener listener) {
        super(NetworkType.Bluetooth, context, id, local, peer, listener);

        // If getting either stream throws, the exception is only logged and no reader thread is
        // started.
        try {
            this.socket = socket;
            this.inputStream = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();

            // The reader needs its own thread because read blocks until a byte arrives.
            Thread receiver = new Thread(receiveTask);
            receiver.start();
        } catch (IOException ioe) {
            Log.e(TAG, "BluetoothConnection", ioe);
        }
    }

    @Override
    protected void onFlagClose(int flag) {
        if (null != this.socket) {
            try {
                Log.v(TAG, "onReleaseResources: close socket and I/O streams");
                this.socket.close();
                this.inputStream.close();
                this.outputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "onReleaseResources: failed to close socket and I/O streams", e);
            }
            // Clearing the socket makes isAvailable false and lets the receive loop exit after its
            // blocked read returns or fails.
            this.socket = null;
        }
    }

    @Override
    protected boolean isAvailable() {
        return null != this.socket && this.socket.isConnected() && null != this.outputStream;
    }

    @Override
    protected void sendText(String message) throws Exception {
        byte[] content = message.getBytes();
        // The array is two bytes longer than the encoded text and is filled by writeFrame; its
        // full length, not the text length, goes into the size prefix.
        byte[] bytes = new byte[content.length + 2];
        writeFrame(bytes, 0, content);

        Log.v(TAG, "onSendMessage: " + message + " (" + bytes.length + " bytes with size info)");
        // sizeBuffer is reused for every send, and the prefix and the body go out as two separate
        // writes.
        ByteUtils.wipe(this.sizeBuffer);
        ByteUtils.writeInt(this.sizeBuffer, 0, bytes.length);
        this.outputStream.write(this.sizeBuffer);
        this.outputStream.write(bytes);
    }

    @Override
    protected void sendBytes(byte[] data) throws Exception {
        ByteUtils.wipe(this.sizeBuffer);
        ByteUtils.writeInt(this.sizeBuffer, 0, data.length);
        this.outputStream.write(this.sizeBuffer);
        this.outputStream.write(data);
    }

    /**
     * Example: four size bytes that readInt turns into 5 move the parser to state 2, the next five
     * bytes fill receiveBuffer[0..4], then a five-byte copy goes to receive and the state returns
     * to 1.
     */
    private void handleReceivedByte(byte received) {
        switch (state) {
            case 1: // size
                receiveBuffer[bufferPos++] = received;
                if (bufferPos == 4) {
                    bufferPos = 0;
                    payloadSize = ByteUtils.readInt(receiveBuffer, 0);
                    // An out-of-range size is dropped and the next four bytes are read as a new
                    // size.
                    if (payloadSize <= 0 || payloadSize >= receiveBuffer.length) {
                        state = 1;
                    } else {
                        state = 2;
                    }
                    Log.d(TAG, "receiveData: mPayloadSize=" + payloadSize);
                }
                break;

            case 2: // data
                receiveBuffer[bufferPos++] = received;
                if (bufferPos >= payloadSize) {
                    // The copy is needed because the next frame overwrites receiveBuffer; the
                    // parser is reset before receive is called.
                    byte[] tmp = new byte[payloadSize]; // copy data
                    System.arraycopy(receiveBuffer, 0, tmp, 0, payloadSize);
                    payloadSize = 0;

                    bufferPos = 0;
                    state = 1;

                    // handle message
                    receive(tmp);
                }
                break;

            default:
                throw new IllegalStateException("Unknown state: " + payloadSize + ", " + bufferPos);
        }
    }
}
