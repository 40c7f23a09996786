package com.drarilix.bailingwo.utils;

import android.os.Environment;

import java.io.File;

/**
 * 数据本地存储工具类
 */
public class StorageUtil {

	public static final String BAILINGWO_DIR = "/BaiLingWo";

	/**
	 * Returns the BaiLingWo folder at the external storage root, creating one level if it is
	 * missing. The result of mkdir is not checked.
	 */
	public static File createBaiLingWoDir() {
		File file = Environment.getExternalStorageDirectory();
		String sdcard = file.getPath();
		File dir = new File(sdcard + BAILINGWO_DIR);
		if (!dir.isDirectory()) {
			dir.mkdir();
		}
		return dir;
	}
}
