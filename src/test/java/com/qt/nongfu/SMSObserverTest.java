/*
 * Tests that the main activity reacts to new messages in the phone's SMS inbox. The nested
 * provider keeps messages in an in-memory SQLite table and notifies observers of each inserted
 * URI. receive inserts through the activity's own content resolver, then drains the main looper,
 * so the activity's observer has run before a test checks the page's last URL or the observers
 * still registered.
 */
package com.qt.nongfu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMSObserverTest {
	/** The phone's SMS store, which is the host's part. */
	public static class Sms extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// An in-memory database with no file, so each test's provider starts with an empty sms
			// table.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (body text, date integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("sms", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			db.insert("sms", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Field initializers run in order, so the sms authority is registered before the activity is
	 * set up.
	 */
	private final Sms sms = Robolectric.setupContentProvider(Sms.class, "sms");
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	private void receive(String body, long date) {
		ContentValues values = new ContentValues();
		values.put("body", body);
		values.put("date", date);
		main.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newestMessagesCodeReachesThePage() {
		receive("【农夫】验证码是 654321", 1000);
		receive("【农夫】您的验证码是 012345，5分钟内有效", 2000);
		// Both messages hold a code, but the one dated 2000 is newer, so 012345 is expected, with
		// its leading zero kept inside the quotes.
		assertEquals("javascript:writeCode('012345')", Page.lastUrl(main));
	}

	@Test
	public void messageWithoutCodeSendsNothing() {
		receive("您好，欢迎使用", 1000);
		assertEquals("file:///android_asset/qingting3/index.html", Page.lastUrl(main));
	}

	@Test
	public void destroyedActivityStopsWatchingTheInbox() {
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		// Only main's observer may remain: the second activity unregisters its own when destroyed
		// and leaves main's in place.
		assertEquals(1, shadowOf(main.getContentResolver())
				.getContentObservers(Uri.parse("content://sms/inbox")).size());
	}
}
