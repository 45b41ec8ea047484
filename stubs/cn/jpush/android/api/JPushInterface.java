package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push service, whose Android SDK can't be had here.
 * It receives no pushes; it only logs the calls the app makes.
 */
public class JPushInterface {
	private static final String TAG = "JPush";

	public static void init(Context context) {
		// JPush's init starts its push service; this one starts nothing.
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
