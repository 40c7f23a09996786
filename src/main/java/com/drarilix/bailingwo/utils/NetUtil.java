/*
 * Asks the system connectivity service about the active network. Both checks return false for a
 * null context or when there is no active network.
 */
package com.drarilix.bailingwo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	
	/**
	 * 检测网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isAvailable(Context context) {
		boolean result = false;
		if (context != null) {
			ConnectivityManager connManger = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManger.getActiveNetworkInfo();
			// Available means a connection could be made, not that one is established.
			if (networkInfo != null && networkInfo.isAvailable()) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * 检测网络是否连接
	 * @param context
	 * @return
	 */
	public static boolean isConnected(Context context) {
		boolean result = false;
		if (context != null) {
			ConnectivityManager connManger = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManger.getActiveNetworkInfo();
			// Connected means the active network is up and data can pass over it.
			if (networkInfo!=null && networkInfo.isConnected()) {
				result = true;
			}
		}
		return result;
	}

}
