/*
 * Reports the device's connectivity and location-provider state by asking Android system services
 * afresh on each call; no method keeps any state between calls.
 */
package org.pridetra.common.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.pridetra.y;

/** Network and location signal checks. */
public final class SignalUtil {

	private SignalUtil() {
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) y.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The first IPv4 address of this device that is not a loopback one, or null. */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the system lists them, so with
			// several non-loopback IPv4 addresses the first one listed wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			// Any failure while listing, including a null interface enumeration, is logged and
			// null is returned as if nothing matched.
			Log.e(e.getMessage(), e);
		}
		return null;
	}

	/** The Wi-Fi address, dotted. */
	public static String getIpAddress() {
		WifiManager wm = (WifiManager) y.app().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/** Whether GPS or network location is on. */
	public static boolean checkGpsOrAGps() {
		LocationManager lm = (LocationManager) y.app().getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
