/*
 * Tests the app's update check against a local HTTP server started through Page with a chosen
 * latest version and APK file. The check runs when the page calls updateApp, or by itself a few
 * seconds after start. Depending on the answer, the app downloads the APK into FileUtil's APK
 * directory and asks to install it, says it is up to date, deletes old APKs, or toasts the error.
 * Results arrive later, so tests poll with Page.waitFor, and the server is stopped after each
 * test.
 */
package com.qt.nongfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.qt.nongfu.utils.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
	private HttpServer backend;
	private final byte[] apkBytes = new byte[100000];

	private void backend(String latest) throws Exception {
		// The name nongfu-LATEST.apk is both the file the server offers and the file expected in
		// the APK directory afterwards.
		File apk = new File(Files.createTempDirectory("backend").toFile(), "nongfu-" + latest + ".apk");
		// The last byte is 7, so a file of the right length whose end was left as zeros would not
		// match.
		apkBytes[99999] = 7;
		Files.write(apk.toPath(), apkBytes);
		backend = Page.startBackend(latest, apk);
	}

	@After
	public void stopBackend() {
		// Null when a test started no server, as in backendDownToastsTheFailure.
		if (backend != null) {
			backend.stop(0);
		}
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// The server compares version parts as numbers, so 1.0.10 ranks above 1.0.9 even though it
		// sorts lower as text.
		backend("1.0.10");
		Page.call(main, "updateApp");
		Page.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it finds.
		Intent[] install = new Intent[1];
		Page.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);

		File apk = new File(FileUtil.getApkDir(), "nongfu-1.0.10.apk");
		assertArrayEquals(apkBytes, Files.readAllBytes(apk.toPath()));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}

	@Test
	public void upToDateOnRequestSaysSo() throws Exception {
		backend("1.0.0");
		Page.call(main, "updateApp");
		// The loading dialog is already showing when updateApp returns, before any answer has
		// come.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppLoading);
		Page.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void upToDateAtStartDeletesOldApks() throws Exception {
		backend("0.9");
		File old = new File(FileUtil.getApkDir(), "nongfu-0.9.apk");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), apkBytes);
		// No request is made here; advancing three seconds lets the check after start run by
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Page.waitFor(() -> !old.exists());
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void backendDownToastsTheFailure() throws Exception {
		Page.call(main, "updateApp");
		Page.waitFor(() -> ShadowToast.getLatestToast() != null);
		// No server is running, so the toast shows the connection error's message.
		assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
	}
}
