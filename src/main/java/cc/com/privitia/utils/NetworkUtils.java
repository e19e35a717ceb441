/*
 * A network check and a shortcut to the settings screen, both going through Global.main, which
 * must be set before either is called.
 */
package cc.com.privitia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cc.com.privitia.Global;

public class NetworkUtils {

	/**
	 * Whether Global.main's connectivity reports a connected network.
	 */
	public static boolean hasNetwork() {
		ConnectivityManager cm = (ConnectivityManager) Global.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, which counts as no network.
		return info != null && info.isConnected();
	}

	/**
	 * Opens the system's network settings.
	 */
	public static void setNetwork() {
		Global.main.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
