/*
 * Reads and writes booleans in one private preferences file, which both methods open by the same
 * name.
 */
package com.qt.nongfu.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private static final String PREFERENCE_NAME = "nongfu";

	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded, and putBoolean
		// passes that result back.
		return settings.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}
}
