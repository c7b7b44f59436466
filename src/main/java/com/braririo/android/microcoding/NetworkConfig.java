package com.braririo.android.microcoding;

import com.braririo.lib.network.Protocol;

/**
 * The one place that says where the app's hosts are. The defaults are the code's own values;
 * runs and tests point them at this machine.
 */
public class NetworkConfig {
    public static Protocol protocol = Protocol.HTTPS;
}
