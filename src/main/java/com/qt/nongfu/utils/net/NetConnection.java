/*
 * Callers subclass it, supply doNetSucced and doNetFaild, and call start with form fields. start
 * may show AppLoading, runs post on a new thread, parses the reply, and posts back to the main
 * looper. There it closes the dialog and calls exactly one callback. Any exception, whether from
 * the meta-data, the network, a non-200 reply or non-JSON text, ends in doNetFaild with that
 * exception's message.
 */
package com.qt.nongfu.utils.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qt.nongfu.AppLoading;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a form POST to the backend named by the manifest's meta-data
 * "backend_url". The answer is JSON: "status" 1 means success, "msg" tells
 * why not.
 */
public abstract class NetConnection {
	private Context mContext;
	/**
	 * Main looper, so both callbacks and the dialog dismissal run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public NetConnection(Context context) {
		mContext = context;
	}

	public void start(final Map<String, String> param, boolean isShowDialog) {
		final AppLoading loading = isShowDialog ? AppLoading
				.getInstance(mContext) : null;
		if (loading != null) {
			loading.show();
		}
		new Thread(new Runnable() {
			public void run() {
				JSONObject answer = null;
				String error = null;
				try {
					// Throws when post fails or when the reply isn't a JSON object.
					answer = new JSONObject(post(param));
				} catch (Exception e) {
					error = e.getMessage();
				}
				final JSONObject result = answer;
				// With a parsed answer, its "msg" is passed even when status isn't 1; without one,
				// the exception message is passed, which may be null.
				final String msg = answer != null ? answer.optString("msg")
						: error;
				mHandler.post(new Runnable() {
					public void run() {
						if (loading != null) {
							loading.dismiss();
						}
						// optInt reads a missing status as 0, so only an explicit 1 counts as
						// success.
						if (result != null && result.optInt("status") == 1) {
							doNetSucced(result);
						} else {
							doNetFaild(msg);
						}
					}
				});
			}
		}).start();
	}

	private String post(Map<String, String> param) throws Exception {
		StringBuilder body = new StringBuilder();
		// E.g. {do=wxpay, orderid=7} becomes do=wxpay&orderid=7; pairs follow the map's iteration
		// order, and spaces encode as '+'.
		for (Map.Entry<String, String> e : param.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		String url = mContext.getPackageManager().getApplicationInfo(
				mContext.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("backend_url");
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// E.g. a 500 reply throws "HTTP 500", which start hands to doNetFaild.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// The whole reply is buffered, then decoded as UTF-8.
		return bytes.toString("UTF-8");
	}

	public abstract void doNetSucced(JSONObject info);

	public abstract void doNetFaild(String msg);
}
