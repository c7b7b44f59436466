/*
 * Reads the hardware address of the Wi-Fi interface as a hex string, and reports whether the
 * device has a connected active network. The MAC lookup goes through java.net rather than Android
 * services: getWifiMacAddress finds the interface by name and passes its raw bytes to toHex.
 */
package com.braririo.android.microcoding.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braririo.lib.crypto.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;

public final class NetworkUtils {
    /**
     * Returns "" when there is no such interface or address, or reading it throws SocketException. Otherwise the MAC is lowercase
     * and colon-separated.
     */
    public static String getWifiMacAddress() {
        String wifiInterface = "wlan0";
        String mac = "";
        try {
            NetworkInterface network = NetworkInterface.getByName(wifiInterface);
            byte[] hardwareAddress = network == null ? null : network.getHardwareAddress();
            mac = hardwareAddress == null ? "" : toHex(hardwareAddress);
        } catch (SocketException se) {
            Logger.errorWithThrowable("Failed to get Wifi MAC address", se);
        }
        return mac;
    }

    /**
     * Each byte is masked with 0xff so that negative bytes become 0 to 255 before the hex
     * conversion. One-digit results get a leading zero, and a colon goes between bytes only. For
     * example, bytes {0x0A, -1} give "0a:ff".
     */
    private static String toHex(byte[] a) {
        final int length = a.length;
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            String hexString = Integer.toHexString(a[i] & 0xff);
            if (hexString.length() == 1) {
                sb = sb.append("0").append(hexString);
            } else {
                sb = sb.append(hexString);
            }
            if (i + 1 != length) {
                sb = sb.append(":");
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Returns false both when there is no active network and when the active network reports that
     * it is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager CM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo AN = CM.getActiveNetworkInfo();
        return AN != null && AN.isConnected();
    }

}
