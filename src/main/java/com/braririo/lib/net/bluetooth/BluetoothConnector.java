/*
 * Sets up Bluetooth RFCOMM links in both directions and hands each open link to the connection
 * listener as a BluetoothConnection. A server thread listens on the fixed SPP_UUID and reports
 * accepted sockets with code 1, while a connect thread with its own looper dials a given address,
 * pairing first if needed, and reports with code 0. One broadcast receiver watches adapter state
 * and bonding: adapter on and off events start and stop both threads through stateListener, and a
 * finished bond resumes the pending dial through a one-shot callback. The connect thread writes
 * remoteAddress and remoteName, and that receiver reads them to match bond events.
 */
package com.braririo.lib.net.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.util.Log;

import com.braririo.lib.net.ConnectableDevice;
import com.braririo.lib.net.ConnectionParams;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.core.NetworkComponent;
import com.braririo.lib.net.core.UnderlyingConnection;
import com.braririo.lib.net.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class BluetoothConnector extends NetworkComponent {
    private static final String TAG = "BluetoothConnector";
    /**
     * Both the listening socket and the outgoing socket use this UUID, so two devices only meet
     * when both run the same value.
     */
    private static final UUID SPP_UUID = UUID.fromString("53e01d20-7147-11e3-981f-0800200c9a66");
    private BluetoothAdapter bluetoothAdapter;
    private PairEventReceiver pairEventReceiver;
    private ServerThread serverThread;
    private ConnectThread connectThread;
    /**
     * Set just before pairing starts; a bonded event for any other address is ignored, and a
     * failed bond is reported under these values.
     */
    private String remoteAddress;
    private String remoteName;

    private StateListener stateListener = new StateListener() {
        @Override
        public void onBluetoothOn() {
            // Threads are created only if missing and started only if not yet alive, so repeated
            // on events do not start a second server or connector.
            if (serverThread == null) {
                serverThread = new ServerThread(BluetoothConnector.this);
            }
            if (!serverThread.isAlive()) {
                serverThread.start();
            }

            if (connectThread == null) {
                connectThread = new ConnectThread(BluetoothConnector.this, pairEventReceiver);
            }
            if (!connectThread.isAlive()) {
                connectThread.start();
            }
        }

        @Override
        public void onBluetoothOff() {
            if (serverThread != null && serverThread.isAlive()) {
                serverThread.terminate();
            }
            // Terminated threads are dropped so the next on event builds fresh ones.
            serverThread = null;

            if (connectThread != null && connectThread.isAlive()) {
                connectThread.terminate();
            }
            connectThread = null;
        }
    };

    public BluetoothConnector(Context context, ConnectionListener listener) {
        super(context, NetworkType.Bluetooth, BluetoothConnector.class.getName(), listener);
    }

    /**
     * Return true if Bluetooth is available and enabled
     */
    private static boolean isBluetoothReady() {
        boolean ready = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null != adapter) {
            if (!adapter.isEnabled()) {
                Log.e(TAG, "isBluetoothReady: BT not enabled!");
            } else {
                ready = true;
            }
        } else {
            Log.e(TAG, "isBluetoothReady: BT not available!");
        }
        return ready;
    }

    @Override
    public void onInitialize() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.pairEventReceiver = new PairEventReceiver();
        this.pairEventReceiver.setListener(stateListener);
        // The receiver is registered before the ready check so that, if Bluetooth is off now, a
        // later state-on broadcast still starts both threads via stateListener.
        registerPairEventReceiver();

        if (!isBluetoothReady()) {
            Log.e(TAG, "Bluetooth not ready!");
            return;
        }

        this.serverThread = new ServerThread(this);
        this.serverThread.start();

        this.connectThread = new ConnectThread(this, pairEventReceiver);
        this.connectThread.start();
    }

    @Override
    public void onDeinitialize() {
        unregisterPairEventReceiver();
        // bluetoothAdapter is set in onInitialize, so thread teardown is skipped if initialization
        // never ran; the receiver is unregistered either way.
        if (null != this.bluetoothAdapter) {
            this.bluetoothAdapter = null;

            if (this.serverThread != null && this.serverThread.isAlive()) {
                this.serverThread.terminate();
            }
            this.serverThread = null;

            if (this.connectThread != null && this.connectThread.isAlive()) {
                this.connectThread.terminate();
            }
            this.connectThread = null;
        }
    }

    @Override
    public void start() {
        // Closes the connection last made by the connect thread, if any; incoming connections are
        // not touched.
        if (null != this.connectThread) {
            this.connectThread.stopConnect();
        }
    }

    @Override
    public void connect(String address, ConnectionParams params) {
        Log.d(TAG, "startConnect: connect to " + address);

        // connectThread is null when Bluetooth was not ready at init or has been turned off; the
        // attempt is then dropped with only a log.
        if (null == this.connectThread) {
            Log.e(TAG, "connect: Bluetooth not ready");
            return;
        }
        this.connectThread.connectTo(address);
    }

    @Override
    public void reset() {
    }

    @Override
    public void stop() {
    }

    private void registerPairEventReceiver() {
        Log.d(TAG, "registerPairEventReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Pairing-request and bond-state broadcasts drive auto-pairing and the resume of a pending
        // connect, and adapter-state broadcasts drive thread start and stop.
        context2.registerReceiver(pairEventReceiver, filter);
    }

    private void unregisterPairEventReceiver() {
        Log.d(TAG, "unregisterPairEventReceiver");
        try {
            // Android throws IllegalArgumentException when the receiver is not registered, so a
            // repeated deinitialize is only logged.
            context2.unregisterReceiver(pairEventReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * BLUETOOTH EVENT RECEIVER
     */
    private class PairEventReceiver extends BroadcastReceiver {
        StateListener listener;
        BondedCallback bondedCallback;
        /**
         * Auto-pairing answers pairing requests without the user and is on only when
         * NetworkUtils.isSystemApp reports so for this app.
         */
        boolean autoPair = NetworkUtils.isSystemApp(context2.getApplicationInfo());

        PairEventReceiver() {
            Log.d(TAG, "Auto pairing is " + (autoPair ? "enabled" : "disable"));
        }

        void setListener(StateListener l) {
            listener = l;
        }

        void setBondedCallback(BondedCallback callback) {
            bondedCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action: " + action);

            // Read for every action, though adapter-state broadcasts use only the state extra.
            BluetoothDevice bondedDevice =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 when the extra is missing, which matches neither branch, so nothing happens;
                // the turning-on and turning-off states are ignored too.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (BluetoothAdapter.STATE_OFF == state) {
                    Log.d(TAG, "Bluetooth turned off");
                    if (null != listener) {
                        listener.onBluetoothOff();
                    }
                } else if (BluetoothAdapter.STATE_ON == state) {
                    Log.d(TAG, "Bluetooth turned on");
                    if (null != listener) {
                        listener.onBluetoothOn();
                    }
                }

            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                if (!autoPair) {
                    Log.d(TAG, "AutoPair is disabled, ignore this event");
                    return;
                }

                try {
                    // The pairing key falls back to 0 when absent; its decimal digits are encoded
                    // as the PIN, and then the pairing is confirmed.
                    int pinCode = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0);
                    Log.d(TAG, "BluetoothEventReceiver: bonded=" + bondedDevice.getName());
                    bondedDevice.setPin(String.valueOf(pinCode).getBytes("UTF-8"));
                    bondedDevice.setPairingConfirmation(true);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "Error occurs when trying to auto pair", e);
                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = bondedDevice.getBondState();

                if (BluetoothDevice.BOND_BONDING == bondState) {
                    Log.d(TAG, "Bonding process is still working");
                } else if (BluetoothDevice.BOND_BONDED == bondState) {
                    Log.d(TAG, "Bonding process was successful");
                    // The callback fires once, only for the device being dialled, and is cleared
                    // so a later bond of the same address does not connect again.
                    if (null != bondedCallback && bondedDevice.getAddress().equals(remoteAddress)) {
                        bondedCallback.onBonded();
                        bondedCallback = null;
                    }
                } else if (BluetoothDevice.BOND_NONE == bondState) {
                    Log.e(TAG, "Bonding process failed");
                    // The failure is reported with the stored remote name and address rather than
                    // the device in the intent; any exception from the listener is only printed.
                    ConnectableDevice failInfo = new ConnectableDevice(remoteName, NetworkType.Bluetooth, remoteAddress);
                    try {
                        UnderlyingConnection connection = createDummyConnection(failInfo);
                        BluetoothConnector.this.listener.onClose(connection, 8208);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "Unknown state code: " + bondState);
                }
            }
        }

        /**
         * Builds an UnderlyingConnection with only peer info that is never available and whose
         * sends do nothing, so onClose has a connection object to receive.
         */
        private UnderlyingConnection createDummyConnection(ConnectableDevice peerInfo) {
            return new UnderlyingConnection(NetworkType.Bluetooth, null, "", null, peerInfo, null) {
                @Override
                protected void onFlagClose(int flag) {

                }

                @Override
                protected boolean isAvailable() {
                    return false;
                }

                @Override
                protected void sendText(String message) throws Exception {

                }

                @Override
                protected void sendBytes(byte[] data) throws Exception {
                }
            };
        }
    }

    /**
     * Handle Bluetooth adapter on/off changes
     */
    interface StateListener {
        void onBluetoothOn();

        void onBluetoothOff();
    }

    interface BondedCallback {
        void onBonded();
    }

    /**
     * Handle server counterpart of SPP
     */
    private static class ServerThread extends HandlerThread {
        private volatile boolean stopped = false;
        /**
         * volatile because terminate runs on another thread; closing this socket there makes the
         * blocked accept throw, which ends the inner loop.
         */
        private volatile BluetoothServerSocket serverSocket;
        private BluetoothConnector outer;

        ServerThread(BluetoothConnector outer) {
            super(ServerThread.class.getSimpleName());
            this.outer = outer;
        }

        void terminate() {
            Log.d(TAG, "Terminate BT server thread");
            stopped = true;
            closeServerSocket();
            interrupt();
            quit();
        }

        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Each round binds a new server socket after accept fails, until terminate sets
            // stopped; if Bluetooth is not ready or binding fails, run returns at once.
            while (!stopped) {
                // check BT is available and enabled
                if (!isBluetoothReady()) {
                    Log.e(TAG, "BT not ready, cannot start server");
                    return;
                }

                try {
                    serverSocket = adapter.listenUsingRfcommWithServiceRecord("BtService", SPP_UUID);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to create a RFCOMM socket", e);
                    return;
                }
                if (null == serverSocket) {
                    Log.e(TAG, "No server socket instance");
                    return;
                }
                Log.d(TAG, "BT server starts");

                // accept blocks until a peer connects; each accepted socket is handed off and the
                // thread goes straight back to accept.
                while (null != serverSocket) {
                    try {
                        BluetoothSocket socket = serverSocket.accept();
                        Log.v(TAG, "Ccheck accepted connection: " + socket.toString());
                        onAccept(socket);
                    } catch (IOException ioe) {
                        Log.e(TAG, "Failed to accept connection", ioe);
                        break;
                    }
                }

                closeServerSocket();
                Log.d(TAG, "BT server stops");
            }
            // The HandlerThread looper starts only once the accept rounds end; an early return
            // above skips it.
            super.run();
        }

        void onAccept(BluetoothSocket socket) throws IOException {
            ConnectableDevice peerInfo;
            BluetoothDevice device = socket.getRemoteDevice();
            String address = device.getAddress();
            String name = device.getName();
            peerInfo = new ConnectableDevice(name, NetworkType.Bluetooth, address);

            Log.d(TAG, "onAccept: peer address=" + address + ", name=" + name);

            ParcelUuid[] uuids = device.getUuids();
            // The connection id is the first UUID the system has cached for the device, or
            // SPP_UUID when none is known, so a device with no cached UUIDs gets the SPP_UUID
            // string.
            UUID uuid = (null != uuids && uuids.length > 0) ? uuids[0].getUuid() : SPP_UUID;
            // Without a listener nothing could take the connection, so the socket is closed at
            // once.
            if (null == outer.listener) {
                Log.d(TAG, "onAccept: callback is null, close socket");
                socket.close();
            } else {
                ConnectableDevice localInfo = new ConnectableDevice(
                        NetworkUtils.getBluetoothName(), NetworkType.Bluetooth, NetworkUtils.getBluetoothAddress());
                // Building the connection starts its reader thread, so the link is already live
                // before the listener is told.
                BluetoothConnection connection = new BluetoothConnection(
                        outer.getContext(), uuid.toString(), localInfo, peerInfo, socket, outer.listener);

                try {
                    // Code 1 marks an accepted connection and 0 an outgoing one from
                    // ConnectThread; an exception from the listener is printed and the connection
                    // stays open.
                    outer.listener.onSendFinish(connection, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        void closeServerSocket() {
            if (null != serverSocket) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close server socket", e);
                }
                // Cleared so the inner accept loop condition fails and a repeated
                // closeServerSocket does nothing.
                serverSocket = null;
            }
        }
    }

    /**
     * Handle client counterpart of SPP
     */
    private static class ConnectThread extends HandlerThread {
        private BluetoothConnector outer;
        private PairEventReceiver pairListener;
        private Handler handler;
        /**
         * Only the latest outgoing connection is kept, for stopConnect.
         */
        private BluetoothConnection connection;

        ConnectThread(BluetoothConnector outer, PairEventReceiver listener) {
            super(ConnectThread.class.getSimpleName());
            this.outer = outer;
            this.pairListener = listener;
        }

        void terminate() {
            Log.d(TAG, "Terminate BT connect thread");
            stopConnect();
            interrupt();
            quit();
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // The handler uses this thread's looper, so posted connect work runs here instead of
            // on the caller's thread.
            this.handler = new Handler(getLooper());
        }

        void connectTo(final String address) {
            // connectTo may run before onLooperPrepared; getLooper waits for the looper while the
            // thread is alive.
            if (null == this.handler) {
                this.handler = new Handler(getLooper());
            }
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                    if (device == null) {
                        Log.e(TAG, "connect: no device instance");
                        return;
                    }
                    // Unbonded: store the target for address matching, register a callback that
                    // posts actualConnect back onto this thread once bonded, then start pairing. A
                    // device that is already bonding matches neither branch, and no connect is
                    // made.
                    if (BluetoothDevice.BOND_NONE == device.getBondState()) {
                        outer.remoteAddress = device.getAddress();
                        outer.remoteName = device.getName();
                        pairListener.setBondedCallback(new BondedCallback() {
                            @Override
                            public void onBonded() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        actualConnect(device);
                                    }
                                });
                            }
                        });

                        Log.d(TAG, "connect: start pairing...");
                        // createBond only starts pairing; the result arrives as
                        // ACTION_BOND_STATE_CHANGED in PairEventReceiver.
                        device.createBond();
                    } else if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
                        actualConnect(device);
                    }
                }
            });
        }

        void actualConnect(BluetoothDevice device) {
            String name = device.getName();
            String address = device.getAddress();

            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);

                Log.v(TAG, "actualConnect: peer address=" + address + ", name=" + name);
                if (null != socket) {
                    // connect blocks this looper thread until the link is up or fails, so queued
                    // connect requests wait their turn.
                    socket.connect();

                    ConnectableDevice peerInfo = new ConnectableDevice(name, NetworkType.Bluetooth, address);
                    ParcelUuid[] uuids = socket.getRemoteDevice().getUuids();
                    String uuid = ((null != uuids && uuids.length > 0) ? uuids[0].getUuid() : SPP_UUID).toString();
                    ConnectableDevice localInfo = new ConnectableDevice(
                            NetworkUtils.getBluetoothName(), NetworkType.Bluetooth, NetworkUtils.getBluetoothAddress());
                    connection = new BluetoothConnection(
                            outer.getContext(), uuid, localInfo, peerInfo, socket, outer.listener);
                    // Any exception from building the connection or from the listener falls to the
                    // catch blocks below, which close the socket.
                    outer.listener.onSendFinish(connection, 0);
                } else {
                    Log.e(TAG, "actualConnect: error opening connection");
                }
            } catch (IOException ioe) {
                Log.e(TAG, "", ioe);
                closeSocket(socket);
            } catch (Exception e) {
                e.printStackTrace();
                closeSocket(socket);
            }
        }

        private static void closeSocket(BluetoothSocket socket) {
            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close socket", e);
                }
            }
        }

        void stopConnect() {
            if (null != connection) {
                Log.v(TAG, "stopConnect");
                // Flag 0 closes the last outgoing connection; the field is not cleared afterwards.
                connection.close2(0);
            }
        }
    }
}
