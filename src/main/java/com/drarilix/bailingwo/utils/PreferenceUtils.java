/*
 * Static getters and setters for long, String and int values in the app's default
 * SharedPreferences, and every save writes to disk before returning.
 */
package com.drarilix.bailingwo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 读写应用默认的 SharedPreferences，与 UserInfoManager 使用同一个文件
 */
public class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        // Always the default file, so keys share one namespace with other users of it.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long getLong(Context context, String key, long defValue) {
        // Reading a key stored under another type throws ClassCastException.
        return getPreferences(context).getLong(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        // commit() writes synchronously on the calling thread; its success flag is discarded.
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }
}
