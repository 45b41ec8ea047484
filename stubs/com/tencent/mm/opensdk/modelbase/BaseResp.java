package com.tencent.mm.opensdk.modelbase;

/** Stand-in for WeChat's SDK, which can't be had here: WeChat's answer. */
public abstract class BaseResp {
	/**
	 * Only errCode here; WeChat's BaseResp also carries errStr and transaction.
	 */
	public int errCode;
}
