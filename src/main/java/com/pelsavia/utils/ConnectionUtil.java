/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and
 * whether its link counts as fast; both public checks start from the same lookup, and no active
 * network reads as offline and slow.
 */
package com.pelsavia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Connected through Wi-Fi (or another non-mobile network), or through a 3G-or-better mobile
	 * network (UMTS/EVDO/HSPA and newer).
	 */
	public static boolean isConnectedFast(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Any connected non-mobile network, such as Wi-Fi or Ethernet, counts as fast without
		// checking its speed.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}

		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return true;
		// 2G subtypes such as GPRS, EDGE or CDMA, UNKNOWN and any subtype not listed count as
		// slow.
		default:
			return false;
		}
	}
}
