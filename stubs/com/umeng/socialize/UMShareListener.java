package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for Umeng's share SDK, which can't be had here. */
public interface UMShareListener {
	/**
	 * Umeng's listener also has onCancel, which is not declared here.
	 */
	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);
}
