package com.braririo.android.microcoding;

import com.braririo.lib.network.Protocol;

/**
 * The one place that says where the app's hosts are. The defaults are the code's own values;
 * runs and tests point them at this machine.
 */
public class NetworkConfig {
    public static Protocol protocol = Protocol.HTTPS;

    /** The internet relay that carries messages to the robot. */
    public static String relayScheme = "wss://";
    public static String relayHost = "relay.example";
    /** The relay host the launcher screen's QR connect uses. */
    public static String connectionHost = "connection.vendor.example";
    public static int relayPort = 9900;

    /** Where the Wi-Fi robot discovery sends its probes; null means the network's broadcast address. */
    public static String discoveryAddress = null;
    public static int discoveryPort = 7151;
    /** The robot's Wi-Fi WebSocket port. */
    public static int wifiPort = 9999;

    /** The sign-in server: web authorize page, token exchange, profile. A port of -1 is the protocol's own. */
    public static String serviceHost = "api.service.example";
    public static int servicePort = -1;
    /** The platform server: the micro-coding service, and the profile the activity asks it for. */
    public static String vendorHost = "api.vendor.example";
    public static int vendorPort = -1;

    /** host, or host:port when a port is set. */
    public static String authority(String host, int port) {
        return port > 0 ? host + ":" + port : host;
    }

    /** protocol://host[:port] */
    public static String url(String host, int port) {
        return protocol.scheme + "://" + authority(host, port);
    }
}
