package com.umeng.socialize.bean;

/** Stand-in for Umeng's share SDK, which can't be had here: the platforms. */
public enum SHARE_MEDIA {
	/**
	 * Only five of Umeng's platforms; its enum lists many more.
	 */
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
