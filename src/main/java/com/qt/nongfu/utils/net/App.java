/*
 * Returns this package's version name, or an empty string after printing the error if the package
 * manager can't find the package.
 */
package com.qt.nongfu.utils.net;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class App {
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
