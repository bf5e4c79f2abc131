/*
 * Centered loading dialog using the CustomProgressDialog style and a layout with a tip text; it
 * dismisses itself whenever its window loses focus.
 */
package cn.norvovik.pccn.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import cn.norvovik.pccn.R;

public final class LoadingDialog extends Dialog {
	
	private final TextView tipView;
	
	/**
	 * Starts with an empty tip.
	 */
	public LoadingDialog(Context context) {
		this(context, "");
	}

	private LoadingDialog(Context context, CharSequence msg) {

		super(context, R.style.CustomProgressDialog);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		
		setContentView(R.layout.custom_dialog_shape);
		
		this.tipView = (TextView) this.findViewById(R.id.tipTextView);
		
		// The tip is set here only when the layout has tipTextView, and later setTip calls rely on
		// that view being present.
		if(tipView != null){
			this.setTip(msg);
		}
	}

	public LoadingDialog(Context context, CharSequence msg, byte flag) {
		this(context, msg);
	}
	
	public final void setTip(CharSequence msg){
		this.tipView.setText(msg);
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus){
			this.dismiss();
		}
	}
	
	@Override
	public final void show(){
		super.show();
	}
}
