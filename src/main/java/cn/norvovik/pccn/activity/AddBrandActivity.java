/*
 * Lets the user type a brand name, prefilled from the app-wide otherBrand value. A trimmed,
 * non-blank name is written back there and the screen closes with RESULT_OK. The back button
 * closes it without setting a result.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;

/**
 * 添加列表中没有的品牌. The name is kept in PccnApp.otherBrand and the screen closes with RESULT_OK.
 */
public class AddBrandActivity extends PccnBaseActivity implements View.OnClickListener {

	private EditText brandEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_brand);

		Button backButton = (Button) findViewById(R.id.toolbar_back_btn);
		backButton.setText("添加品牌");
		backButton.setOnClickListener(this);
		brandEdit = (EditText) findViewById(R.id.add_brand_name_et);
		// Reopening the screen shows the name that was last confirmed.
		String otherBrand = PccnApp.getInstance().otherBrand;
		if (otherBrand != null) {
			brandEdit.setText(otherBrand);
		}
		findViewById(R.id.add_brand_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.add_brand_ok_btn:
			String name = brandEdit.getText().toString().trim();
			// A name made only of spaces trims to empty and is refused here, which leaves the
			// screen open.
			if (TextUtils.isEmpty(name)) {
				ToastUtil.show(this, "请输入品牌名称");
				break;
			}
			// Stored before finishing so that the caller can read it once RESULT_OK arrives.
			PccnApp.getInstance().otherBrand = name;
			setResult(RESULT_OK);
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
