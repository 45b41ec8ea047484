/*
 * pay builds the quoted key=value order string and runs the blocking PayTask call on a new thread.
 * It then posts to the main thread, where MainActivity.payResult gets "true" or "false" along with
 * the price and order id. The activity passed in is cast to MainActivity, so it must be one.
 */
package com.qt.nongfu.utils.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.qt.nongfu.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Alipay: pays an order and hands the outcome to MainActivity.payResult. */
public class Pay {
	private Activity mActivity;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Pay(Activity activity) {
		mActivity = activity;
	}

	public void pay(String name, String introduce, final String price,
			final String orderId, int paymentType) {
		final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\""
				+ name + "\"&body=\"" + introduce + "\"&total_fee=\"" + price
				+ "\"&payment_type=\"" + paymentType + "\"";
		new Thread(new Runnable() {
			public void run() {
				String result = new PayTask(mActivity).pay(orderInfo, true);
				Matcher m = Pattern.compile("resultStatus=\\{(\\d+)\\}").matcher(
						result);
				// E.g. "resultStatus={9000}" counts as paid; "resultStatus={6001}", or no match at
				// all, gives false.
				final boolean paid = m.find() && "9000".equals(m.group(1));
				mHandler.post(new Runnable() {
					public void run() {
						((MainActivity) mActivity).payResult(paid ? "true"
								: "false", price, orderId);
					}
				});
			}
		}).start();
	}
}
