/*
 * Reads a file chunk by chunk into the buffer shared with TransportStream and counts the bytes
 * read, so isComplete can compare them with the file length that was taken when the stream was
 * created.
 */
package com.braririo.lib.net.transport.stream;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class SenderStream extends TransportStream {
    private FileInputStream inputStream;

    protected SenderStream(StreamBuilder builder) {
        super(builder);
        this.inputStream = builder.inputStream;
        Log.v("TransportSenderStream", "Sender stream " + this.sessionId + " created");
    }

    public int readChunk() throws IOException {
        // read fills at most the buffer's length and returns -1 at end of file; that value is
        // passed up unchanged, and only positive lengths raise the count.
        int length = this.inputStream.read(this.buffer);
        if (length > 0) {
            this.bytesTransferred += (long)length;
        }

        return length;
    }

    @Override
    public boolean isComplete() {
        // size is the file length taken at creation, so a file that grows afterwards still counts
        // as complete at its original length.
        return this.bytesTransferred >= this.size;
    }

    @Override
    public void close() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
