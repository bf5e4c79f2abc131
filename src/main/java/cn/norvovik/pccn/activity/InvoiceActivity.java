/*
 * Lays out the invoice screen and fills its radio group at run time with two equal-width choice
 * buttons that share a custom check drawable; click handling is passed on to the base activity.
 */
package cn.norvovik.pccn.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.norvovik.pccn.R;

public class InvoiceActivity extends BaseClickActivity implements View.OnClickListener {
	private Button backButton;
	private RadioGroup selectGroup;

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.invoice);

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		selectGroup = (RadioGroup) findViewById(R.id.invoice_select_rg);

		// Builds exactly two buttons: index 0 takes the first label and index 1 the second.
		for (int i = 0; i < 2; i++) {
			RadioButton radioButton = new RadioButton(this);
			if(i == 0){
				radioButton.setText("是");
			}else{
				radioButton.setText("否");
			}
			radioButton.setTextColor(getResources().getColor(R.color.text_counselor_name));
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			radioButton.setBackgroundColor(Color.parseColor("#ffffff"));

			Drawable d = getResources().getDrawable(R.drawable.check_button);
			radioButton.setButtonDrawable(d);
			Log.i("InvoiceActivity", "d.width = " + d.getIntrinsicWidth());

			// Left padding equal to the check drawable's intrinsic width keeps the label from
			// being drawn over the drawable.
			radioButton.setPadding(d.getIntrinsicWidth(), 0, 0, 0);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
			// Each button gets weight 1, so the two share the group's spare space evenly along the
			// group's orientation.
			layoutParams.weight = 1;
			selectGroup.addView(radioButton, layoutParams);
		}

	}

}
