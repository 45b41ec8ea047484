/*
 * Test helpers that act as the page. call finds the jsCall object, invokes a method with string
 * arguments and runs posted work. lastUrl reads what native code loaded back. startBackend listens
 * on the port of the manifest's backend_url, where NetConnection posts. waitFor keeps the main
 * looper running while worker threads finish.
 */
package com.qt.nongfu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import backend.Backend;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Plays the page's part: calls jsCall as the page's script would, and reads what native code sent back. */
class Page {
	static void call(Activity main, String method, String... args) throws Exception {
		Object jsCall = shadowOf(webView(main)).getJavascriptInterface("jsCall");
		Class<?>[] types = new Class<?>[args.length];
		// Every bridge method takes only strings, so the parameter types come from the argument
		// count; e.g. two args look up method(String, String).
		Arrays.fill(types, String.class);
		Method m = jsCall.getClass().getMethod(method, types);
		// Lets the call succeed even when the interface's class isn't public.
		m.setAccessible(true);
		m.invoke(jsCall, (Object[]) args);
		// Runs whatever the call posted to the main looper before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static WebView webView(Activity main) {
		return (WebView) main.findViewById(R.id.webView);
	}

	static String lastUrl(Activity main) {
		return shadowOf(webView(main)).getLastLoadedUrl();
	}

	/** Starts the backend stand-in where the manifest's backend_url points. */
	static HttpServer startBackend(String latest, File apk) throws Exception {
		String url = RuntimeEnvironment.getApplication().getPackageManager()
				.getApplicationInfo("com.qt.nongfu", PackageManager.GET_META_DATA).metaData.getString("backend_url");
		// Only the port is taken from the url, so the server listens where the app posts.
		return Backend.start(Uri.parse(url).getPort(), latest, apk);
	}

	/** Runs the main looper until done holds, while background threads work. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Fails the test after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Idle then sleep, so posts from worker threads are picked up as they arrive.
			Thread.sleep(20);
		}
	}
}
