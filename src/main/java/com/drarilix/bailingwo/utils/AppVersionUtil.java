/*
 * Reads this app's version from the package manager and packs a dotted version name into one
 * comparable int.
 */
package com.drarilix.bailingwo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    /**
     * Puts the major number in the high 16 bits and the minor in the low ones, so "2.3.1" gives
     * (2<<16)+3 = 131075 and the third part is ignored. A name with no dot or a non-numeric part
     * yields 0.
     */
    public static int versionName2int(String lastVersionName) {
        int result = 0;
        String[] tokens = lastVersionName.split("\\.");
        try {
            result = (Integer.parseInt(tokens[0]) << 16) + Integer.parseInt(tokens[1]);
        } catch(Exception e) {}

        return result;
    }

	/** Returns prefix + application version, or prefix + "*.*.*" if an error occurred. */
    public static String version(Context context, String prefix) {
        String version = null;
        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = prefix + pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = prefix + "*.*.*";
        }
        return version;
    }

    /** Returns application versionCode or -1 if NameNotFoundException is occurred
     * */
   public static int versionCode(Context context) {
       int versionCode = -1;
       PackageInfo pinfo;
       try {
           pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
           versionCode = pinfo.versionCode;
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
       }
       return versionCode;
   }
}
