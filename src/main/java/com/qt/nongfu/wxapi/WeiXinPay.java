/*
 * pay sends do=wxpay and the order id to the backend through NetConnection and copies the returned
 * prepay fields into a PayReq for WeChat. The order id travels in extData so WXPayEntryActivity
 * can report which order finished. A backend failure shows its message in a toast instead.
 */
package com.qt.nongfu.wxapi;

import com.qt.nongfu.MainActivity;
import com.qt.nongfu.utils.T;
import com.qt.nongfu.utils.net.NetConnection;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WeChat pay: the backend makes the prepay for the order, WeChat pays it and
 * hands the outcome to WXPayEntryActivity, which reports it to mainActivity.
 */
public class WeiXinPay {
	/**
	 * Static so that WXPayEntryActivity can reach it; it holds the activity of the latest request.
	 */
	static MainActivity mainActivity;
	private MainActivity mActivity;

	public WeiXinPay(MainActivity activity) {
		mActivity = activity;
	}

	public void pay(final String orderId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("do", "wxpay");
		param.put("orderid", orderId);
		new NetConnection(mActivity) {
			@Override
			public void doNetSucced(JSONObject answer) {
				JSONObject info = answer.optJSONObject("info");
				PayReq req = new PayReq();
				req.appId = info.optString("appid");
				req.partnerId = info.optString("partnerid");
				req.prepayId = info.optString("prepayid");
				req.nonceStr = info.optString("noncestr");
				req.timeStamp = info.optString("timestamp");
				req.packageValue = info.optString("package");
				req.sign = info.optString("sign");
				req.extData = orderId;
				IWXAPI api = WXAPIFactory.createWXAPI(mActivity, req.appId);
				api.registerApp(req.appId);
				// Set before sendReq so that the entry activity finds it when WeChat answers.
				mainActivity = mActivity;
				api.sendReq(req);
			}

			@Override
			public void doNetFaild(String msg) {
				// String concatenation turns a null message into the text "null".
				T.showShort(mActivity, "" + msg);
			}
		}.start(param, true);
	}
}
