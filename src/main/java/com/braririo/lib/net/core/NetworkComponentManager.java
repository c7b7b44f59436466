/*
 * Holds the single instance, reachable only through getInstance because the constructor is
 * private, that maps each network type to its connector with one shared ConnectionListener. init
 * creates the Wi-Fi, Bluetooth and Internet connectors and initializes each, which starts its
 * worker thread; release deinitializes them and empties the map.
 */
package com.braririo.lib.net.core;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.braririo.lib.net.NetworkType;
import com.braririo.lib.net.bluetooth.BluetoothConnector;
import com.braririo.lib.net.websocket.InternetConnector;
import com.braririo.lib.net.transport.ftp.WifiConnector;

import java.util.Map;

public class NetworkComponentManager extends ComponentManager<NetworkComponent> {
    private static NetworkComponentManager instance = null;
    private Map<NetworkType, NetworkComponent> components;

    private NetworkComponentManager() {
        components = new ArrayMap<>();
    }

    public static NetworkComponentManager getInstance() {
        if (instance == null) {
            instance = new NetworkComponentManager();
        }
        return instance;
    }

    public void init(Context context, NetworkComponent.ConnectionListener listener) {
        components.put(NetworkType.Wifi, new WifiConnector(context, listener));
        components.put(NetworkType.Bluetooth, new BluetoothConnector(context, listener));
        components.put(NetworkType.Internet, new InternetConnector(context, listener));

        for (NetworkComponent component : components.values()) {
            component.initialize();
        }
    }

    public void release() {
        for (NetworkComponent component : components.values()) {
            component.deinitialize();
        }
        components.clear();
    }

    /**
     * Returns null for a type not present, that is before init or after release; the extra
     * arguments are ignored.
     */
    public NetworkComponent getComponent(NetworkType type, Object ... args) {
        return components.get(type);
    }
}
