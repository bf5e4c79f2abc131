/*
 * Edits an existing price entry, or creates one for store "sid", with the brand chosen from a
 * spinner over the passed "brands". Save copies the trimmed fields and the selected brand into the
 * product and sends it through ApiCaller.editProduct. Delete sends its productId to
 * ApiCaller.deleteProduct. Both tasks set busy and show the shared load dialog. On success they
 * return RESULT_EDITED with the product or RESULT_DELETED; on failure the screen stays open with a
 * toast.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;

import java.io.File;
import java.util.ArrayList;

/**
 * 编辑或新增一条报价. With a "product" extra the entry is edited and can be deleted; without it a
 * new entry is added to store "sid". Results: 53 edited (extra "product"), 54 deleted.
 */
public class EditPriceActivity extends PccnBaseActivity implements View.OnClickListener {

	public static final int RESULT_EDITED = 53;
	public static final int RESULT_DELETED = 54;

	private Product product;
	private ArrayList<AuthBrand> brands;
	private String sid;
	/**
	 * Fixed in onCreate: true when no "product" extra was passed.
	 */
	private boolean isNew;

	private Spinner brandSpinner;
	private EditText nameEdit;
	private EditText detailEdit;
	private EditText retailEdit;
	private EditText peerEdit;
	private EditText coreEdit;
	private boolean busy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_price);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			product = extras.getParcelable("product");
			brands = extras.getParcelableArrayList("brands");
			sid = extras.getString("sid");
		}
		// When brands are missing the spinner is empty, and save then leaves the product's brandId
		// unchanged.
		if (brands == null) {
			brands = new ArrayList<AuthBrand>();
		}
		isNew = product == null;
		if (isNew) {
			product = new Product();
			// A null sid becomes an empty string, so storeId is never null.
			product.storeId = sid == null ? "" : sid;
			product.isShow = "1";
			product.status = "1";
		}

		Button backButton = (Button) findViewById(R.id.toolbar_back_btn);
		backButton.setText(isNew ? "添加报价" : "修改报价");
		backButton.setOnClickListener(this);
		findViewById(R.id.edit_price_save_btn).setOnClickListener(this);
		Button deleteButton = (Button) findViewById(R.id.edit_price_delete_btn);
		// Delete is offered only for an entry that was passed in.
		deleteButton.setVisibility(isNew ? View.GONE : View.VISIBLE);
		deleteButton.setOnClickListener(this);

		brandSpinner = (Spinner) findViewById(R.id.edit_price_brand_sp);
		nameEdit = (EditText) findViewById(R.id.edit_price_name_et);
		detailEdit = (EditText) findViewById(R.id.edit_price_detail_et);
		retailEdit = (EditText) findViewById(R.id.edit_price_retail_et);
		peerEdit = (EditText) findViewById(R.id.edit_price_peer_et);
		coreEdit = (EditText) findViewById(R.id.edit_price_core_et);

		ArrayList<String> names = new ArrayList<String>();
		int selected = 0;
		// Preselects the brand whose categoryId equals product.brandId, and keeps index 0 when
		// nothing matches or the entry is new. Example: for brands A, B, C where product.brandId
		// equals B's categoryId, index 1 is selected. If several brands match, the last one wins.
		for (int i = 0; i < brands.size(); i++) {
			names.add(brands.get(i).name);
			if (brands.get(i).categoryId != null && brands.get(i).categoryId.equals(product.brandId)) {
				selected = i;
			}
		}
		ArrayAdapter<String> brandAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brandSpinner.setAdapter(brandAdapter);
		// setSelection is skipped when the adapter is empty.
		if (names.size() > 0) {
			brandSpinner.setSelection(selected);
		}

		nameEdit.setText(product.goodsName);
		detailEdit.setText(product.detail);
		retailEdit.setText(product.retailPrice);
		peerEdit.setText(product.peerPrice);
		coreEdit.setText(product.corePrice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.edit_price_save_btn:
			save();
			break;
		case R.id.edit_price_delete_btn:
			if (!busy) {
				new DeleteTask().execute();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void save() {
		String name = nameEdit.getText().toString().trim();
		// The name is checked before the busy flag, so a blank name still shows its toast while a
		// request is running.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(this, "请输入商品名称");
			return;
		}
		if (busy) {
			return;
		}
		// The input is written into the product object the editor started with, so that object
		// keeps it even if the save fails.
		product.goodsName = name;
		product.detail = detailEdit.getText().toString().trim();
		product.retailPrice = retailEdit.getText().toString().trim();
		product.peerPrice = peerEdit.getText().toString().trim();
		product.corePrice = coreEdit.getText().toString().trim();
		int position = brandSpinner.getSelectedItemPosition();
		// A position of -1 (nothing selected) or one beyond the brand list leaves brandId as it
		// was.
		if (position >= 0 && position < brands.size()) {
			product.brandId = brands.get(position).categoryId;
		}
		new SaveTask().execute();
	}

	private final class SaveTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			busy = true;
			// The load dialog is created on first use and then reused by both tasks.
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return ApiCaller.editProduct(product, new ArrayList<File>(0));
		}

		@Override
		protected void onPostExecute(String result) {
			busy = false;
			loadDialog.hide();
			if ("true".equals(result)) {
				ToastUtil.show(EditPriceActivity.this, "保存成功");
				// The caller receives the updated product under "product".
				setResult(RESULT_EDITED, new Intent().putExtra("product", product));
				finish();
			} else {
				ToastUtil.show(EditPriceActivity.this, "保存失败");
			}
		}
	}

	private final class DeleteTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			busy = true;
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return ApiCaller.deleteProduct(product.productId);
		}

		@Override
		protected void onPostExecute(String result) {
			busy = false;
			loadDialog.hide();
			if ("true".equals(result)) {
				ToastUtil.show(EditPriceActivity.this, "删除成功");
				// The caller ignores a result without an Intent, so an empty one is sent.
				setResult(RESULT_DELETED, new Intent());
				finish();
			} else {
				// Unlike save, a non-null failure reply is shown as it came.
				ToastUtil.show(EditPriceActivity.this, result == null ? "删除失败" : result);
			}
		}
	}
}
