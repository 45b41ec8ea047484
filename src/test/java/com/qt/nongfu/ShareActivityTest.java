/*
 * Tests the share screen. The page's Share call on the main activity must start ShareActivity with
 * the URL as its url extra, and the screen is then built from that same intent. The ShareAction in
 * stubs logs each request and reports that no client is installed, so choosing a platform ends in
 * the failure toast and closes the screen.
 */
package com.qt.nongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qt.nongfu.ui.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private static final String URL = "file:///android_asset/qingting3/index.html#goods";

	private ShareActivity share() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Page.call(main, "Share", URL);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Checked here, so a wrong target fails before the screen is built from the intent.
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(URL, intent.getStringExtra("url"));
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	@Test
	public void choiceSharesTheUrlToItsPlatform() throws Exception {
		ShareActivity share = share();
		share.findViewById(R.id.layout_sina).performClick();
		assertEquals("share SINA \"农夫\" " + URL, ShadowLog.getLogsForTag("ShareAction").get(0).msg);
		// The app's failure prefix followed by the message that ShareAction passes to onError.
		assertEquals("分享失败：没有安装SINA客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void tappingTheBlankCloses() throws Exception {
		ShareActivity share = share();
		share.findViewById(R.id.view_blank).performClick();
		assertTrue(share.isFinishing());
	}
}
