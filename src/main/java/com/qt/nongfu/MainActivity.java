/*
 * Hosts a bundled web page in a WebView and links it to native features. onCreate shows a splash
 * image, sets up the WebView, loads the local index page and registers an SMS observer that feeds
 * the static handler, which pushes six-character codes back into the page. The page calls native
 * code through the jsCall object, and each call posts its work to that handler so it runs on the
 * main thread. Results go back to the page by loading javascript: URLs. After three seconds the
 * activity either opens the welcome screen on first launch or hides the splash, then checks for a
 * new version through UpdateNet.
 */
package com.qt.nongfu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dtr.zxing.activity.CaptureActivity;
import com.qt.nongfu.ui.ShareActivity;
import com.qt.nongfu.ui.WelcomeActivity4;
import com.qt.nongfu.utils.FileUtil;
import com.qt.nongfu.utils.PreferencesUtils;
import com.qt.nongfu.utils.SMSObserver;
import com.qt.nongfu.utils.T;
import com.qt.nongfu.utils.UpdateManager;
import com.qt.nongfu.utils.net.App;
import com.qt.nongfu.utils.net.NetConnection;
import com.qt.nongfu.utils.pay.Pay;
import com.qt.nongfu.wxapi.WeiXinPay;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Static so the static handler, goToLogin and goToRegister can reach them; initData sets both,
	 * so those paths need onCreate to have run first.
	 */
	private static Context mContext;
	private static WebView webView;
	public static ImageView imageView;

	private final static int FILECHOOSER_RESULTCODE = 1;
	private final static String LOCAL_PAGE_PREFIX = "file:///android_asset/qingting3/";
	private ValueCallback<Uri> mUploadMessage;
	private boolean isShowVersion = false;

	private SMSObserver smsObserver;
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		startPageSetting();
		JPushInterface.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	/**
	 * Runs the page's clickLogin function about 100 ms later through the shared handler; webView
	 * must already have been set by initData.
	 */
	public static void goToLogin() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:clickLogin()");
			}
		}, 100);
	}

	public static void goToRegister() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:clickResiger()");
			}
		}, 100);
	}

	private static void toast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only what == 1 is handled, and msg.obj must then be the SMS body as a String; every jsCall
	 * method posts to this same handler.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Extract a six-character verification code from the SMS text
				String body = (String) msg.obj;
				// The first run of six letters or digits anywhere in the text is taken: in "Your
				// code 4821AB", "Your" and "code" are too short, giving 4821AB.
				Pattern p = Pattern.compile("[0-9A-Za-z]{6}");
				Matcher m = p.matcher(body);
				if (m.find()) {
					String result = m.group();
					webView.loadUrl("javascript:writeCode('" + result + "')");
				}
				break;

			default:
				break;
			}
		}
	};

	private void startPageSetting() {
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setVisibility(View.VISIBLE);
		initData();
		// Keeps the splash up for 3000 ms. On first launch the image is never hidden here, because
		// the welcome screen opens on top of it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isFirst()) {
					PreferencesUtils.putBoolean(MainActivity.this,
							"isFirstOpenApp", false);
					Intent i = new Intent(MainActivity.this,
							WelcomeActivity4.class);
					startActivity(i);
					update(false);
				} else {
					imageView.setVisibility(View.GONE);
					update(false);
				}
			}
		}, 3000);
	}

	/**
	 * isShowVersion is stored because UpdateNet's callback reads it later to choose between
	 * telling the user the app is current and quietly deleting old APK files.
	 */
	private void update(boolean isShowDialog) {
		isShowVersion = isShowDialog;
		Map<String, String> param = new HashMap<String, String>();
		param.put("do", "version");
		param.put("type", "1");
		param.put("no", App.getAppVersionName(this));

		UpdateNet update = new UpdateNet(this);
		update.start(param, isShowDialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancel or a missing intent still delivers null, so the page's pending upload always
		// gets an answer. The field is then cleared so a later result cannot reach an old
		// callback.
		if (requestCode == FILECHOOSER_RESULTCODE && null != mUploadMessage) {
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initData() {
		mContext = this;

		webView = (WebView) findViewById(R.id.webView);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages under the bundled asset folder whose URL has no ".." stay in the
				// WebView. Every other URL is handed to an outside app, and it is still kept out
				// of the WebView when no app can open it.
				if (url != null && url.startsWith(LOCAL_PAGE_PREFIX)
						&& !url.contains("..")) {
					return false;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			// These overloads are matched by signature rather than overriding a public method.
			// Each stores the callback that onActivityResult answers; only the two-argument form
			// allows any file type.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				MainActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				MainActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				MainActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		// Uses cached content when present, even if stale, and goes to the network only when
		// nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);

		// Scripts in the page reach this object as jsCall; only its methods marked
		// @JavascriptInterface can be called.
		webView.addJavascriptInterface(new JsCall(), "jsCall");

		String url = "file:///android_asset/qingting3/index.html";
		webView.loadUrl(url);

		// Watches the SMS provider and its descendants; onDestroy unregisters this same observer.
		smsObserver = new SMSObserver(MainActivity.this, mHandler);
		getContentResolver().registerContentObserver(SMS_INBOX, true,
				smsObserver);

	}

	/**
	 * The arguments are inserted raw into the script, so they must already be valid script
	 * literals: ("true","9.90","'A1'") gives orderPayCallback(true,9.90,'A1').
	 */
	public void payResult(String bool, String price, String orderid) {
		webView.loadUrl("javascript:orderPayCallback(" + bool + "," + price
				+ "," + orderid + ")");
	}

	public void payResult(String bool, String price) {
		webView.loadUrl("javascript:orderPayCallback(" + bool + "," + price
				+ ")");
	}

	private boolean isFirst() {
		return PreferencesUtils
				.getBoolean(this, "isFirstOpenApp", true);
	}

	private void deleteApkFile() {
		// Deletes each direct child of the APK directory and ignores the result of every delete.
		File filePath = new File(FileUtil.getApkDir());
		if (filePath.isDirectory()) {
			File[] childFile = filePath.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}
			for (File f : childFile) {
				f.delete();
			}
		}

	}

	/**
	 * Time of the last back press on the first page; starting at 0 makes the first press always
	 * show the exit toast.
	 */
	private long exitTime = 0;

	@Override
	public void onBackPressed() {
		// Back never finishes the activity here; the page's canBack is expected to answer through
		// isFisrtPage.
		webView.loadUrl("javascript:canBack()");
	}

	@SuppressLint("JavascriptInterface")
	private class JsCall {
		@JavascriptInterface
		public void payMethod(String name, String introduce, String price,
				String orderId, String type) {
			// "wx" goes to WeiXinPay with only the order id; any other type goes to Pay with name,
			// introduce, price and order id.
			if (type.equals("wx")) {
				mHandler.post(new Runnable() {
					public void run() {
						Log.e("wx", "orderId=" + orderId);
						Log.e("ysk_orderID", orderId);
						WeiXinPay wxp = new WeiXinPay(MainActivity.this);
						wxp.pay(orderId);

					}
				});
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						Pay pay = new Pay(MainActivity.this);
						pay.pay(name, introduce, price, orderId, 1);
					}
				});
			}
		}

		@JavascriptInterface
		public void showDialog() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A null message leaves the dialog's text unchanged.
					AppLoading loading = AppLoading.getInstance(mContext);
					loading.setMessage(null);
					loading.show();
				}
			});
		}

		@JavascriptInterface
		public void showQrCode() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(mContext, CaptureActivity.class);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void showToast(final String message) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(mContext, message + "", Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public void showDialog(final String message) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(mContext, message + "", Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public void dissmisDialog() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// getInstance creates a dialog when none exists, so loading is never null
					// here; the else branch only clears the shared instance.
					AppLoading loading = AppLoading.getInstance(mContext);
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					} else {
						loading.destroy();
					}
				}
			});
		}

		@JavascriptInterface
		public void updateApp() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					update(true);
				}
			});
		}

		@JavascriptInterface
		public void isFisrtPage(final String isBack) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isBack.equals("0")) {
						if ((System.currentTimeMillis() - exitTime) > 2000) {
							Toast.makeText(getApplicationContext(),
									"再按一次退出程序", Toast.LENGTH_SHORT).show();
							exitTime = System.currentTimeMillis();
						} else {
							finish();
							System.exit(0);
						}
					} else {
						webView.goBack();
					}

				}
			});
		}

		@JavascriptInterface
		public void getAppVersion() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String version = App.getAppVersionName(mContext);
					webView.loadUrl("javascript:setAppVersion('" + version
							+ "')");
				}
			});
		}

		@JavascriptInterface
		public void androidCallHtml() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:htmlMethod('123')");
				}
			});
		}

		/**
		 * Unlike the other calls, this starts ShareActivity directly without posting to the
		 * handler, passing the page's url as the "url" extra.
		 */
		@JavascriptInterface
		public void Share(String url) {
			Intent intent = new Intent(MainActivity.this,ShareActivity.class);
			intent.putExtra("url",url);
			startActivity(intent);
		}

	}

	class UpdateNet extends NetConnection {

		public UpdateNet(Context context) {
			super(context);
		}

		@Override
		public void doNetSucced(JSONObject info) {
			JSONObject jsonObject = null;
			try {
				jsonObject = info.optJSONObject("info");
				if (jsonObject != null) {
					String url = jsonObject.optString("url");
					if (!TextUtils.isEmpty(url)) {
						UpdateManager um = new UpdateManager(MainActivity.this);
						um.showUpdateDialog(url);

					} else {
						if (isShowVersion) {
							T.showShort(MainActivity.this, "已经是最新版本");
						} else {
							deleteApkFile();
						}
					}
				} else {
					if (isShowVersion) {
						T.showShort(MainActivity.this, "已经是最新版本");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void doNetFaild(String msg) {
			// Appending "" makes a null message show as "null".
			T.showShort(mContext, "" + msg);
		}

	}

}
