/*
 * Lists the authorized brands held app-wide in PccnApp through AuthBrandImageAdapter, for the
 * store given by the "sid" extra. Tapping a row opens PriceActivity3 in non-edit mode for that
 * brand and store, passing the certificate image path when there is one.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.AuthBrandImageAdapter;
import cn.norvovik.pccn.modle.AuthBrand;

import java.util.ArrayList;
import java.util.List;

public class AuthCertificateListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton;

	private String storeId;

	private ListView listView;
	
	List<AuthBrand> authBrands = new ArrayList<AuthBrand>();
	AuthBrandImageAdapter adapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authcertificate_list);
		// Replaces the initial empty list with the app's shared list; the adapter and onItemClick
		// both read this same object.
		authBrands = PccnApp.getInstance().authBrands;
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("sid")) {
			storeId = bundle.getString("sid");
		}
		
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		listView = (ListView) findViewById(R.id.authcertificate_list_lv);
		adapter = new AuthBrandImageAdapter(this, authBrands, storeId);
		listView.setAdapter(adapter);
		
		backButton.setText("授权证书");

		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the list the adapter was built on, so each row maps to its brand.
		AuthBrand brand = authBrands.get(position);
		Intent intent = new Intent(this, PriceActivity3.class);
		intent.putExtra("brandId", brand.categoryId);
		intent.putExtra("sid", storeId);
		intent.putExtra("isEdit", false);
		// The parts are joined with no separator, and Java string concatenation writes any null
		// part as "null".
		intent.putExtra("title", brand.name + brand.parentName + brand.type);
		// The extra is left out for a null or whitespace-only file name, so the receiver sees no
		// image path at all rather than a blank one.
		if (brand.fileName != null && !brand.fileName.trim().equals("")) {
			intent.putExtra("authImgPath", brand.fileName);
		}
		startActivity(intent);
	}
}
