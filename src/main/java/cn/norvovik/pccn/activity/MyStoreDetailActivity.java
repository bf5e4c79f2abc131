/*
 * Shows one store read-only, taken from the "store" Parcelable extra. Each field is copied into an
 * `EditText`, brand names are joined with spaces, and the comma-separated store type codes are
 * turned into labels through a fixed code map. The back button is the only interaction and closes
 * the screen.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.StoreParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyStoreDetailActivity extends BaseActivity implements View.OnClickListener {

	private EditText companyNameInput;
	private EditText companyAddressInput;
	private EditText licenceInput;
	private EditText productInput;
	private EditText brandInput;
	private EditText sellerTypeInput;
	private EditText chargerInput;
	private EditText mobileInput;
	private EditText telephoneInput;

	private Button backButton;
	private ProgressBar progressBar;

	private StoreParcelable store;
	/**
	 * Maps seller type codes found in `store.storeType` to display labels; it is filled in
	 * `onCreate` before it is read.
	 */
	private Map<String, String> sellerTypeNames = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_detail);

		companyNameInput = (EditText) findViewById(R.id.et_myStoreDetail_companyName);
		companyAddressInput = (EditText) findViewById(R.id.et_myStoreDetail_companyAddress);
		licenceInput = (EditText) findViewById(R.id.et_myStoreDetail_licence);
		productInput = (EditText) findViewById(R.id.et_myStoreDetail_product);
		brandInput = (EditText) findViewById(R.id.et_myStoreDetail_brand);
		sellerTypeInput = (EditText) findViewById(R.id.et_myStoreDetail_sellerType);
		chargerInput = (EditText) findViewById(R.id.et_myStoreDetail_charger);
		mobileInput = (EditText) findViewById(R.id.et_myStoreDetail_mobile);
		telephoneInput = (EditText) findViewById(R.id.et_myStoreDetail_telephone);

		backButton = (Button) findViewById(R.id.btn_back);
		progressBar = (ProgressBar) findViewById(R.id.pb_refresh);

		store = new StoreParcelable();
		// The object built on the previous line is discarded; the intent extra is what gets
		// displayed.
		store = this.getIntent().getParcelableExtra("store");

		sellerTypeNames.put("5851", "厂家");
		sellerTypeNames.put("5852", "总代");
		sellerTypeNames.put("5854", "分销");
		sellerTypeNames.put("5855", "零售");
		sellerTypeNames.put("5857", "售后");
		sellerTypeNames.put("5856", "维修");
		sellerTypeNames.put("10726", "二手");

		companyNameInput.setText(store.name);
		// The detail part comes before the address part, joined with no separator.
		companyAddressInput.setText(store.addressDetail + store.address);
		licenceInput.setText(store.license);
		productInput.setText(store.categoryName2);
		ArrayList<Brand> brands = store.brandList;
		StringBuilder brandNames = new StringBuilder();
		// Every name is followed by a space, so brands A and B give "A B " with a trailing space.
		for (Brand brand : brands) {
			brandNames.append(brand.brandName).append(" ");
		}
		brandInput.setText(brandNames.toString());
		String sellerType = store.storeType;
		StringBuilder sellerTypeBuilder = new StringBuilder();
		// Example: "5851,5854" gives "厂家 分销 ", while a single "5852" gives "总代" with no trailing
		// space; a code missing from the map is appended as "null".
		if (sellerType.contains(",")) {
			String[] sellerTypes = sellerType.split(",");
			for (String subSellerType : sellerTypes) {
				sellerTypeBuilder.append(sellerTypeNames.get(subSellerType)).append(" ");
			}
		} else {
			sellerTypeBuilder.append(sellerTypeNames.get(sellerType));
		}
		// `setText` takes the builder directly as a `CharSequence`.
		sellerTypeInput.setText(sellerTypeBuilder);
		chargerInput.setText(store.contactName);
		mobileInput.setText(store.mobile);
		telephoneInput.setText(store.telephone);

		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			break;
		}
		default: {
			break;
		}
		}
	}
}
