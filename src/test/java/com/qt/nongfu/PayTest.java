/*
 * Checks both pay routes through the page's payMethod bridge, whose arguments are name,
 * description, price, order id and route. The Alipay tests wait for orderPayCallback with paid
 * true or false. The WeChat tests use the backend's prepay to start WeChat, feed the result intent
 * to WXPayEntryActivity, and check the callback and the toasts on failure.
 */
package com.qt.nongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.qt.nongfu.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	private String alipay() throws Exception {
		Page.call(main, "payMethod", "化肥", "复合肥一袋", "0.01", "20161231001", "alipay");
		// The result arrives from a worker thread, so the test waits for the callback url.
		Page.waitFor(() -> Page.lastUrl(main).startsWith("javascript:orderPayCallback"));
		return Page.lastUrl(main);
	}

	@Test
	public void alipayUnpaidReachesThePage() throws Exception {
		// Without setPaid the Alipay result isn't 9000, so the page gets false along with price
		// and order id.
		assertEquals("javascript:orderPayCallback(false,0.01,20161231001)", alipay());
	}

	@Test
	public void alipayPaidReachesThePage() throws Exception {
		PayTask.setPaid(true);
		try {
			assertEquals("javascript:orderPayCallback(true,0.01,20161231001)", alipay());
		} finally {
			// Reset in finally so that later tests see the unpaid default.
			PayTask.setPaid(false);
		}
	}

	@Test
	public void wechatPaysTheBackendsPrepay() throws Exception {
		// The APK is never requested here; only the prepay call is.
		HttpServer backend = Page.startBackend("1.0.0", new File("unused.apk"));
		try {
			Page.call(main, "payMethod", "化肥", "复合肥一袋", "0.01", "20161231001", "wx");
			Intent[] wechat = new Intent[1];
			Page.waitFor(() -> (wechat[0] = shadowOf(main).getNextStartedActivity()) != null);
			// The prepay id carries the order id, so this checks that the order id reached the
			// backend.
			assertTrue(wechat[0].getStringExtra("prepayId").matches("wx\\d+20161231001"));

			WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wechat[0]).setup().get();
			// The WeChat route reports only paid and order id; this result's errCode isn't 0, so
			// paid is false.
			assertEquals("javascript:orderPayCallback(false,20161231001)", Page.lastUrl(main));
			assertTrue(entry.isFinishing());

			// An empty order id makes the backend reply with a failure whose msg becomes the
			// toast.
			Page.call(main, "payMethod", "化肥", "复合肥一袋", "0.01", "", "wx");
			Page.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("缺少参数 orderid", ShadowToast.getTextOfLatestToast());
		} finally {
			backend.stop(0);
		}
	}

	@Test
	public void wechatWithBackendDownToastsTheFailure() throws Exception {
		Page.call(main, "payMethod", "化肥", "复合肥一袋", "0.01", "20161231001", "wx");
		Page.waitFor(() -> ShadowToast.getLatestToast() != null);
		// With no server listening, the connect exception's message reaches doNetFaild and is
		// shown.
		assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
	}
}
