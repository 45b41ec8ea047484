package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Stand-in for WeChat's SDK, which can't be had here. */
public interface IWXAPI {
	/**
	 * WeChat's IWXAPI also has isWXAppInstalled, openWXApp and more; only these three are
	 * declared.
	 */
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
