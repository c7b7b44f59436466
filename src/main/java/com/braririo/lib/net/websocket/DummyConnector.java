/*
 * Provides a device-type component, registered under its own class name, whose start, stop,
 * initialize and deinitialize hooks all do nothing.
 */
package com.braririo.lib.net.websocket;

import android.content.Context;

import com.braririo.lib.net.core.DeviceTypeComponent;

public class DummyConnector extends DeviceTypeComponent {
    public DummyConnector(Context context, DeviceTypeListener listener) {
        super(context, DummyConnector.class.getName());
    }

    @Override
    public void start() {
    }

    @Override
    public synchronized void stop() {
    }

    @Override
    public void onInitialize() {

    }

    @Override
    public void onDeinitialize() {

    }
}
