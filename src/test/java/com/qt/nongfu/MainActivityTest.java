/*
 * Checks MainActivity's page bridge on a freshly created activity in each test. Page.call plays
 * the page's script by invoking jsCall methods, and lastUrl reads the javascript: url native code
 * sent back. The tests cover the splash and bridge at start, the loading dialog, toasts, the
 * back-key round trip, version and htmlMethod replies, link handling and the file picker.
 */
package com.qt.nongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit creates a new instance for each test, so every test starts from its own activity.
	 */
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void startShowsSplashOverThePageWithItsBridge() throws Exception {
		assertEquals("file:///android_asset/qingting3/index.html", Page.lastUrl(main));
		assertNotNull(shadowOf(Page.webView(main)).getJavascriptInterface("jsCall"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageView).getVisibility());
		// The JPush log tag must show both the init line for this package and an onResume line.
		assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.equals("init com.qt.nongfu")));
		assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.startsWith("onResume")));

		InputStream in = main.getAssets().open("qingting3/index.html");
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		// Functions that native code calls through javascript: urls; each name must match the
		// page's script exactly as written.
		for (String f : new String[] { "clickLogin()", "clickResiger()", "writeCode(code)", "orderPayCallback(",
				"canBack()", "setAppVersion(v)", "htmlMethod(s)" }) {
			assertTrue(f, page.contains("function " + f));
		}
	}

	@Test
	public void loadingDialogShowsAndCloses() throws Exception {
		Page.call(main, "showDialog");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof AppLoading);
		assertTrue(loading.isShowing());
		Page.call(main, "dissmisDialog");
		assertFalse(loading.isShowing());
	}

	@Test
	public void messagesBecomeToasts() throws Exception {
		Page.call(main, "showToast", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// With a string argument, showDialog toasts that text instead of opening the loading
		// dialog.
		Page.call(main, "showDialog", "消息");
		assertEquals("消息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyAsksThePage() throws Exception {
		// Back doesn't act directly: it asks the page via canBack, and the page answers through
		// isFisrtPage.
		main.onBackPressed();
		assertEquals("javascript:canBack()", Page.lastUrl(main));
		Page.call(main, "isFisrtPage", "0");
		// "0" shows a press-again toast and keeps the activity open.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		shadowOf(Page.webView(main)).setCanGoBack(true);
		Page.call(main, "isFisrtPage", "1");
		// "1" with history available goes back exactly once.
		assertEquals(1, shadowOf(Page.webView(main)).getGoBackInvocations());
	}

	@Test
	public void versionAndHtmlMethodReachThePage() throws Exception {
		Page.call(main, "getAppVersion");
		assertEquals("javascript:setAppVersion('1.0.0')", Page.lastUrl(main));
		Page.call(main, "androidCallHtml");
		assertEquals("javascript:htmlMethod('123')", Page.lastUrl(main));
	}

	@Test
	public void outsideLinksLeaveTheWebView() {
		WebViewClient client = shadowOf(Page.webView(main)).getWebViewClient();
		// Pages inside the qingting3 asset folder stay in the WebView (false); a path that climbs
		// out with "..", or a web url, is taken over (true).
		assertFalse(client.shouldOverrideUrlLoading(Page.webView(main), "file:///android_asset/qingting3/list.html"));
		assertTrue(client.shouldOverrideUrlLoading(Page.webView(main), "file:///android_asset/qingting3/../x.html"));
		assertTrue(client.shouldOverrideUrlLoading(Page.webView(main), "https://www.example.com/"));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The web url is opened outside, as an ACTION_VIEW intent.
		assertEquals("https://www.example.com/", view.getDataString());
	}

	@Test
	public void pickedFileReachesThePage() throws Exception {
		WebChromeClient chrome = shadowOf(Page.webView(main)).getWebChromeClient();
		Uri[] picked = new Uri[1];
		ValueCallback<Uri> callback = uri -> picked[0] = uri;
		// openFileChooser isn't declared on WebChromeClient, so it is looked up by reflection on
		// the client's own class.
		chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class)
				.invoke(chrome, callback, "image/*", "");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri file = Uri.parse("content://media/external/images/1");
		// Returning the chooser with a picked Uri must hand that Uri to the page's callback.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, picked[0]);
	}
}
