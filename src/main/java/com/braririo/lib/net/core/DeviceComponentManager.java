/*
 * Keeps one lazily created shared instance that maps each network type to a component: Wi-Fi and
 * Bluetooth scanners and a connector for Internet, all sharing one listener. init builds and
 * initializes them and release deinitializes them and clears the map, so getComponent returns null
 * before init or after release.
 */
package com.braririo.lib.net.core;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.bluetooth.BluetoothScanner;
import com.braririo.lib.net.websocket.DummyConnector;
import com.braririo.lib.net.transport.ftp.WifiScanner;

import java.util.Map;

public class DeviceComponentManager extends ComponentManager<DeviceTypeComponent> {
    private static DeviceComponentManager instance = null;
    private Map<NetworkType, DeviceTypeComponent> components;

    public DeviceComponentManager() {
        components = new ArrayMap<>();
    }

    public static DeviceComponentManager getInstance() {
        if (instance == null) {
            instance = new DeviceComponentManager();
        }
        return instance;
    }

    public void init(Context context, DeviceTypeComponent.DeviceTypeListener listener) {
        components.put(NetworkType.Wifi, new WifiScanner(context, listener));
        components.put(NetworkType.Bluetooth, new BluetoothScanner(context, listener));
        components.put(NetworkType.Internet, new DummyConnector(context, listener));

        // Each initialize starts the component's worker thread before running its own setup.
        for (DeviceTypeComponent component : components.values()) {
            component.initialize();
        }
    }

    public void release() {
        for (DeviceTypeComponent component : components.values()) {
            component.deinitialize();
        }
        components.clear();
    }

    /**
     * Looks up by type only; the extra arguments are not used.
     */
    public DeviceTypeComponent getComponent(NetworkType type, Object ... args) {
        return components.get(type);
    }
}
