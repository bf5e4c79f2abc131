/*
 * Lists one store's products under one brand, a page at a time, and loads the next page when the
 * list is scrolled to its end. For the store's own list it also opens EditPriceActivity to add or
 * edit entries. After an add it reloads from page one; after an edit or delete it updates or
 * removes the tapped row. The scroll listener and LoadPriceTask share page, loading and hasMore,
 * so only one load runs at a time and none runs after a short last page.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.ProductPriceAdapter;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 品牌报价: the products of one store under one authorised brand. Extras "sid", "brandId",
 * "title", optional "authImgPath" (certificate picture) and "isEdit" (the store's own list,
 * with add and edit).
 */
public class PriceActivity3 extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult which editor call has returned.
	 */
	private static final int REQUEST_EDIT_PRICE = 50;
	private static final int REQUEST_ADD_PRICE = 51;

	private Button backButton;
	private Button addButton;
	private ImageView authImageView;
	private ListView listView;
	private TextView emptyView;
	private ProgressBar progressBar;

	private String sid;
	private String brandId;
	private String title;
	private String authImgPath;
	private boolean isEdit;

	// The one brand of this screen, for the price editor's brand choice.
	private ArrayList<AuthBrand> brands = new ArrayList<AuthBrand>();
	private List<Product> products = new ArrayList<Product>();
	private ProductPriceAdapter adapter;
	/**
	 * The row last opened for editing; edit and delete results are applied to this object.
	 */
	private Product selectedProduct;

	/**
	 * Page number starting at 1 that is sent with each request; it is advanced before each scroll
	 * load and reset to 1 for a reload.
	 */
	private int page = 1;
	private int pageSize = 10;
	private boolean loading;
	// false once a page comes back shorter than pageSize
	private boolean hasMore = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price3);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sid = extras.getString("sid");
			brandId = extras.getString("brandId");
			title = extras.getString("title");
			authImgPath = extras.getString("authImgPath");
			isEdit = extras.getBoolean("isEdit", false);
		}

		// The editor's spinner gets only this brand, so new and edited entries are saved under it.
		AuthBrand brand = new AuthBrand();
		brand.categoryId = brandId;
		brand.name = title;
		brands.add(brand);

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		addButton = (Button) findViewById(R.id.price3_add_btn);
		authImageView = (ImageView) findViewById(R.id.price3_auth_iv);
		listView = (ListView) findViewById(R.id.price3_lv);
		emptyView = (TextView) findViewById(R.id.price3_empty_tv);
		progressBar = (ProgressBar) findViewById(R.id.price3_pb);

		backButton.setText(title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A null or blank path hides the certificate picture.
		if (authImgPath != null && !authImgPath.trim().equals("")) {
			authImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(this).displayImage(authImgPath, authImageView);
		} else {
			authImageView.setVisibility(View.GONE);
		}

		adapter = new ProductPriceAdapter(this, products);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row comes into view.
				if (!loading && hasMore && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Example: with 10 rows, a first visible row of 6 and 4 visible rows, 6 + 4 >=
					// 10, so page 2 is requested. The loading flag blocks repeat requests while
					// that load runs, and totalItemCount > 0 keeps an empty list from triggering
					// one.
					page++;
					new LoadPriceTask().execute();
				}
			}
		});

		// Only the store's own list can be edited and added to.
		if (isEdit) {
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PriceActivity3.this, EditPriceActivity.class);
					intent.putExtra("sid", sid);
					intent.putParcelableArrayListExtra("brands", brands);
					intent.putExtra("storeName", title);
					startActivityForResult(intent, REQUEST_ADD_PRICE);
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Kept for onActivityResult, which works on this object rather than on a
					// position.
					selectedProduct = products.get(position);
					Intent intent = new Intent(PriceActivity3.this, EditPriceActivity.class);
					intent.putExtra("product", selectedProduct);
					intent.putParcelableArrayListExtra("brands", brands);
					intent.putExtra("sid", sid);
					startActivityForResult(intent, REQUEST_EDIT_PRICE);
				}
			});
		} else {
			addButton.setVisibility(View.GONE);
		}

		new LoadPriceTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A saved new price shows after reloading the first page.
		if (requestCode == REQUEST_ADD_PRICE && resultCode == EditPriceActivity.RESULT_EDITED) {
			page = 1;
			// Rows already shown stay until the first page returns, and are cleared then.
			new LoadPriceTask().execute();
			return;
		}
		// Cancelled or other results, and edit results with no row remembered, change nothing.
		if (requestCode != REQUEST_EDIT_PRICE || selectedProduct == null) {
			return;
		}
		// edited: the new product comes back; deleted: it leaves the list
		if (resultCode == EditPriceActivity.RESULT_EDITED && data != null) {
			Product product = data.getParcelableExtra("product");
			if (product != null) {
				Product.copy(selectedProduct, product);
			}
			// The row is redrawn even when no product came back.
			adapter.notifyDataSetChanged();
		} else if (resultCode == EditPriceActivity.RESULT_DELETED) {
			products.remove(selectedProduct);
			adapter.notifyDataSetChanged();
			// Deleting the last row brings back the empty text.
			emptyView.setVisibility(products.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** 加载该品牌的报价 */
	private final class LoadPriceTask extends AsyncTask<Object, Object, HashMap<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			// The second argument is always empty here; isEdit is passed along with the store,
			// brand and paging values.
			return ApiCaller.getProductList(sid, "", brandId, page + "", pageSize + "", isEdit);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			loading = false;
			progressBar.setVisibility(View.GONE);
			if (result != null && result.containsKey("product_array")) {
				ArrayList<Product> list = (ArrayList<Product>) result.get("product_array");
				// Page 1 replaces the rows; later pages append to them.
				if (page == 1) {
					products.clear();
				}
				products.addAll(list);
				// Example with pageSize 10: a page of 10 rows keeps hasMore true, so scrolling may
				// request the next page. A page of 7 rows sets it false and stops further scroll
				// loads.
				hasMore = list.size() >= pageSize;
				adapter.notifyDataSetChanged();
			} else {
				// A null reply or one without "product_array" also stops further scroll loads.
				hasMore = false;
			}
			// Recomputed after every load, whether it succeeded or failed.
			emptyView.setVisibility(products.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
