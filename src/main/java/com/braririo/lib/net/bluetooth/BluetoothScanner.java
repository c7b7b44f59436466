/*
 * Reports nearby Bluetooth devices to the rest of the app as broadcasts. start first reports every
 * bonded device at once, then stops any earlier scan, registers discoveryReceiver and starts
 * discovery; the receiver reports each found device that is not bonded, so discovery does not
 * report a bonded device a second time. Each report is an intent carrying the network type index
 * and a JSON string with name, address and deviceType. initBluetooth keeps the adapter only when
 * it is present and enabled, and it runs again when the adapter turns on.
 */
package com.braririo.lib.net.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.core.DeviceTypeComponent;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothScanner extends DeviceTypeComponent {
    private static final String TAG = "BluetoothScanner";
    private final DeviceTypeListener listener;
    private BluetoothAdapter adapter;
    private boolean receiverRegistered = false;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
                        break;
                    }
                    Log.v(TAG, "BT discovered name=" + device.getName() + ", address=" + device.getAddress());
                    sendDeviceFound(device);
                    break;

                // Discovery start and finish, and the adapter turning off, are received but need
                // no action.
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    break;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // The adapter is read again on turn-on so that a later start can scan;
                            // this does not start discovery itself.
                            initBluetooth();
                            break;
                    }
                    break;
            }
        }
    };

    public BluetoothScanner(Context context, DeviceTypeListener listener) {
        super(context, BluetoothScanner.class.getName());
        this.listener = listener;
    }

    @Override
    public void onInitialize() {
        initBluetooth();
    }

    @Override
    public void onDeinitialize() {
        stop();
    }

    private void initBluetooth() {
        Log.d(TAG, "initBluetooth");
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        if (null == this.adapter) {
            Log.e(TAG, "initBluetooth: no adapter");
        } else if (!this.adapter.isEnabled()) {
            // A disabled adapter is cleared so that start returns early instead of calling into
            // it.
            adapter = null;
            Log.e(TAG, "initBluetooth: adapter not enabled");
        }
    }

    private void registerBluetoothReceiver() {
        try {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getContext().registerReceiver(this.discoveryReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "registerBluetoothReceiver", e);
        }
    }

    @Override
    public synchronized void start() {
        if (null == this.adapter) {
            Log.e(TAG, "startScan: no adapter");
            return;
        } else if (!this.adapter.isEnabled()) {
            Log.e(TAG, "startScan: not enabled");
            return;
        }

        Set<BluetoothDevice> pairedDevices = this.adapter.getBondedDevices();
        if (!pairedDevices.isEmpty()) {
            for (BluetoothDevice device : pairedDevices) {
                Log.v(TAG, "startScan: check bonded: " + device.getName() + ", " + device.getAddress());

                sendDeviceFound(device);
            }
        }

        Log.v(TAG, "startScan: stopScan");
        // Stopping first unregisters the receiver and cancels any running discovery, so each start
        // begins a fresh scan with one registration.
        stop();

        Log.v(TAG, "startScan: mReceiverRegistered=" + receiverRegistered);
        if (!receiverRegistered) {
            Log.v(TAG, "startScan: register bluetooth receiver");
            registerBluetoothReceiver();
            // The flag is set even when registerBluetoothReceiver caught an error; stop then
            // catches the IllegalArgumentException from unregistering.
            receiverRegistered = true;
        }

        // startDiscovery returns at once; found devices arrive later as ACTION_FOUND broadcasts
        // until discovery finishes or stop cancels it.
        this.adapter.startDiscovery();
    }

    private void sendDeviceFound(BluetoothDevice device) {
        Intent intent = new Intent();
        intent.setAction("com.braririo.lib.net.scan.action.ACTION_FOUND");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("type", NetworkType.getIndex(NetworkType.Bluetooth));
        intent.putExtra("peer_info", createDeviceInfo(device).toString());
        getContext().sendBroadcast(intent);
    }

    @Override
    public synchronized void stop() {
        if (receiverRegistered) {
            Log.v(TAG, "stopScan: unregister bluetooth receiver");
            try {
                getContext().unregisterReceiver(this.discoveryReceiver);
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "stopScan: failed to unregister receiver", iae);
            }
        }
        // Cleared even if unregistering failed, so the next start registers again.
        receiverRegistered = false;

        if (null != adapter && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    private JSONObject createDeviceInfo(BluetoothDevice device) {
        JSONObject json = new JSONObject();
        try {
            String name = device.getName();
            // getName may return null, and an empty string is stored instead, so peer_name is
            // always present.
            json.put("peer_name", name == null ? "" : name);
            json.put("peer_address", device.getAddress());
            json.put("device_type", deviceType);
        } catch (JSONException je) {
            // On a JSON error the object is returned as filled so far.
            Log.e(TAG, "createDeviceInfo", je);
        }
        return json;
    }
}
