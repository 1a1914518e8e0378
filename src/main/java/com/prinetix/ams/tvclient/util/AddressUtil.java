package com.prinetix.ams.tvclient.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Addresses of this device. Each lookup gives null when it finds none.
 */
public class AddressUtil {

	private static WifiInfo getWifiInfo(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi == null ? null : wifi.getConnectionInfo();
	}

	/**
	 * The IPv4 address of the Wi-Fi connection, as dotted text.
	 */
	public static String getLocalIpAddress(Context context) {
		WifiInfo info = getWifiInfo(context);
		if (info == null || info.getIpAddress() == 0) {
			return null;
		}
		// WifiInfo holds the address with its first byte lowest.
		int ip = info.getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}

	/**
	 * The first IPv4 address of any network interface that is not a loopback address.
	 */
	public static String getLocalIpAddress2() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (IOException e) {
			// no interface can be read
		}
		return null;
	}

	/**
	 * The MAC address of the Wi-Fi connection.
	 */
	public static String getLocalMacAddress(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * The hardware address, as "aa:bb:cc:dd:ee:ff", of the interface that holds the address ip.
	 */
	public static String getLocalMacAddress2(String ip) {
		if (ip == null) {
			return null;
		}
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			if (mac == null || mac.length == 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		}
	}
}
