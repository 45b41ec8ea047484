/*
 * Prints the state of a cold start instead of asserting it. The backend announces a newer version
 * and serves a zero-filled APK. The test lets the delayed splash work run and waits for a visible
 * outcome. It then reports the activity, splash visibility, loaded page, next started activity,
 * latest toast and latest dialog.
 */
package com.qt.nongfu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host here, Robolectric, runs it: the backend stand-in
 * with a newer version, MainActivity through the launcher intent, the 3 s
 * splash, then prints what the screen holds. Run: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() throws Exception {
		// 64 KiB of zero bytes in a new temp folder, named as a versioned APK and served as the
		// download.
		File apk = new File(Files.createTempDirectory("backend").toFile(), "nongfu-1.0.1.apk");
		Files.write(apk.toPath(), new byte[64 * 1024]);
		// Announces 1.0.1, newer than the 1.0.0 that MainActivityTest expects the app to report,
		// so an update should be offered.
		HttpServer backend = Page.startBackend("1.0.1", apk);
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.qt.nongfu");
			// The class comes from the launcher intent's component, so this follows the manifest's
			// entry point rather than naming a class.
			Activity main = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			// Advances the main looper clock 3 seconds so that delayed splash work runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Waits until the update dialog or a failure toast appears, either of which follows
			// the backend's reply on a background thread.
			Page.waitFor(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null);

			System.out.println("started:  " + main.getClass().getName());
			System.out.println("splash:   " + (main.findViewById(R.id.imageView).getVisibility() == View.VISIBLE
					? "shown" : "hidden"));
			System.out.println("page:     " + Page.lastUrl(main));
			Intent next = shadowOf(main).getNextStartedActivity();
			System.out.println("next:     " + (next == null ? "none" : next.getComponent().getClassName()));
			System.out.println("toast:    " + ShadowToast.getTextOfLatestToast());
			Dialog dialog = ShadowDialog.getLatestDialog();
			System.out.println("dialog:   " + (dialog instanceof AlertDialog
					? shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage()
					: dialog));
		} finally {
			// In finally, so the port is freed even when a step throws.
			backend.stop(0);
		}
	}
}
