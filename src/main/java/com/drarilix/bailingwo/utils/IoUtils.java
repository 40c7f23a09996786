package com.drarilix.bailingwo.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO输出流和输入流工具类
 */
public class IoUtils {
	private static final String TAG = IoUtils.class.getSimpleName();

	/** {@value} */
	private static final int DEFAULT_BUFFER_SIZE = 4096;

	/** 释放IO流 */
	public static void closeStream(Closeable close){
		// A null argument is ignored, and a close failure is logged rather than thrown, so this
		// can run in a finally block.
		try {
			if (null!=close){
				close.close();
			}
		} catch (IOException e) {
			Log.i(TAG, "Failed to close InputStream", e);
		}
	}

	/**
	 * Copies a file into a stream.
	 *
	 * @param inFile
	 *            Input file
	 * @param os
	 *            Output stream
	 * @param closeStreams
	 *            是否关闭io流
	 * @return number of bytes copied, or -1 if it exceeds Integer.MAX_VALUE
	 * @throws IOException
	 */
	public static long copy(File inFile, OutputStream os, boolean closeStreams) throws IOException {
		// The opened FileInputStream is always closed; closeStreams decides for os. A missing
		// file throws FileNotFoundException.
		FileInputStream in = new FileInputStream(inFile);
		try {
			return copy(in, os, closeStreams);
		} finally {
			closeStream(in);
		}
	}

	public static long copy(InputStream is, File outFile, boolean closeStreams) throws IOException {
		FileOutputStream out = new FileOutputStream(outFile);
		try {
			return copy(is, out, closeStreams);
		} finally {
			closeStream(out);
		}
	}

	/**
	 * Copies stream. Copy errors are logged and thrown.
	 *
	 * @param is
	 *            Input stream
	 * @param os
	 *            Output stream
	 * @param closeStreams
	 *            是否关闭io流
	 * @return number of bytes copied, or -1 if it exceeds Integer.MAX_VALUE
	 * @throws IOException
	 *             拷贝文件流异常
	 */
	public static long copy(InputStream is, OutputStream os, boolean closeStreams) throws IOException {
		// Read and write errors are logged and thrown on, so a failed copy never passes for a
		// whole one.
		long count = 0;
		try {
			byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
			int n = -1;
			// read returns -1 at end of stream and may fill only part of the buffer, so only n
			// bytes are written.
			while (-1 != (n = is.read(bytes))) {
				os.write(bytes, 0, n);
				count = count + n;
			}
			os.flush();
		} catch (Exception e) {
			Log.i(TAG, "Failed to copy InputStream", e);
			throw e;
		} finally {
			// Both streams are closed even after a failure. On success, flush runs before close.
			if (closeStreams) {
				closeStream(is);
				closeStream(os);
			}
		}
		// A count above Integer.MAX_VALUE, about 2 GiB, is reported as -1.
		return count > Integer.MAX_VALUE ? -1 : count;
	}
}
