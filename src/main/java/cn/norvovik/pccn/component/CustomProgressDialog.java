/*
 * Shows a centered, theme-styled dialog whose layout holds one message text view; the text can be
 * changed later through setMessage, and the dialog dismisses itself as soon as its window loses
 * focus.
 */
package cn.norvovik.pccn.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import cn.norvovik.pccn.R;

public class CustomProgressDialog extends Dialog {

	 private final TextView tvMsg;
	/**
	 * Sets the window's gravity before setContentView, then looks up the message view; the initial
	 * text is applied only if that view was found.
	 */
	public CustomProgressDialog(Context context, int theme, CharSequence msg) {
		super(context, theme);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;

		setContentView(R.layout.custom_dialog_shape);
        tvMsg = (TextView) findViewById(R.id.tipTextView);
        if (null != tvMsg) {
        	setMessage(msg);
        }

	}

	public CustomProgressDialog(Context context,CharSequence msg) {
		this(context, R.style.CustomProgressDialog, msg);
	}
	
	public CustomProgressDialog(Context context) {
		this(context, R.style.CustomProgressDialog, "");
	}

	@Override
	public void show() {
		super.show();
	}

	public void setMessage(CharSequence message) {
		tvMsg.setText(message);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(!hasFocus){
			this.dismiss();
		}
	}

}
