/*
 * Absolute external-storage folder, ending in '/', where UpdateManager saves downloaded APKs.
 */
package com.qt.nongfu.utils;

import android.os.Environment;

public class FileUtil {
	public static String getApkDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/nongfu/apk/";
	}
}
