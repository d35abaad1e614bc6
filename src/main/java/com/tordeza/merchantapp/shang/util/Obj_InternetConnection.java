/*
 * Reports whether the device has an active network, using a ConnectivityManager cached in a static
 * field from the first context passed in.
 */
package com.tordeza.merchantapp.shang.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class Obj_InternetConnection {

	private static ConnectivityManager cm;
	private static ConnectivityManager getConnectivityManager(Context context){
		if(cm == null){
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return cm;
	}
	
	public static boolean isConnected(Context context){
		// A non-null active network means some network is up, not that a given server is
		// reachable.
		return (getConnectivityManager(context).getActiveNetworkInfo() != null);
	}
}
