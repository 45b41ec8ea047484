package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for WeChat's SDK and the WeChat app, which can't be had here
 * (a billing service). A payment is never made: sendReq of a PayReq brings up
 * the app's wxapi.WXPayEntryActivity with the answer of a user who cancelled.
 */
public class WXAPIFactory {
	private static final int ERR_USER_CANCEL = -2;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				PayReq pay = (PayReq) req;
				Log.i("WXAPI", "pay appId=" + pay.appId + " prepayId="
						+ pay.prepayId);
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName()
						+ ".wxapi.WXPayEntryActivity");
				intent.putExtra("errCode", ERR_USER_CANCEL);
				intent.putExtra("prepayId", pay.prepayId);
				intent.putExtra("extData", pay.extData);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			// Always builds a PayResp from the extras that sendReq set and always returns true,
			// whereas WeChat's handleIntent returns false for an intent WeChat did not send.
			public boolean handleIntent(Intent intent,
					IWXAPIEventHandler handler) {
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("errCode", ERR_USER_CANCEL);
				resp.prepayId = intent.getStringExtra("prepayId");
				resp.extData = intent.getStringExtra("extData");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
