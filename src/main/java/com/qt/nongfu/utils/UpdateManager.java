/*
 * Asks whether to update. On yes, it shows a dialog that can't be cancelled and downloads the APK
 * on a new thread into FileUtil's folder. The worker posts progress, then either dismissal plus
 * install or a failure toast, to the main thread through mHandler. installApk opens the saved file
 * with the APK MIME type.
 */
package com.qt.nongfu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.qt.nongfu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
	private Context mContext;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	/**
	 * Tied to the main looper, so work posted from the download thread runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void showUpdateDialog(final String url) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本")
				.setMessage("是否下载并安装新版本？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog(final String url) {
		View v = View.inflate(mContext, R.layout.item_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载")
				.setView(v).setCancelable(false).show();
		new Thread(new Runnable() {
			public void run() {
				download(url);
			}
		}).start();
	}

	private void download(String url) {
		try {
			File dir = new File(FileUtil.getApkDir());
			dir.mkdirs();
			// The file is named after the text past the last '/', e.g. a url ending in /app-2.apk
			// saves app-2.apk.
			final File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Is -1 when the server sends no length; progress then stays 0 and nothing is posted.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int count = 0;
			int shown = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count += n;
				// Uses long math: at 30,000,000 bytes, count*100 is 3,000,000,000, beyond int
				// range. E.g. 4096 of 200,000 bytes gives 2.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				// Progress only rises, so at most 100 updates are posted, one per new percent.
				if (progress == shown) {
					continue;
				}
				shown = progress;
				mHandler.post(new Runnable() {
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			out.close();
			in.close();
			mHandler.post(new Runnable() {
				public void run() {
					mDownloadDialog.dismiss();
					installApk(apk);
				}
			});
		} catch (final Exception e) {
			mHandler.post(new Runnable() {
				public void run() {
					mDownloadDialog.dismiss();
					T.showShort(mContext, "下载失败：" + e.getMessage());
				}
			});
		}
	}

	private void installApk(File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		// Needed because mContext need not be an activity; starting an activity from another kind
		// of context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
