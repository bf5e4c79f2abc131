/*
 * Shows a sale-request form whose title text opens ItArchivesActivity for a result. The item
 * returned under "selectItArchives" is kept and shown as its brand name and model.
 */
package cn.norvovik.pccn.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.PccnBaseActivity;
import cn.norvovik.pccn.person.modle.ItArchives;

public class RequirementSaleActivity extends PccnBaseActivity {

	private Button backButton;
	
	private TextView selectText;
	private EditText contentInput;
	
	/**
	 * Holds the last item returned by the picker; stays null until a selection comes back.
	 */
	private ItArchives selectedArchives;
	
	/**
	 * Used both to launch the picker and to recognise its result in onActivityResult.
	 */
	private int requestCode = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requirement_sale);
		backButton = (Button)findViewById(R.id.toolbar_back_btn);
		selectText = (TextView)findViewById(R.id.requirement_sale_select_tv);
		contentInput = (EditText)findViewById(R.id.requirement_sale_content_et);
		backButton.setText("二手市场");
		backButton.setOnClickListener(this);
		selectText.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == this.requestCode && intent != null) {
			Bundle bundle = intent.getExtras();
			// Cancelled or empty results, with no extras or no "selectItArchives" key, leave the
			// previous selection and text unchanged.
			if (bundle != null && bundle.containsKey("selectItArchives")) {
				selectedArchives = bundle.getParcelable("selectItArchives");
				if (selectedArchives != null) {
					selectText.setText(selectedArchives.brandName + " " + selectedArchives.model);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.requirement_sale_select_tv:
			// Opens the picker for a result under requestCode; the chosen item arrives in
			// onActivityResult.
			Intent intent = new Intent(this, ItArchivesActivity.class);
			startActivityForResult(intent, requestCode);
			break;
		default:
			break;
		}
	}
}
