package com.drarilix.bailingwo.utils;

import android.os.Environment;

import java.io.File;

/**
 * 数据本地存储工具类
 */
public class StorageUtil {

	public static final String BAILINGWO_DIR = "/BaiLingWo";

	/**
	 * Creates only the last level, BaiLingWo, under the external storage root. The returned File
	 * may not exist if mkdir fails.
	 */
	public static File createBaiLingWoDir() {
		File file = Environment.getExternalStorageDirectory();
		String sdcard = file.getPath();
		File file1 = new File(sdcard + BAILINGWO_DIR);
		if (!file1.isDirectory()) {
			file1.mkdir();
		}
		return file1;
	}
}
