/*
 * Builds prefixed version strings from this app's package info. When the lookup fails, it falls
 * back to the prefix plus a placeholder, or to the prefix alone.
 */
package com.drarilix.bailingwo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 *	Tools
 */
public class BaiLingWoUtil {
	/**
	 * 获取version
	 * 
	 * @param context
	 * @param prefix
	 *            前缀
	 * @return
	 */
	public static String versionName(Context context, String prefix) {
		String version = null;
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = prefix + pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup gives prefix + "*.*.*".
			version = prefix + "*.*.*";
		}
		return version;
	}

	/**
	 * 获取version
	 * 
	 * @param context
	 * @param prefix
	 * @return
	 */
	public static String versionCode(Context context, String prefix) {
		String version = null;
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Concatenation turns the int code into text, so prefix "v" and code 12 give "v12".
			version = prefix + pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup returns just the prefix, with no code appended.
			version = prefix;
		}
		return version;
	}

	
}
