package com.tencent.mm.opensdk.modelbase;

/** Stand-in for WeChat's SDK, which can't be had here: a request to WeChat. */
public abstract class BaseReq {
}
