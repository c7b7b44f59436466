package com.braririo.lib.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.os.Looper;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.Loopback;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.event.ActivityRequestEvent;
import com.braririo.android.microcoding.event.NewProgramRequestEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import robot.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotConnectionTest {
    /**
     * HOME_SERVICE is the target of the requests; ACTIVITY and PRESENTER are sender names, and a
     * reply comes back addressed to its sender.
     */
    static final String HOME_SERVICE = "com.braririo.service.home.HomeService";
    static final String ACTIVITY = "com.braririo.android.kiwigarden.microcoding.MicroCodingActivity";
    static final String PRESENTER = "com.braririo.android.kiwigarden.microcoding.MicroCodingNewProgramPresenter";

    /**
     * A robot with id robot1 and relay password 1234: connecting with "1234" succeeds and "wrong"
     * is refused.
     */
    private final StandInRobot robot = new StandInRobot("robot1", "1234");
    /**
     * Copy-on-write lists let await read them while callbacks add entries, without a
     * ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Shared record of connect callbacks (a Connection, an Integer error code or "disconnected"),
     * send outcomes ("success", "fail", Double progress), scan peers and observable results.
     * connect() takes its entry from the front, so tests clear the list before connecting.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private ServiceController<ConnectionManagerService> service;
    private KGApplication app;
    private ConnectionManager manager;

    @Before
    public void setUp() throws Exception {
        NetworkConfig.discoveryAddress = "127.0.0.1";
        // Each port is found free and released at once, so the robot and the manager can bind it
        // later.
        NetworkConfig.discoveryPort = freePort();
        NetworkConfig.relayScheme = "ws://";
        NetworkConfig.relayHost = "127.0.0.1";
        NetworkConfig.relayPort = freePort();
        NetworkConfig.wifiPort = freePort();
        app = (KGApplication) RuntimeEnvironment.getApplication();
        // The adapter reports enabled before the connection service is bound.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Loopback.bindConnectionService(app);
        manager = app.getConnectionManager();
        // Registering lets the two onEvent methods collect the replies posted to the default bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // The default bus is shared across tests, so unregistering stops it from holding this
        // instance after the test.
        EventBus.getDefault().unregister(this);
        service.destroy();
        robot.stop();
    }

    @Subscribe
    public void onEvent(ActivityRequestEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(NewProgramRequestEvent event) {
        events.add(event);
    }

    @Test
    public void robotInfoAskedOverTheRelayComesBackAsActivityEvent() throws Exception {
        robot.listen(NetworkConfig.relayPort, true);
        Connection connection = connectRelay("1234");
        app.setConnection(connection);

        // This send() form returns an observable: each value, the error and "done" on completion
        // all go into results.
        manager.createSender(connection)
                .to(HOME_SERVICE)
                .put("task", "GET_ROBOT_INFO")
                .put("sender", ACTIVITY)
                .put("requestUser", "user-7")
                .send()
                .subscribe(results::add, results::add, () -> results.add("done"));

        // The send must complete and the robot's reply event must arrive; the two can come in
        // either order.
        await(() -> results.contains("done") && !events.isEmpty());
        Request reply = ((ActivityRequestEvent) events.get(0)).getRequest();
        // The reply's first argument names the sender given in the request, and it carries the
        // robot id and the requesting user as admin.
        assertEquals(ACTIVITY, reply.getArgs().get(0));
        assertEquals("robot1", reply.getString("mibo_id"));
        assertEquals("user-7", reply.getString("admin"));
    }

    @Test
    public void refusedRelayLoginReportsConnectError() throws Exception {
        robot.listen(NetworkConfig.relayPort, true);
        // The wrong password makes onError the first result, with this code, and no Internet
        // connection is left open.
        assertEquals(12289, connect(NetworkType.Internet, NetworkConfig.relayHost, relayParams("wrong")));
        assertTrue(manager.getConnections(NetworkType.Internet).isEmpty());
    }

    @Test
    public void wifiConnectAskedTwiceWhileConnectingGivesOneConnection() throws Exception {
        robot.listen(NetworkConfig.wifiPort, false);
        // The first connect has no callback, so only the second call reports back; the Wi-Fi list
        // must still hold a single live connection.
        manager.connect(NetworkType.Wifi, "127.0.0.1", null, null);
        Connection connection = (Connection) connect(NetworkType.Wifi, "127.0.0.1", null);
        assertEquals(1, manager.getConnections(NetworkType.Wifi).size());
        assertTrue(connection.isAlive());
    }

    @Test
    public void wifiScanFindsTheRobotAndExchangesOneMessage() throws Exception {
        robot.answerProbes(NetworkConfig.discoveryPort);
        robot.listen(NetworkConfig.wifiPort, false);
        // Each discovered peer is added to results. The first peer is kept, the scan is stopped
        // and the list is cleared so that connect() gets its own entry.
        manager.startScan(NetworkType.Wifi, peer -> results.add(peer));
        await(() -> !results.isEmpty());
        manager.stopScan(NetworkType.Wifi);
        ConnectableDevice found = (ConnectableDevice) results.get(0);
        results.clear();
        assertEquals("robot", found.getDeviceType());

        Connection connection = (Connection) connect(NetworkType.Wifi, found.getAddress(), null);
        app.setConnection(connection);

        // The builder-style sender reports through a Recorder; success and the reply event are
        // awaited together.
        manager.createSender(connection)
                .setTarget(HOME_SERVICE)
                .putString("task", "GET_FOREGROUND_APP_INFO")
                .putString("sender", PRESENTER)
                .send(new Recorder());

        await(() -> results.contains("success") && !events.isEmpty());
        Request reply = ((NewProgramRequestEvent) events.get(0)).getRequest();
        // The robot answers GET_FOREGROUND_APP_INFO with its foreground package name.
        assertEquals("com.braririo.app.home", reply.getString("package"));
    }

    @Test
    public void bluetoothRobotFoundByScanExchangesOneMessage() throws Exception {
        // The device gets a name, this service UUID and a bonded state, and is the adapter's only
        // bonded device, so the scan can find it by address.
        UUID spp = UUID.fromString("53e01d20-7147-11e3-981f-0800200c9a66");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Robot");
        shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(spp)});
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

        // Robolectric hands every RFCOMM connect one socket; a real one knows its remote device.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(spp);
        ReflectionHelpers.setField(socket, "mDevice", device);

        manager.startScan(NetworkType.Bluetooth, peer -> results.add(peer.getAddress()));
        await(() -> results.contains("00:11:22:33:44:55"));
        results.clear();
        Connection connection = (Connection) connect(NetworkType.Bluetooth, "00:11:22:33:44:55", null);
        app.setConnection(connection);
        manager.createSender(connection).setTarget(HOME_SERVICE)
                .putString("task", "GET_FOREGROUND_APP_INFO").putString("sender", PRESENTER).send(new Recorder());

        // The robot's side of the RFCOMM socket: [4-byte length][2-byte length][text] each way.
        DataInputStream fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        DataOutputStream toApp = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        // The 4-byte length is read and ignored; the 2-byte length gives the size of the text that
        // follows.
        fromApp.readInt();
        byte[] text = new byte[fromApp.readUnsignedShort()];
        fromApp.readFully(text);
        // The robot may give more than one reply, and each one is framed on its own.
        for (String reply : robot.answer(new String(text, "UTF-8"))) {
            byte[] bytes = reply.getBytes("UTF-8");
            // The outer length counts the 2-byte inner length plus the text, so a 10-byte reply is
            // written as 12, then 10, then the 10 bytes.
            toApp.writeInt(bytes.length + 2);
            toApp.writeShort(bytes.length);
            toApp.write(bytes);
        }

        await(() -> results.contains("success") && !events.isEmpty());
        assertEquals("com.braririo.app.home", ((NewProgramRequestEvent) events.get(0)).getRequest().getString("package"));
    }

    @Test
    public void fileIsSentInChunksUntilTheRobotAcksTheLast() throws Exception {
        robot.listen(NetworkConfig.wifiPort, false);
        Connection connection = (Connection) connect(NetworkType.Wifi, "127.0.0.1", null);
        File file = File.createTempFile("record", ".wav");
        // 25000 bytes in a repeating 0 to 255 pattern (the byte cast wraps), long enough to be
        // sent in more than one chunk.
        byte[] bytes = new byte[25000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);

        manager.createSender(connection)
                .setFilePath(file.getAbsolutePath())
                .setTarget("com.braririo.app.microcoding")
                .putString("action", "TRANSFER")
                .putString("fileName", "record.wav")
                .putString("type", "audio")
                .send(new Recorder());

        // Waits for success, then the file the robot stored must match the sent bytes exactly.
        await(() -> results.contains("success"));
        assertArrayEquals(bytes, robot.files.get("record.wav"));
        // indexOf compares boxed Doubles with equals, so progress must report exactly 0.4
        // (10000/25000) and then 0.8 (20000/25000), in that order.
        assertTrue(results.indexOf(0.4) >= 0 && results.indexOf(0.8) > results.indexOf(0.4));
    }

    @Test
    public void messageToAConnectionThatIsGoneIsDropped() throws Exception {
        robot.listen(NetworkConfig.wifiPort, false);
        Connection connection = (Connection) connect(NetworkType.Wifi, "127.0.0.1", null);
        // Stopping the robot drops the connection, and the callback given to connect() records
        // "disconnected".
        robot.stop();
        await(() -> results.contains("disconnected"));
        // The robot listens again on the same port, so any message that did go out would show up
        // in robot.messages.
        robot.listen(NetworkConfig.wifiPort, false);

        manager.createSender(connection).setTarget(HOME_SERVICE).putString("task", "QUERY_CONTACT").send(new Recorder());

        // Nothing is expected to arrive, so there is nothing to await; a fixed pause plus a looper
        // idle gives a stray send time to appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getConnections(NetworkType.Wifi).isEmpty());
        assertTrue(robot.messages.isEmpty());
        // The Recorder gets neither success nor fail: the message is dropped without a callback.
        assertTrue(!results.contains("success") && !results.contains("fail"));
    }

    private ConnectionParams relayParams(String password) {
        // The keys the connection screens put from the robot's QR code.
        ConnectionParams params = new ConnectionParams();
        params.putParam("scheme", NetworkConfig.relayScheme);
        params.putParam("port", Integer.toString(NetworkConfig.relayPort));
        // Only the password changes between tests; miboId matches the robot's id and user matches
        // the requestUser sent in the relay test.
        params.putParam("access_token", "token");
        params.putParam("user", "user-7");
        params.putParam("password", password);
        params.putParam("miboId", "robot1");
        params.putParam("clientId", "2-robot1-mac-unknown");
        params.putParam("device", "unknown");
        return params;
    }

    private Connection connectRelay(String password) throws Exception {
        return (Connection) connect(NetworkType.Internet, NetworkConfig.relayHost, relayParams(password));
    }

    /**
     * Starts a connection and waits for the first entry in results, then removes and returns it: a
     * Connection on success or an Integer error code on failure. If results already held an entry,
     * that entry would be returned instead.
     */
    private Object connect(NetworkType type, String address, ConnectionParams params) throws Exception {
        manager.connect(type, address, params, new ConnectionManager.ConnectCallback() {
            @Override
            public void onConnected(Connection connection) {
                results.add(connection);
            }

            @Override
            public void onError(int errCode) {
                results.add(errCode);
            }

            @Override
            public void onDisconnected(Connection connection) {
                results.add("disconnected");
            }
        });
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Send callback that records the outcome as a string and each progress value as a Double.
     */
    private class Recorder implements ConnectionManager.SendResultCallback {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFail(Throwable error) {
            results.add("fail");
        }

        @Override
        public void onProgress(double progress) {
            results.add(progress);
        }
    }

    /**
     * Binds port 0 to get a free port number, then closes the socket so the port can be bound
     * again.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Polls every 20 ms for up to 10 seconds and idles the main looper each round so posted
     * callbacks run; when the time is up, the assert fails the test.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
