package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask: the Alipay SDK is a billing service that
 * can't be had here. It answers unpaid (the user cancelled) unless a test
 * calls setPaid(true).
 */
public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Answers at once and ignores both the activity and isShowPayLoading, whereas Alipay's pay
	 * blocks while its payment screen runs.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo
					+ "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
