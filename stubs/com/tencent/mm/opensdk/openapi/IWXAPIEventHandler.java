package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Stand-in for WeChat's SDK, which can't be had here. */
public interface IWXAPIEventHandler {
	/**
	 * WeChat's handler also has onReq; only onResp is declared here.
	 */
	void onResp(BaseResp resp);
}
