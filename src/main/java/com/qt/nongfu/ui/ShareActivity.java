/*
 * Shows share targets over a blank backdrop. Each target tap calls share with its platform. A tap
 * on the backdrop, or on any id without a case, closes the activity. share sends the app name as
 * title and the "url" extra as link, then toasts the outcome and finishes after both success and
 * error.
 */
package com.qt.nongfu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.qt.nongfu.R;
import com.qt.nongfu.utils.T;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/** Shares the page's url (extra "url") to the platform the user picks. */
public class ShareActivity extends Activity implements OnClickListener {
	/**
	 * Read once in onCreate and used by every share; null when the intent has no "url" extra.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share);
		url = getIntent().getStringExtra("url");
		// view_blank has no case in onClick, so it reaches default and finishes.
		for (int id : new int[] { R.id.view_blank, R.id.layout_wx,
				R.id.layout_wxcircle, R.id.layout_qq, R.id.layout_qzone,
				R.id.layout_sina }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_wx:
			share(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.layout_wxcircle:
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.layout_qq:
			share(SHARE_MEDIA.QQ);
			break;
		case R.id.layout_qzone:
			share(SHARE_MEDIA.QZONE);
			break;
		case R.id.layout_sina:
			share(SHARE_MEDIA.SINA);
			break;
		default:
			finish();
			break;
		}
	}

	private void share(SHARE_MEDIA platform) {
		new ShareAction(this).setPlatform(platform)
				.withTitle(getString(R.string.app_name)).withTargetUrl(url)
				.setCallback(new UMShareListener() {
					public void onResult(SHARE_MEDIA platform) {
						T.showShort(ShareActivity.this, "分享成功");
						finish();
					}

					public void onError(SHARE_MEDIA platform, Throwable t) {
						T.showShort(ShareActivity.this,
								"分享失败：" + t.getMessage());
						finish();
					}
				}).share();
	}
}
