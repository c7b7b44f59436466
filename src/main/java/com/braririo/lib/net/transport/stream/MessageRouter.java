/*
 * Runs a stop-and-wait file transfer over an UnderlyingConnection and keeps one TransportStream
 * per session id in a map that serves both directions. send opens a SenderStream, reads the first
 * chunk and sends it in a state_data packet with the full header. On the peer, handleStreamEvent
 * writes each chunk to a ReceiverStream and answers with state_ack, and each ack makes the sender
 * read and send the next chunk until its stream is complete. Each side removes its stream once
 * complete, and the listener hears every outgoing packet, every sender read and every deleteStream
 * removal.
 */
package com.braririo.lib.net.transport.stream;

import android.content.Context;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.braririo.lib.net.core.UnderlyingConnection;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRouter {
    /**
     * The map is keyed by session id only, so a sender stream and a receiver stream with the same
     * id cannot both be held by one router; put replaces the entry.
     */
    private final Map<String, TransportStream> streams = new ArrayMap<>();
    private final UnderlyingConnection connection;
    private final MessageRouter.RouterListener listener;

    public MessageRouter(UnderlyingConnection connection, MessageRouter.RouterListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    /**
     * A null id or stream is ignored without notice, and replacing an existing entry does not
     * close the stream it held.
     */
    private void addStream(String sessionId, TransportStream stream) {
        if (sessionId != null && stream != null) {
            Log.d("TransportStreamer", "addStream(" + sessionId + ")");
            this.streams.put(sessionId, stream);
        }

    }

    private TransportStream getStream(String sessionId) {
        return sessionId == null ? null : this.streams.get(sessionId);
    }

    /**
     * Removes, closes and reports a stream: a ReceiverStream goes to onReceiverClosed and any
     * other stream goes to onSenderClosed. It returns false, with no callback, when the id has no
     * entry.
     */
    private boolean deleteStream(String sessionId) {
        TransportStream stream = this.streams.remove(sessionId);
        boolean deleted;
        if (stream != null) {
            stream.close();
            if (stream instanceof ReceiverStream) {
                this.listener.onReceiverClosed(this.connection, stream);
            } else {
                this.listener.onSenderClosed(this.connection, stream);
            }

            deleted = true;
            Log.d("TransportStreamer", "deleteStream(" + sessionId + ")");
        } else {
            deleted = false;
        }

        return deleted;
    }

    /**
     * This is a lookup only, because with a null file source no stream is ever created.
     */
    private SenderStream getSenderStream(String sessionId) {
        return this.getOrCreateSenderStream(sessionId, null, null);
    }

    /**
     * A stream is created only when none is mapped and a file source is given. Its size is the
     * file's length at this moment, and a file that cannot be opened yields null after the error
     * is logged.
     */
    private SenderStream getOrCreateSenderStream(String sessionId, String fileSource, String fileDescription) {
        SenderStream stream = (SenderStream)this.getStream(sessionId);
        if (stream == null && fileSource != null) {
            try {
                File file = new File(fileSource);
                stream = (new TransportStream.StreamBuilder()).setSessionId(sessionId).setDescription(fileDescription).setFrom(this.connection.getMyAddress()).setTo(this.connection.getPeerAddress()).setFile(file).setSource(file.getAbsolutePath()).createSenderStream();
                this.addStream(sessionId, stream);
            } catch (IOException e) {
                Log.e("TransportStreamer", "getSenderStream: failed to create sender stream", e);
                this.deleteStream(sessionId);
                stream = null;
            }
        }

        return stream;
    }

    /**
     * Unlike the sender side, this always creates a stream when none exists, using the values of
     * the first state_data packet. Later packets of the session carry no desc, src or size, so
     * those values come from the first packet only; a missing size defaults to 0, which makes the
     * stream complete at once.
     */
    private ReceiverStream getOrCreateReceiverStream(String sessionId, String description, String from, String to, String source, int size) {
        ReceiverStream stream = (ReceiverStream)this.getStream(sessionId);
        if (stream == null) {
            try {
                stream = (new TransportStream.StreamBuilder()).setSessionId(sessionId).setDescription(description).setFrom(from).setTo(to).setSource(source).setFile(getDestinationFile(this.connection.getContext(), source)).setSize(size).createReceiverStream();
                this.addStream(sessionId, stream);
            } catch (IOException e) {
                Log.e("TransportStreamer", "getReceiverStream: failed to get receiver stream", e);
                this.deleteStream(sessionId);
                stream = null;
            }
        }

        return stream;
    }

    /**
     * The substring keeps the leading separator, which File(parent, child) joins without doubling
     * it; for example "/storage/pics/cat.jpg" becomes "/cat.jpg" and ends up as
     * connectionmanager/cat.jpg under the app's external Downloads directory. A source without a
     * separator is used whole. A failed mkdirs is only logged, and the later FileOutputStream then
     * throws, so the caller gets null.
     */
    private static File getDestinationFile(Context context, String source) {
        int slash = source.lastIndexOf(File.separator);
        if (slash >= 0) {
            source = source.substring(slash);
        }

        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "connectionmanager");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("TransportStreamer", "getDestinationFile: failed to create download directory");
        }

        dir = new File(dir, source);
        Log.d("TransportStreamer", "getFileDestination: dest=" + dir.getAbsolutePath());
        return dir;
    }

    /**
     * Reads the next chunk into the stream's buffer and returns its length, or -1 at end of file
     * or after a read error. Progress is reported after every read, including a failed one.
     */
    private int updateSenderStreamStatus(SenderStream stream) {
        if (stream == null) {
            throw new IllegalStateException("The provided stream is not available");
        } else {
            int read = 0;

            try {
                read = stream.readChunk();
            } catch (IOException e) {
                Log.e("TransportStreamer", "updateSenderStreamStatus", e);
                read = -1;
            }

            this.listener.onSenderProgress(this.connection, stream, stream.getBytesTransferred(), stream.getSize());
            // A file that can't be read up to its size ends the stream here, rather than sending
            // header-only packets that the peer acks without end.
            if (read < 0 && !stream.isComplete()) {
                // The stream is removed directly rather than through deleteStream, so no
                // onSenderClosed call is made for this abort.
                this.streams.remove(stream.getSessionId());
                stream.close();
                throw new IllegalStateException("updateSenderStreamStatus: the file ended before its size");
            }
            // For an empty file the size is 0: the first read returns -1, but isComplete is
            // already true, so -1 is returned and the header goes out with no data.
            return read;
        }
    }

    /**
     * Returns false only when the write fails; a null stream, or a length of 0 or less, counts as
     * success with nothing written.
     */
    private boolean saveStreamData(ReceiverStream stream, byte[] buffer, int offset, int length) {
        if (stream != null && length > 0) {
            try {
                stream.write(buffer, offset, length);
            } catch (IOException e) {
                Log.e("TransportStreamer", "saveStreamData: failed to write data", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Dispatches one received packet. It returns false for a header without cmd or with an unknown
     * cmd, and true once the packet is handled. A header that carries error is only logged,
     * whatever its cmd, and no stream is touched. Send failures, and the IllegalStateException for
     * a file that ends before its size, propagate to the caller.
     */
    public boolean handleStreamEvent(JSONObject header, byte[] buffer, int offset, int length) throws Exception {
        Log.v("TransportStreamer", "handleFtpStreamEvent: header=" + header);
        String cmd = header.optString("cmd", null);
        String description = header.optString("desc", null);
        String from = header.optString("from", null);
        String to = header.optString("to", null);
        String sid = header.optString("sid", null);
        String source = header.optString("src", null);
        String error = header.optString("error", null);
        int size = header.optInt("size", 0);
        if (cmd == null) {
            Log.w("TransportStreamer", "handleFtpStreamEvent: not a ftp packet");
            return false;
        } else if (error != null) {
            Log.e("TransportStreamer", "handleFtpStreamEvent: error occurred: " + error);
            return true;
        } else {
            boolean done;
            switch(cmd) {
                case "state_data":
                    ReceiverStream stream = this.getOrCreateReceiverStream(sid, description, from, to, source, size);
                    if (stream == null) {
                        this.sendErrorAck(sid, from, to, "session not found");
                        return true;
                    }

                    if (!this.saveStreamData(stream, buffer, offset, length)) {
                        // The receiver tells the sender about the failed write with an error ack,
                        // then drops its own stream directly, so no onReceiverClosed call follows.
                        this.sendAck(stream, "write failed");
                        this.streams.remove(stream.getSessionId());
                        stream.close();
                        return true;
                    }

                    // The ack goes out before the deletion, so the last chunk is acknowledged too,
                    // and that ack is what ends the sender's side.
                    this.sendAck(stream, (String)null);
                    // When from equals to, the completed stream stays in the map.
                    if (stream.isComplete() && !from.equals(to)) {
                        this.deleteStream(stream.getSessionId());
                    }

                    done = true;
                    break;
                case "state_ack":
                    SenderStream senderStream = this.getSenderStream(sid);
                    if (senderStream == null) {
                        Log.d("TransportStreamer", "handleFtpStreamEvent (SEND_FTP_ACK): no stream, ignore ack");
                        return true;
                    }

                    // For example, a 25000-byte file with the 10000-byte buffer goes out as 10000
                    // bytes from send, then 10000 and 5000 bytes on the next two acks; the third
                    // ack finds the stream complete.
                    if (senderStream.isComplete()) {
                        this.deleteStream(senderStream.getSessionId());
                        Log.d("TransportStreamer", "handleFtpStreamEvent (SEND_FTP_ACK): sending end");
                        return true;
                    }

                    int sent = this.updateSenderStreamStatus(senderStream);
                    // Follow-up chunks carry only cmd, sid, from and to, because the receiver
                    // already holds the rest from the first packet.
                    this.sendDataOverStream(senderStream, senderStream.getBuffer(), 0, sent);
                    done = true;
                    break;
                default:
                    done = false;
            }

            return done;
        }
    }

    /**
     * Starts a transfer, and also serves an id that is already live: that stream is reused and its
     * next chunk goes out under a full header. It throws IllegalStateException when no stream can
     * be made, or when the first send fails, in which case the stream is removed and closed. A
     * JSONException is only logged and leaves the stream in the map.
     */
    public void send(String sessionId, String fileSource, String fileDescription) {
        SenderStream stream = this.getOrCreateSenderStream(sessionId, fileSource, fileDescription);
        if (stream == null) {
            throw new IllegalStateException("send: no stream available");
        } else {
            int read = this.updateSenderStreamStatus(stream);

            try {
                JSONObject header = createStateDataHeader(stream);
                this.sendOverStream(stream, header, stream.getBuffer(), 0, read);
            } catch (JSONException e) {
                Log.e("TransportStreamer", "send: failed to setup sendInfo", e);
            } catch (Exception e) {
                Log.e("TransportStreamer", "send: failed to send", e);
                this.streams.remove(sessionId);
                stream.close();
                throw new IllegalStateException("send: failed to send", e);
            }

        }
    }

    private void sendDataOverStream(SenderStream stream, byte[] buffer, int offset, int length) throws Exception {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "state_data");
            json.put("sid", stream.getSessionId());
            json.put("from", stream.getFrom());
            json.put("to", stream.getTo());
            this.sendOverStream(stream, json, buffer, offset, length);
        } catch (JSONException e) {
            Log.e("TransportStreamer", "sendDataOverStream", e);
        }

    }

    /**
     * An ack is addressed from the stream's to back to its from, so the receiver replies toward
     * the sender, and it never carries data.
     */
    private void sendAck(TransportStream stream, String error) throws Exception {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "state_ack");
            json.put("sid", stream.getSessionId());
            json.put("from", stream.getTo());
            json.put("to", stream.getFrom());
            if (error != null) {
                json.put("error", error);
            }

            this.sendOverStream(stream, json);
        } catch (JSONException e) {
            Log.e("TransportStreamer", "sendAck", e);
        }

    }

    /**
     * This is used when no receiver stream exists, so from and to are swapped here directly, and
     * the header is sent alone.
     */
    private void sendErrorAck(String sessionId, String from, String to, String error) throws Exception {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "state_ack");
            json.put("sid", sessionId);
            json.put("from", to);
            json.put("to", from);
            json.put("error", error);
            this.listener.onSendData(sessionId, json, null);
            this.connection.sendWithData(json.toString(), null);
        } catch (JSONException e) {
            Log.e("TransportStreamer", "sendErrorAck", e);
        }
    }

    private void sendOverStream(TransportStream stream, JSONObject header) throws Exception {
        this.sendOverStream(stream, header, null, 0, 0);
    }

    /**
     * Copies only the slice from offset for length bytes into a new array, so the packet does not
     * share the stream's buffer, which the next readChunk overwrites. A null buffer, or a length
     * of 0 or less such as the -1 from an empty file, sends no data. The listener sees every
     * packet before the connection sends it.
     */
    private void sendOverStream(TransportStream stream, JSONObject header, byte[] buffer, int offset, int length) throws Exception {
        Log.v("TransportStreamer", "sendOverStream: " + header);
        byte[] data = null;
        if (buffer != null && length > 0) {
            data = new byte[length];
            System.arraycopy(buffer, offset, data, 0, length);
        }

        this.listener.onSendData(stream.getSessionId(), header, data);
        this.connection.sendWithData(header.toString(), data);
    }

    /**
     * Builds the full header for a session's first packet and returns null if building it fails.
     * last is set when the stream is already complete at call time, as in send after a 4000-byte
     * file fits into one 10000-byte read.
     */
    public static JSONObject createStateDataHeader(TransportStream stream) {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("cmd", "state_data");
            json.put("sid", stream.getSessionId());
            json.put("desc", stream.getDescription());
            json.put("from", stream.getFrom());
            json.put("to", stream.getTo());
            json.put("src", stream.getSource());
            json.put("size", stream.getSize());
            if (stream.isComplete()) {
                json.put("last", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    /**
     * onSendData fires for every outgoing packet, error acks included. The two closed callbacks
     * fire only from deleteStream, so streams that are aborted or whose write fails are removed
     * without them.
     */
    public interface RouterListener {
        void onSendData(String sessionId, JSONObject header, byte[] data);

        void onSenderProgress(UnderlyingConnection connection, TransportStream stream, long transferred, long total);

        void onSenderClosed(UnderlyingConnection connection, TransportStream stream);

        void onReceiverClosed(UnderlyingConnection connection, TransportStream stream);
    }
}
