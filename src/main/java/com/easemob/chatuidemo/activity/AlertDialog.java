/*
 * Shows a message in a dialog-styled activity built from the alert_dialog layout and set up by
 * intent extras. OK sets RESULT_OK before finishing. Cancel finishes without setting a result, so
 * the caller gets RESULT_CANCELED, as it does on back.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.norvovik.pccn.R;

/**
 * 对话框样式的提示页: shows the "msg" extra; "titleIsCancel" true hides the title and
 * "cancel" true adds a cancel button. OK answers RESULT_OK.
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);

		TextView titleView = (TextView) findViewById(R.id.alert_title);
		TextView messageView = (TextView) findViewById(R.id.alert_message);
		Button okButton = (Button) findViewById(R.id.alert_btn_ok);
		Button cancelButton = (Button) findViewById(R.id.alert_btn_cancel);

		// With no "msg" extra this is null, which the TextView shows as empty text.
		messageView.setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			titleView.setVisibility(View.GONE);
		}
		if (getIntent().getBooleanExtra("cancel", false)) {
			// Otherwise the cancel button keeps whatever visibility the layout gives it.
			cancelButton.setVisibility(View.VISIBLE);
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
