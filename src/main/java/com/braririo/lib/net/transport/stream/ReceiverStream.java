/*
 * Writes incoming chunks to the file stream that the builder opened and counts the bytes, so
 * isComplete can compare them with the size the sender announced.
 */
package com.braririo.lib.net.transport.stream;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class ReceiverStream extends TransportStream {
    private FileOutputStream outputStream;

    protected ReceiverStream(StreamBuilder builder) {
        super(builder);
        this.outputStream = builder.outputStream;
        Log.v("TransportReceiverStream", "Receiver stream " + this.sessionId + " created");
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.outputStream.write(buffer, offset, length);
        // The write comes first, so a failed write throws before the count rises; lengths of 0 or
        // less never change the count.
        if (length > 0) {
            this.bytesTransferred += (long)length;
        }
    }

    @Override
    public boolean isComplete() {
        // With a size of 0 the stream is complete before any byte arrives.
        return this.bytesTransferred >= this.size;
    }

    @Override
    public void close() {
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
                // Nulling the stream makes any later close do nothing.
                this.outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
