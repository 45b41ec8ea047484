/*
 * Opens the camera once the preview surface exists and asks it for one preview frame at a time.
 * onPreviewFrame tries to decode a QR code from that frame's luminance. On success it hands the
 * text to ResultActivity and finishes; otherwise it asks for one more frame. onPause withdraws the
 * request, stops and releases the camera, and clears the field.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qt.nongfu.R;

import java.io.IOException;

/** Scans a QR code from the camera preview and shows it in ResultActivity. */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Set in surfaceCreated; null before that and again after onPause.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder()
				.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The callback is one-shot and delivers a single frame, so onPreviewFrame must re-arm it
		// to keep scanning.
		camera.setOneShotPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Cleared before release so that no frame reaches this activity from a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop window is the whole preview (offset 0,0, full width and height), not mirrored;
		// only the first width*height bytes, the luminance plane, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(
					new HybridBinarizer(source)));
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("result", result.getText());
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// No code in this frame: re-arm for the next frame and keep the activity open.
			camera.setOneShotPreviewCallback(this);
		}
	}
}
