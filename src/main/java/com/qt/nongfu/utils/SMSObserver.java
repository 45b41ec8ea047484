/*
 * On each change, reads the body of the newest inbox message and posts it to the handler with what
 * 1. The handler also sets the thread that change notifications arrive on.
 */
package com.qt.nongfu.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/** Sends the body of the newest inbox message to the handler as what 1. */
public class SMSObserver extends ContentObserver {
	private Context mContext;
	private Handler mHandler;

	public SMSObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = mContext.getContentResolver().query(
				Uri.parse("content://sms/inbox"), new String[] { "body" },
				null, null, "date desc");
		// No cursor from the provider: nothing is sent.
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// Column 0 is body, the only column asked for; "date desc" puts the newest message
			// first, and an empty inbox sends nothing.
			mHandler.obtainMessage(1, cursor.getString(0)).sendToTarget();
		}
		cursor.close();
	}
}
