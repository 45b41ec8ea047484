package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Stand-in for WeChat's SDK, which can't be had here: a payment's answer. */
public class PayResp extends BaseResp {
	public String prepayId;
	public String extData;
}
