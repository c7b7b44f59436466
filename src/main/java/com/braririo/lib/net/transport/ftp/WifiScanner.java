/*
 * Discovers peers on the local network over UDP. SocketHolderThread binds port 7151 with broadcast
 * enabled and passes each datagram to socketListener. Once the socket is open and a scan is
 * running, BroadcastThread repeatedly sends a JSON "probe" through broadcastSender, which goes
 * back out via the holder's socket. Peers answer with "probe_ack", which becomes an ACTION_FOUND
 * Intent. A "robot" device type opens the socket at initialization and keeps it across stop(), so
 * it can answer probes while not scanning itself; other types open it on start() and release it on
 * stop().
 */
package com.braririo.lib.net.transport.ftp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.core.DeviceTypeComponent;
import com.braririo.lib.net.util.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiScanner extends DeviceTypeComponent {
    private static final String TAG = "WifiScanner";

    /**
     * Read once in onInitialize. It is used both to ignore this device's own probes and as the
     * address advertised in replies.
     */
    private String localAddress;
    private SocketHolderThread socketHolder;
    private BroadcastThread broadcaster;
    private final SocketListener socketListener = new SocketListener() {
        @Override
        public void onSocketOpen(DatagramSocket socket) {
            synchronized (WifiScanner.this) {
                // The holder thread calls this once its socket is bound. A robot's socket opened
                // at initialization therefore starts no broadcaster until start() sets running.
                if (running && broadcaster == null) {
                    broadcaster = new BroadcastThread();
                    broadcaster.setSender(broadcastSender);
                    broadcaster.start();
                }
            }
        }

        @Override
        public void onPacket(DatagramPacket packet) {

            String address = packet.getAddress().getHostAddress();
            int port = packet.getPort();

            try {
                // Only the first getLength() bytes are decoded, using the platform default
                // charset.
                String dataString = new String(packet.getData(), 0, packet.getLength());
                Log.v(TAG, "handlePacket: data=" + dataString);
                JSONObject param = new JSONObject(dataString);
                // put replaces existing keys, so the datagram's source address and port override
                // any peer_address or peer_port in the payload, including the ones a probe_ack
                // advertises.
                param.put("peer_address", address);
                param.put("peer_port", port);

                String cmd = param.optString("cmd", null);
                if (cmd == null) {
                    Log.w(TAG, "handlePacket: cmd is null");
                } else if ("probe".equals(cmd)) {
                    replyProbe(address);
                } else if ("probe_ack".equals(cmd)) {
                    Log.v(TAG, "handlePacket: start broadcast: address=" + address +
                            ", port=" + port + ", peer_name=" + param.getString("peer_name"));
                    // Results are dropped once scanning has stopped. The Intent is limited to this
                    // app's package.
                    if (running) {
                        Intent intent = new Intent();
                        intent.setAction("com.braririo.lib.net.scan.action.ACTION_FOUND");
                        intent.setPackage(context.get().getPackageName());
                        intent.putExtra("type", NetworkType.getIndex(NetworkType.Wifi));
                        intent.putExtra("peer_info", param.toString());
                        context.get().sendBroadcast(intent);
                    }
                }
            } catch (JSONException ex) {
                Log.e(TAG, "handlePacket: failed to process payload parameters", ex);
            }
        }

        @Override
        public void onClosed() {
            // Runs when the holder's socket closes, through closeSocket or a receive error, and
            // tears down both threads and the running state.
            running = false;
            if (broadcaster != null) {
                broadcaster.requestStop();
                broadcaster = null;
            }
            if (socketHolder != null) {
                socketHolder.requestStop();
                socketHolder = null;
            }
        }
    };
    private final DeviceTypeListener listener;
    /**
     * Sends through whatever holder is current at call time and drops data when there is none, so
     * a broadcaster that outlives its socket sends nothing.
     */
    private PacketSender broadcastSender = new PacketSender() {
        @Override
        public void send(String addr, byte[] data) {
            if (socketHolder != null) {
                socketHolder.send(addr, data);
            }
        }
    };
    private boolean running = false;

    public WifiScanner(Context context, DeviceTypeListener l) {
        super(context, WifiScanner.class.getName());
        listener = l;
    }

    @Override
    public void onInitialize() {
        localAddress = NetworkUtils.getWifiIpAddress(context.get());
        // Only robots listen from initialization onward.
        if ("robot".equals(deviceType)) {
            socketHolder = new SocketHolderThread();
            socketHolder.setListener(socketListener);
            socketHolder.start();
        }

    }

    @Override
    public void onDeinitialize() {
        stop();
        if (socketHolder != null) {
            socketHolder.requestStop();
            socketHolder = null;
        }
    }

    @Override
    public synchronized void start() {
        // A repeat start restarts the scan; stop() also releases a non-robot's socket, so a fresh
        // holder is opened below.
        if (running) stop();
        running = true;
        // A new holder starts the broadcaster from onSocketOpen once bound. An existing holder,
        // such as a robot's, is already bound, so the broadcaster is started here.
        if (socketHolder == null) {
            socketHolder = new SocketHolderThread();
            socketHolder.setListener(socketListener);
            socketHolder.start();
        } else {
            if (broadcaster == null) {
                broadcaster = new BroadcastThread();
                broadcaster.setSender(broadcastSender);
                broadcaster.start();
            }
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            if (broadcaster != null) {
                broadcaster.requestStop();
                broadcaster = null;
            }
            // A robot keeps its socket so it can still answer probes after scanning stops.
            if (!"robot".equals(deviceType)) {
                if (socketHolder != null) {
                    Log.v(TAG, "Releasing mSocketHolderThread");
                    socketHolder.requestStop();
                    socketHolder = null;
                }
            }
        }
    }

    private synchronized boolean replyProbe(String address) {
        // A broadcast probe also reaches its own sender. Such a probe returns true without a
        // reply; every other path returns false.
        if (address != null && address.equals(localAddress)) {
            Log.d(TAG, "replyProbe: ignore the scan packet sent by self");
            return true;
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("cmd", "probe_ack");
            reply.put("peer_name", localName());
            reply.put("peer_address", localAddress);
            // The port this scanner's holder thread binds, advertised to the prober.
            int port = 7151;
            reply.put("peer_port", port);
            reply.put("peer_serial", Build.SERIAL);
            reply.put("device_type", deviceType);
            Log.v(TAG, "replyProbe: response=" + reply.toString());
            if (socketHolder != null) {
                socketHolder.send(address, reply.toString().getBytes());
            }
        } catch (JSONException e) {
            Log.e(TAG, "replyProbe: failed to wrap the response parameters", e);
        }
        return false;
    }

    private static String localName() {
        return NetworkUtils.getBluetoothName() + '_' + Build.SERIAL;
    }

    /**
     * Send scan packet to network via UDP broadcast packet
     */
    private static class BroadcastThread extends Thread {

        /**
         * Checked once per loop turn. requestStop also interrupts the sleep so the thread exits
         * promptly.
         */
        volatile boolean stopped = false;

        PacketSender sender;

        void requestStop() {
            stopped = true;
            // Clearing the sender makes a broadcast already in progress send nothing.
            sender = null;
            interrupt();
        }

        @Override
        public void run() {
            Log.d(TAG, "Broadcast thread starts...");
            try {
                JSONObject request = new JSONObject();
                request.put("cmd", "probe");
                request.put("peer_name", localName());

                while (true) {
                    Log.v(TAG, "BroadcastThread: time=" + System.currentTimeMillis());
                    if (stopped) break;
                    broadcast(request);
                    // Delay for a while
                    Thread.sleep(nextDelay());
                }
            } catch (JSONException | InterruptedException e) {
                e.printStackTrace();
            } finally {
                Log.d(TAG, "Broadcast thread exits...");
            }
        }

        void setSender(PacketSender s) {
            sender = s;
        }

        private void broadcast(JSONObject content) {
            try {
                // NetworkConfig.discoveryAddress takes priority over the computed subnet broadcast
                // address.
                String addr = NetworkConfig.discoveryAddress != null ? NetworkConfig.discoveryAddress : NetworkUtils.getBroadcastAddress();
                byte[] payload = content.toString().getBytes();
                if (sender != null) sender.send(addr, payload);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        private int nextDelay() {
            // A random value in [0, 300) capped at 50 ms: 0.1 gives 30 ms, 0.5 gives 150 and is
            // cut to 50. Most probes therefore follow each other 50 ms apart.
            int delay = (int) (300.0 * Math.random());
            if (delay >= 50) return 50;
            else return delay;
        }
    }

    /**
     * Listen to UDP packets and block to the network resource
     */
    private static class SocketHolderThread extends Thread {

        volatile boolean stopRequested = false;
        volatile DatagramSocket socket;
        SocketListener listener;
        volatile boolean closed = false;

        @Override
        public void run() {
            Log.d(TAG, "Socket holder thread starts...");
            try {
                // Reuse and broadcast are set after the bind to 7151 succeeds.
                socket = new DatagramSocket(7151);
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
                if (listener != null) listener.onSocketOpen(socket);

                while (true) {
                    DatagramSocket s = socket;
                    // The socket field is copied first because closeSocket on another thread may
                    // null it.
                    if (s == null || s.isClosed()) break;
                    if (stopRequested) break;
                    DatagramPacket p = receive(s);
                    if (p == null) break;
                    if (listener != null) listener.onPacket(p);
                }
            } catch (IOException e) {
                Log.e(TAG, "Error occurred during receiving probes", e);
                closeSocket();
                if (listener != null) listener.onClosed();
            }
            Log.d(TAG, "Socket holder thread exits...");
        }

        void requestStop() {
            stopRequested = true;
            // The socket is closed while the listener is still attached, so a stop request still
            // delivers onClosed. The re-entrant requestStop that onClosed makes finds the socket
            // already nulled and closes nothing again.
            closeSocket();
            listener = null;
            interrupt();
        }

        /**
         * Synchronized, with the closed flag, so that concurrent or repeated calls close and
         * report only once.
         */
        private synchronized void closeSocket() {
            if (socket != null) {
                Log.d(TAG, "closeSocket: close socket");
                if (!closed) {
                    closed = true;
                    socket.close();
                    socket = null;
                    if (listener != null) listener.onClosed();
                }
            }
        }

        void send(String addr, byte[] data) {
            try {
                InetAddress address = InetAddress.getByName(addr);
                Log.d(TAG, "udpSend(" + addr + ":7151)[" + data.length + "]" + new String(data, 0, data.length));
                // Outgoing datagrams go to NetworkConfig.discoveryPort at the resolved address.
                // Nothing is sent if the socket is already gone.
                DatagramPacket dp = new DatagramPacket(data, data.length, address, NetworkConfig.discoveryPort);
                DatagramSocket s = socket;
                if (s != null) s.send(dp);
            } catch (IOException e) {
                Log.e(TAG, "Failed to send data via UDP", e);
            }
        }

        private DatagramPacket receive(DatagramSocket socket) throws IOException {
            // A fresh 2000-byte buffer per datagram. DatagramSocket discards any bytes of a longer
            // datagram that do not fit.
            byte[] buffer = new byte[2000];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            dumpPacket(packet);
            return packet;

        }

        private void dumpPacket(DatagramPacket packet) {
            String ip = packet.getAddress().getHostAddress();
            int port = packet.getPort();
            byte[] data = packet.getData();
            int length = packet.getLength();
            Log.v(TAG, "dumpPacketContent: (" + ip + ":" + port + ")[" + length + "]" + new String(data, 0, length));
        }

        private void setListener(SocketListener l) {
            listener = l;
        }
    }

    public interface PacketSender {
        void send(String addr, byte[] data);
    }

    public interface SocketListener {
        void onSocketOpen(DatagramSocket socket);

        void onPacket(DatagramPacket packet);

        void onClosed();
    }
}
