package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng's share SDK, which can't be had here, nor the apps it
 * hands off to (WeChat, QQ, Weibo). It logs what it was asked to share and
 * answers as a phone without that platform's app would.
 */
public class ShareAction {
	private SHARE_MEDIA platform;
	private String title;
	private String url;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		this.url = url;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Never calls onResult and never opens a share screen, whereas Umeng's share hands off to the
	 * platform's app.
	 */
	public void share() {
		Log.i("ShareAction", "share " + platform + " \"" + title + "\" " + url);
		listener.onError(platform, new Throwable("没有安装" + platform + "客户端"));
	}
}
