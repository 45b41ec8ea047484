/*
 * Shows one shared loading dialog. getInstance builds it on first call and keeps it in a static
 * field, and setMessage changes its text. dismiss hides it and clears the field, so the next
 * getInstance builds a fresh dialog for the context it is given.
 */
package com.qt.nongfu;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class AppLoading extends Dialog {
	private static AppLoading instance;
	private TextView mMessage;
	private View mContentView;

	private AppLoading(Context context) {
		super(context, R.style.app_dialog);

		mContentView = View.inflate(context, R.layout.dialog_progress, null);

		mMessage = (TextView) mContentView.findViewById(R.id.dialog_progress_loadingmsg);
		setContentView(mContentView);
		setCanceledOnTouchOutside(false);
	}

	public static AppLoading getInstance(Context context) {
		if (instance == null) {
			instance = new AppLoading(context);
		}
		return instance;
	}

	public void setMessage(String message) {
		// A null or empty message keeps whatever text the layout already shows.
		if (!TextUtils.isEmpty(message)) {
			mMessage.setText(message);
		}
	}

	@Override
	public void dismiss() {
		try {
			if (isShowing())
				super.dismiss();
		} catch (final IllegalStateException e) {
		} catch (final Exception e) {
			e.printStackTrace();
		}
		destroy();

	}

	public void destroy() {
		instance = null;
	}

}
