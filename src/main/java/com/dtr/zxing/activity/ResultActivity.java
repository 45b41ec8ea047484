/*
 * Shows the "result" extra, the text CaptureActivity decoded, in result_text; without the extra
 * the text is null.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the text of a scanned code (extra "result"). */
public class ResultActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.qt.nongfu.R.layout.activity_result);
		((TextView) findViewById(com.qt.nongfu.R.id.result_text))
				.setText(getIntent().getStringExtra("result"));
	}
}
