/*
 * Gathers device network and app facts for the library: the Wi-Fi IPv4 address as text, a
 * broadcast address found by walking the non-loopback interfaces, the default Bluetooth adapter's
 * address and name, whether an app carries system flags, and a "deviceType" value read from the
 * app's manifest metadata. Each method is static and independent, with no shared state or required
 * call order.
 */
package com.braririo.lib.net.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public final class NetworkUtils {

	public static String getWifiIpAddress(final Context context) {
		final WifiManager wifiManager = (WifiManager)
                context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();

		return String.format(Locale.US, "%d.%d.%d.%d",
				(ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
	}

	public static String getBroadcastAddress() throws SocketException {
		String ipAddr = "255.255.255.255";
		Enumeration<NetworkInterface> interfaces = NetworkInterface
				.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			NetworkInterface networkInterface = interfaces.nextElement();
			if (networkInterface.isLoopback())
				continue; //Do not want to use the loopback interface.
			for(InterfaceAddress interfaceAddress: networkInterface.getInterfaceAddresses()) {
				InetAddress broadcast = interfaceAddress.getBroadcast();
				if (broadcast != null) {
					ipAddr = broadcast.getHostAddress();
				}
			}
		}
		return ipAddr;
	}

	// Returns the first broadcast address found, else the first non-loopback address
	public static InetAddress findBroadcastInetAddress() throws SocketException {
		Enumeration<NetworkInterface> interfaces =
			NetworkInterface.getNetworkInterfaces();
		InetAddress firstAddress = null;
		while (interfaces.hasMoreElements()) {
			NetworkInterface networkInterface = interfaces.nextElement();
			if (networkInterface.isLoopback())
				continue; //Do not want to use the loopback interface.
			for(InterfaceAddress interfaceAddress: networkInterface.getInterfaceAddresses()) {
				InetAddress broadcast = interfaceAddress.getBroadcast();
				if(broadcast != null) {
					return broadcast;
				}
				// An address with no broadcast, such as IPv6, is kept in case no broadcast
				// address is found on this or a later interface.
				InetAddress address = interfaceAddress.getAddress();
				if (firstAddress == null && !address.isLoopbackAddress()) {
					firstAddress = address;
				}
			}
		}
		// Null when no non-loopback interface exposes any address.
		return firstAddress;
	}

	/**
	 * Null when the device has no Bluetooth adapter.
	 */
	public static String getBluetoothAddress(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.getAddress();
		} else {
			return null;
		}
	}

	public static String getBluetoothName(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.getName();
		} else {
			return null;
		}
	}

    /**
     * True for apps built into the system image and also for system apps that were later updated.
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                != 0;
    }

	/**
	 * Reads the "deviceType" entry from the application's manifest meta-data, falling back to
	 * "non-robot" when there is no meta-data bundle, the key is absent or the package lookup
	 * fails.
	 */
	public static String getDeviceType(Context context){

		String deviceType = "non-robot";
		try {
			Context appContext = context.getApplicationContext();
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			if (bundle != null) deviceType = bundle.getString("deviceType", "non-robot");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return deviceType;
	}

}
