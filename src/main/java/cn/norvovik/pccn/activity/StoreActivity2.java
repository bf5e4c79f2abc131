/*
 * Loads one store by the "sid" extra and shows its name, first picture and authorised brands.
 * onCreate wires the views and starts LoadStoreTask. On the main thread the task's onPostExecute
 * fills store, the brand list shared with AuthBrandAdapter, and the category used by the add-brand
 * button, then marks data as loaded. Clicks open the detail, picture, info-edit, add-brand and
 * price screens, each given the same sid. The info-edit and add-brand screens are started for a
 * result, and an OK result reloads the whole store.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.AuthBrandAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button companyImgContainer;
	private CircleImageView storeImage;
	private TextView storeNameView;
	private RelativeLayout backLayout;
	private Button otherButton;
	private TextView addBrandView;
	private Button basicInfoButton;

	/**
	 * False from the moment a load starts until its onPostExecute runs, whether the request worked
	 * or not; the picture-screen button checks it.
	 */
	private boolean dataLoaded;

	/**
	 * Copied from the first authorised brand's parent, together with categoryName. It stays null
	 * until a load returns at least one brand, and while it is null the add-brand button does
	 * nothing.
	 */
	private String categoryId;
	private String categoryName;

	private String storeId;

	private Store2 store;

	private LoadStoreTask loadTask;

	private String productImageUrl;
	private ImageLoader imageLoader;
	/**
	 * The adapter holds this same list instance, so loads refill it in place with clear and addAll
	 * instead of replacing it. onItemClick indexes into it by row position.
	 */
	private List<AuthBrand> brands = new ArrayList<AuthBrand>();
	private AuthBrandAdapter brandAdapter;
	private ListView brandListView;
	private int brandMaxCount = 3;

	/**
	 * An AsyncTask can run only once, so each reload creates a new one; the field keeps only the
	 * latest so onDestroy can cancel it.
	 */
	private void loadStore() {
		loadTask = new LoadStoreTask();
		loadTask.execute();
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so a late response will not update the views
		// of a destroyed activity.
		if (loadTask != null)
			loadTask.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1: store info edited, 2: brand added
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadStore();
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			loadStore();
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.toolbar_other_btn: {
			Intent intent = new Intent();
			intent.setClass(this, StoreDetailActivity5.class);
			intent.putExtra("sid", storeId);
			if (store != null)
				intent.putExtra(
						"companyName",
						store.name);
			startActivity(intent);
		}
			break;
		// A blank or missing sid opens nothing, and before the first load finishes only a toast is
		// shown. Otherwise this screen is replaced by the picture screen and closed.
		case R.id.store_company_img_container_ll:
			if (storeId == null || storeId.trim().equals(""))
				return;
			if (!dataLoaded) {
				ToastUtil.makeText(this, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e...", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, StoreImgActivity2.class);
			intent.putExtra("sid", storeId);
			if (store != null)
				intent.putExtra("storeName", store.name);
			startActivity(intent);
			overridePendingTransition(-1, -1);
			finish();
			break;

		// Needs a loaded store because its address, phone, mobile and website are copied into the
		// extras; the OK result for code 1 triggers a reload.
		case R.id.store_basic_info_btn: {
			if (store == null)
				return;
			Intent i = new Intent(this, StoreInfoActivity.class);
			i.putExtra("sid", storeId);
			i.putExtra("addr",
					store.address);
			i.putExtra("phone",
					store.phone);
			i.putExtra("mobile",
					store.mobile);
			i.putExtra("webSite",
					store.website);

			startActivityForResult(i, 1);
			break;
		}
		case R.id.store_add_brand_tv: {
			Intent i = new Intent(this, AddStoreActivity2.class);
			// Opens only after a load has supplied a category; the OK result for code 2 triggers a
			// reload.
			if (categoryId != null) {
				i.putExtra("categoryName", categoryName);
				i.putExtra("categoryId", categoryId);
				i.putExtra("sid", storeId);
				startActivityForResult(i, 2);
			}

		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store2);
		StatusBarHelper sb = new StatusBarHelper(this);
		sb.applyStatusBarTint();

		imageLoader = ImageLoader.getInstance(this);

		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("sid")) {
			storeId = b.getString("sid");
		}

		storeImage = (CircleImageView) findViewById(R.id.my_store_image);
		storeNameView = (TextView) findViewById(R.id.my_store_name);
		companyImgContainer = (Button) findViewById(R.id.store_company_img_container_ll);
		backLayout = (RelativeLayout) findViewById(R.id.toolbar_back_btn);
		otherButton = (Button) findViewById(R.id.toolbar_other_btn);
		addBrandView = (TextView) findViewById(R.id.store_add_brand_tv);
		brandListView = (ListView) findViewById(R.id.store_lv);
		basicInfoButton = (Button) findViewById(R.id.store_basic_info_btn);
		brandAdapter = new AuthBrandAdapter(this, brands);
		brandListView.setAdapter(brandAdapter);

		companyImgContainer.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		basicInfoButton.setOnClickListener(this);
		addBrandView.setOnClickListener(this);
		brandListView.setOnItemClickListener(this);

		loadStore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position maps straight into brands because the adapter was built over this list.
		AuthBrand b = brands.get(position);
		Intent i = new Intent(this, PriceActivity3.class);
		i.putExtra("brandId", b.categoryId);
		i.putExtra("sid", storeId);
		i.putExtra("isEdit", true);
		// The three fields are joined with no separator: name "A", parentName "B", type "C" gives
		// the title "ABC".
		i.putExtra("title", b.name + b.parentName + b.type);
		if (b.fileName != null && !b.fileName.trim().equals("")) {
			i.putExtra("authImgPath", b.fileName);
		}
		startActivity(i);
	}

	/**
	 * Calls ApiCaller.getStoreDetail off the main thread with sid as its only parameter, then
	 * handles the raw response string back on the main thread.
	 */
	private final class LoadStoreTask extends AsyncTask<String, Object, String> {
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			dataLoaded = false;
		}

		@Override
		protected final String doInBackground(String... params) {
			List<NameValuePair> paras = new ArrayList<NameValuePair>();
			paras.add(new BasicNameValuePair("sid",
					storeId));
			return ApiCaller.getStoreDetail(paras);
		}

		@Override
		protected final void onPostExecute(final String result) {
			super.onPostExecute(result);
			dataLoaded = true;

			// A null response shows a failure toast. Otherwise status "200" means the "stores"
			// value is parsed, and any other status shows error_msg. optString never returns null,
			// so the equals check works even when a key is absent.
			if (result != null) {

				try {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					String message = json.optString("error_msg");
					String storesJson = json.optString("stores");

					if (status.equals("200")) {
						store = JsonParser.parseStoreJson(storesJson);
						if (store != null) {
							storeNameView.setText(store.name);
							List<ProductPicture> list = store.pictures;
							if (list != null && !list.isEmpty()) {
								// The first picture's title field is used as the image address for
								// the round header image.
								imageLoader.displayImage(list.get(0).title, storeImage);
								productImageUrl = list.get(0).title;
							}
							List<AuthBrand> ll = store.authBrands;
							// If a response has no brands, the old list and category are kept, so
							// brands from an earlier load stay visible.
							if (ll != null && ll.size() > 0) {
								categoryId = ll.get(0).parentId;
								categoryName = ll.get(0).parentName;
								brands.clear();
								brands.addAll(ll);
								brandAdapter.notifyDataSetChanged();
							}

						}
					} else {
						ToastUtil.showToast(StoreActivity2.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				ToastUtil.showToast(StoreActivity2.this, "\u83b7\u53d6\u5e97\u94fa\u6570\u636e\u5931\u8d25");
			}
		}
	}

}
