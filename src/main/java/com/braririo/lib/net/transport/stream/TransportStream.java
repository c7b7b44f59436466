/*
 * Holds the shared state of one file transfer session, plus a builder that opens the file and
 * fills that state in. The builder's fields are package-visible and are copied straight into the
 * new stream by the constructors, so each create method sets its file stream, and for senders the
 * size, buffer and start time, before it constructs the stream. The subclasses decide when a
 * stream is complete and how its file stream is closed.
 */
package com.braririo.lib.net.transport.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public abstract class TransportStream {
    protected String sessionId;
    protected String description;
    protected String from;
    protected String to;
    protected String source;
    /**
     * Raised by each successful read or write; isComplete compares it with size.
     */
    protected long bytesTransferred;
    /**
     * Only createSenderStream allocates this, so a ReceiverStream's getBuffer returns null.
     */
    protected byte[] buffer;
    /**
     * Set only for sender streams; receiver streams keep 0.
     */
    protected long startTime;
    protected File file;
    /**
     * For senders this is the file's length; for receivers it is the value given to setSize.
     */
    protected long size;

    protected TransportStream(StreamBuilder builder) {
        this.sessionId = builder.sessionId;
        this.description = builder.description;
        this.from = builder.from;
        this.to = builder.to;
        this.source = builder.source;
        this.file = builder.file;
        this.size = builder.size;
        this.bytesTransferred = builder.bytesTransferred;
        this.buffer = builder.buffer;
        this.startTime = builder.startTime;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getFrom() {
        return this.from;
    }

    public String getTo() {
        return this.to;
    }

    public String getSource() {
        return this.source;
    }

    public File getFile() {
        return this.file;
    }

    public long getSize() {
        return this.size;
    }

    public long getBytesTransferred() {
        return this.bytesTransferred;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public abstract boolean isComplete();

    public abstract void close();

    public static class StreamBuilder {
        String sessionId;
        String description;
        String from;
        String to;
        String source;
        File file;
        long size;
        long bytesTransferred;
        FileInputStream inputStream;
        FileOutputStream outputStream;
        byte[] buffer;
        long startTime;

        public StreamBuilder() {
        }

        public TransportStream.StreamBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public TransportStream.StreamBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public TransportStream.StreamBuilder setFrom(String from) {
            this.from = from;
            return this;
        }

        public TransportStream.StreamBuilder setTo(String to) {
            this.to = to;
            return this;
        }

        public TransportStream.StreamBuilder setFile(File file) {
            this.file = file;
            return this;
        }

        public TransportStream.StreamBuilder setSize(long size) {
            this.size = size;
            return this;
        }

        public TransportStream.StreamBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public SenderStream createSenderStream() throws FileNotFoundException {
            this.inputStream = new FileInputStream(this.file);
            // This overrides any value given to setSize, so a sender's size always follows the
            // file on disk.
            this.size = this.file == null ? 0 : this.file.length();
            // The buffer length sets the chunk size, so every data packet carries at most 10000
            // bytes.
            this.buffer = new byte[10000];
            this.startTime = System.currentTimeMillis();
            return new SenderStream(this);
        }

        public ReceiverStream createReceiverStream() throws FileNotFoundException {
            // FileOutputStream truncates any existing file at this path, so a repeated transfer of
            // the same source overwrites the earlier copy.
            this.outputStream = new FileOutputStream(this.file);
            return new ReceiverStream(this);
        }
    }
}
