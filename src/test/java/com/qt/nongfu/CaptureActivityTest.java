/*
 * Drives a scan end to end. CaptureActivity starts from the intent that MainActivity issued for
 * showQrCode, the surface callbacks open the camera, and the camera shadow feeds frames. A blank
 * frame must leave the activity open. A frame holding a QR code must start ResultActivity and
 * finish the scan, pausing must release the camera, and ResultActivity built from that intent must
 * show the encoded text.
 */
package com.qt.nongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.dtr.zxing.activity.ResultActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private static final String TEXT = "https://www.example.com/nongfu?id=42";

	/** An NV21 preview frame: white, with the code (if any) drawn in its luminance plane. */
	private static byte[] frame(int width, int height, BitMatrix code) {
		// NV21 holds width*height luminance bytes followed by half as many chroma bytes; e.g.
		// 320x240 gives 76,800 + 38,400 = 115,200.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		// 128 is neutral chroma; the decoder reads only the luminance plane.
		Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		for (int y = 0; code != null && y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Draws dark modules with a 20-pixel margin, so module (0,0) lands at index
					// 20*width+20; with a 200 code the frame must be at least 220 pixels each way.
					nv21[(y + 20) * width + x + 20] = 0;
				}
			}
		}
		return nv21;
	}

	@Test
	public void scannedCodeIsShownAndBlankFramesAreSkipped() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Page.call(main, "showQrCode");
		Intent scan = shadowOf(main).getNextStartedActivity();
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		CaptureActivity capture = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		// Calls surfaceCreated on the callbacks onCreate registered, which makes the activity open
		// the camera and start the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The field is private, so reflection reads the camera the activity opened.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();

		shadow.invokePreviewCallback(frame(size.width, size.height, null));
		// The decode failed: nothing started, the activity stays open, and the callback is
		// re-armed for the next frame.
		assertNull(shadowOf(capture).getNextStartedActivity());
		assertFalse(capture.isFinishing());

		// A 200x200 module matrix of TEXT, drawn into the next frame.
		BitMatrix code = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 200, 200);
		shadow.invokePreviewCallback(frame(size.width, size.height, code));
		Intent result = shadowOf(capture).getNextStartedActivity();
		assertTrue(capture.isFinishing());
		// Pausing runs onPause, which must release the camera.
		controller.pause();
		assertTrue(shadow.isReleased());

		ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
		assertEquals(TEXT, ((TextView) shown.findViewById(R.id.result_text)).getText().toString());
	}
}
