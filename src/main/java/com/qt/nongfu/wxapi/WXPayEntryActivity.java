/*
 * Created from WeChat's result intent. handleIntent decodes it and calls onResp, which reports
 * "true" only for errCode 0, with the order id that WeiXinPay put in extData, and then finishes.
 * WeiXinPay.mainActivity must have been set by an earlier pay call.
 */
package com.qt.nongfu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat hands the pay result here; it goes on to the page. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		WeiXinPay.mainActivity.payResult(resp.errCode == 0 ? "true" : "false",
				((PayResp) resp).extData);
		finish();
	}
}
