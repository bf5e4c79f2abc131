/*
 * Shows one store's product prices in a pull-to-refresh list that is loaded page by page through
 * ApiCaller, and lets the user draft several new price entries in a dialog and submit them
 * together. The store and its brand list arrive as Intent extras, and onCreate builds the list,
 * its footer and the listeners, then starts the first LoadProductsTask. Paging state (pageIndex,
 * pageSize, products and loading) is shared by the refresh, last-item and footer-click handlers
 * and by the load task, which copies pageIndex when it is constructed. The add dialog edits
 * addedProducts, which gets a blank entry from newProduct when the dialog is first built.
 * AddPricesTask submits the whole list; on success it reloads page one and resets the dialog.
 */
package cn.norvovik.pccn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.PriceAdapter;
import cn.norvovik.pccn.adapter.ProductAdapter;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ProductAdapter's listener so that the adapter behind the add dialog can call back
 * into delete().
 */
public class PriceActivity extends BaseActivity implements ProductAdapter.ProductAdapterListener {
	ProductAdapter productAdapter;
	ListView addProductListView;
	Dialog addProductDialog;
	TextView deleteTextView;
	Spinner brandSpinner;
	ArrayAdapter<String> brandAdapter;
	
	private TextView emptyView;

    private Button backButton;
    private LinearLayout addOrFriendLayout;//判断是否可以添加和看好友报价
    private Button addPriceButton;
    private Button friendsButton;
    private TextView titleTextView;
    private LinearLayout container;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private PriceAdapter productListAdapter;
    private View bottomView;
    
    private StoreParcelable store;
    private String storeId;

	/**
	 * Set in LoadProductsTask.onPreExecute and cleared in onPostExecute; the last-item listener
	 * checks it so it does not queue a second page request while one is still in flight.
	 */
	private boolean loading;
	private boolean noTitle;
	private boolean noEdit;
	private ProgressBar progressBar;

	/**
	 * Codes compared in onActivityResult: a result equal to requestDelete removes an entry, and a
	 * result equal to requestAdd replaces the selected entry's data.
	 */
	private int requestEdit = 1;
	private int requestDelete = 1;
	private int requestAdd = 2;
	
	/**
	 * Pages are numbered from 1; a request for defaultPage replaces the loaded list instead of
	 * appending to it.
	 */
	private final int defaultPage = 1;
	private int pageSize = 20;
	private int pageIndex = 1;
	private ArrayList<Product> products = new ArrayList<Product>();
	/**
	 * Set when a submission starts and cleared when AddPricesTask finishes, whatever the outcome,
	 * so repeated taps on the done button start only one submit at a time.
	 */
	private boolean isClicked = false;
	/**
	 * Draft entries shown in the add dialog; when the dialog is first built it gets one blank
	 * entry from newProduct.
	 */
	ArrayList<Product> addedProducts = new ArrayList<Product>();
	/**
	 * Last list item tapped; onActivityResult copies edited fields into this same object.
	 */
	private Product selectedProduct;
	ArrayList<Brand> brands;
	/**
	 * Filled in the same order as brands, so a spinner position is also an index into brands.
	 */
	List<String> brandNames = new ArrayList<String>();
	String brandId;

	/**
	 * Builds a blank draft for the current store, with productId "-1" and isShow and status set to
	 * "1". It takes brandId at the moment of creation, so a later spinner change reaches only the
	 * last draft, through the spinner listener.
	 */
	final Product newProduct() {
		Product product = new Product();
		product.productId = "-1";
		product.storeId = storeId;
		product.brandId = brandId;
		product.isShow = "1";
		product.status = "1";
		return product;
	}

	/**
	 * Turns the number of loaded products into the number of pages already filled, rounding up.
	 * For example, 40 products with pageSize 20 give 2 (no remainder), and 0 products give 0.
	 * Callers then add one to request the next page: 3 in the first case, 1 in the second.
	 */
	public final void updatePageCount() {
		int count = products.size()/pageSize;
		pageIndex = (products.size() % pageSize == 0) ? count : count +1;
	}
	
	/**
	 * The footer holds two rows. true shows the loading row. false shows the failure row, whose
	 * text depends on connectivity: a "network not connected" message or a "no more data" message,
	 * both asking the user to tap to retry.
	 */
	public final void setLoadingState(boolean isLoading) {
		if (isLoading) {
			View loadingView = bottomView.findViewById(R.id.ll_loading);
			View loadingFailView = bottomView.findViewById(R.id.ll_loading_fail);
			loadingView.setVisibility(View.VISIBLE);
			loadingFailView.setVisibility(View.GONE);
		} else {
			View loadingView = bottomView.findViewById(R.id.ll_loading);
			View loadingFailView = bottomView.findViewById(R.id.ll_loading_fail);
			TextView loadingFailTextView = (TextView) bottomView.findViewById(R.id.tv_fail);
			if (!PccnApp.getInstance().isNetworkConnected()) {
				loadingFailTextView.setText("网络没有连接,点击重试");
			} else {
				loadingFailTextView.setText("没有更多数据,点击重试");
			}
			loadingView.setVisibility(View.GONE);
			loadingFailView.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    public void delete() {
		if (deleteTextView.getText().toString().equals(getString(R.string.delete))) {
			deleteTextView.setText(R.string.cancel);
		} else {
			deleteTextView.setText(R.string.delete);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == requestEdit && resultCode == requestDelete) {
        	if(intent != null && intent.getExtras().containsKey("position")){
    			int position = intent.getExtras().getInt("position");
    			products.remove(position);
    			productListAdapter.notifyDataSetChanged();
    		}
        } else if (requestCode == requestEdit && resultCode == requestAdd) {
            if(intent != null && intent.getExtras().containsKey("product")){
            	Product product =intent.getExtras().getParcelable("product");
            	Product.copy(selectedProduct, product);
            	productListAdapter.notifyDataSetChanged();
    		}
        }
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price);
		
		// Opens PriceActivity2 with the same store parcelable.
		Button gotoPrice2 = (Button) findViewById(R.id.price_to_price2);
		gotoPrice2.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(PriceActivity.this, PriceActivity2.class);
				intent.putExtra("store", store);
				startActivity(intent);
			}
		});
		
        Bundle extras = getIntent().getExtras();
        // notitle hides the title bar, store supplies storeId and the brands, and noedit keeps the
        // add and friends buttons hidden.
        if (extras != null && extras.containsKey("notitle")) {
        	noTitle = extras.getBoolean("notitle",false);
		}
        if (extras != null && extras.containsKey("store")) {
			store = (StoreParcelable) extras.getParcelable("store");
			if (store != null) {
				storeId = store.storeId;
				brands = store.brandList;
				if (brands != null) {
					// The first brand in the list becomes the default brandId for new drafts.
					for (Brand brand : brands) {
						brandNames.add(brand.brandName);
						if (brandId ==null) {
							brandId = brand.brandId;
						}
					}
				}
			}
		}
        if (extras != null && extras.containsKey("noedit")) {
        	noEdit = extras.getBoolean("noedit");
		}
        
       View titleView = findViewById(R.id.price_title_rl);
       backButton = (Button) findViewById(R.id.price_back_ibtn);
       progressBar = (ProgressBar) findViewById(R.id.price_load_pb);
       addOrFriendLayout = (LinearLayout) findViewById(R.id.price_addorfriend_ll);
       addPriceButton = (Button) findViewById(R.id.price_add_price_btn);
       friendsButton = (Button) findViewById(R.id.price_friends_btn);
       titleTextView = (TextView) findViewById(R.id.price_title_tv);
       container = (LinearLayout) findViewById(R.id.price_container);

       if (noTitle) {
    	   titleView.setVisibility(View.GONE);
       }
       backButton.setOnClickListener(new ButtonClickListener());
       addPriceButton.setOnClickListener(new ButtonClickListener());
       friendsButton.setOnClickListener(new ButtonClickListener());
       
       titleTextView.setText(store == null ? "" : store.name);
       
       // The refresh list is created in code with Mode.BOTH, so a pull from either end triggers
       // RefreshListener, and it is then added to the container.
       refreshListView = new PullToRefreshListView(this,PullToRefreshBase.Mode.BOTH,PullToRefreshBase.AnimationStyle.FLIP);
		container.addView(refreshListView);
		refreshListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		refreshListView.setOnRefreshListener(new RefreshListener());
		refreshListView.setOnLastItemVisibleListener(new LastItemVisibleListener());
		
		// The inner ListView is where the footer, the empty view and the adapter are attached.
		listView = refreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setFadingEdgeLength(0);
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new ItemClickListener());
		
		if (!noEdit) {//访问他人信息时，不显示添加报价和访问报价的按钮
			addOrFriendLayout.setVisibility(View.VISIBLE);
		}
		
		// The footer starts hidden and is shown only while loading more or after a failed load;
		// tapping it reaches ButtonClickListener to retry.
		LayoutInflater inflater = LayoutInflater.from(PriceActivity.this);
		bottomView = inflater.inflate(R.layout.home_bottom, null);
		bottomView.setTag("homeBottom");
		bottomView.setVisibility(View.GONE);
		listView.addFooterView(bottomView);
		bottomView.setOnClickListener(new ButtonClickListener());
		
		// The adapter shares the products list, so changing that list and calling
		// notifyDataSetChanged is enough to redraw the rows.
		productListAdapter = new PriceAdapter(PriceActivity.this, products);
		listView.setAdapter(productListAdapter);
		
		// With no storeId, no load is started and only a short toast appears.
		if (storeId == null) {
			Toast.makeText(PriceActivity.this, "no sid", Toast.LENGTH_SHORT).show();
		} else {
			new LoadProductsTask().execute();
		}
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
		if (addProductDialog != null) {
			addProductDialog.dismiss();
			addProductDialog = null;
		}
	}
	
	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Log.i("PriceActivity", "price item is clicked .........position = " + position);
			// Adapter positions count header views, so they are subtracted to index products.
			int index = position - listView.getHeaderViewsCount();
			Product product = products.get(index);
			selectedProduct = product;
			if (noEdit && product.corePrice != null) {
				product.corePrice.equals("-1");
	        }
		}
	}
    
	private final class ButtonClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			// Footer retry: shows the loading row, refreshes the network state and requests the
			// page after those already filled.
			case R.id.home_bottom:
				setLoadingState(true);
				PccnApp.getInstance().updateNetworkState();
				updatePageCount();
				pageIndex++;
				new LoadProductsTask().execute();
				break;

			case R.id.price_back_ibtn:
				finish();
				break;
				
			// The dialog is built on the first tap and kept, so later taps only show it again with
			// the same drafts.
			case R.id.price_add_price_btn:
				if (addProductDialog == null) {
					addProductDialog = new Dialog(PriceActivity.this);
					addProductDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = LayoutInflater.from(PriceActivity.this);
					View contentView = inflater.inflate(R.layout.add_product, null);
					brandSpinner = (Spinner) contentView.findViewById(R.id.add_product_brand_sp);
					addProductListView = (ListView) contentView.findViewById(R.id.add_product_lv);
					LinearLayout plusLayout = (LinearLayout) contentView.findViewById(R.id.add_product_plus_ll);
					plusLayout.setOnClickListener(new ButtonClickListener());
					LinearLayout deleteLayout = (LinearLayout) contentView.findViewById(R.id.add_product_delete_ll);
					deleteLayout.setOnClickListener(new ButtonClickListener());
					deleteTextView = (TextView) contentView.findViewById(R.id.add_product_delete_tv);
					Button doneButton = (Button) contentView.findViewById(R.id.add_product_done_tv);
					Button backButton = (Button) contentView.findViewById(R.id.add_product_back_tv);
					doneButton.setOnClickListener(new ButtonClickListener());
					backButton.setOnClickListener(new ButtonClickListener());
					
					// The spinner shows brandNames, which share their order with brands.
					brandAdapter = new ArrayAdapter<String>(PriceActivity.this, R.layout.add_product_category_text, brandNames);
					brandAdapter.setDropDownViewResource(R.layout.add_product_category_list_text);
					brandSpinner.setAdapter(brandAdapter);
					brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Records the chosen brand for future drafts and also moves the most
							// recent draft to it.
							brandId = brands.get(position).brandId;
							if (addedProducts.size()>0) {
								addedProducts.get(addedProducts.size()-1).brandId = brandId;
								Toast.makeText(PriceActivity.this, "最后一条报价的品牌已更改", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					
					addedProducts.add(newProduct());
					productAdapter = new ProductAdapter(PriceActivity.this, addedProducts);
					productAdapter.listener = PriceActivity.this;
					addProductListView.setDivider(null);
					addProductListView.setAdapter(productAdapter);
					
					addProductDialog.getWindow().setContentView(contentView);
					WindowManager.LayoutParams lp = addProductDialog.getWindow().getAttributes();
					lp.width = WindowManager.LayoutParams.FILL_PARENT;
					DisplayMetrics dm = new DisplayMetrics();
					getWindow().getWindowManager().
						getDefaultDisplay().getMetrics(dm); //获取屏幕分辨率
					// Sets the dialog to full width and two thirds of the screen height; for
					// example, a 1920-pixel-high screen gives 1280 pixels.
					lp.height = dm.heightPixels * 2 / 3;
					addProductDialog.getWindow().setAttributes(lp);
					addProductDialog.show();
				} else {
					addProductDialog.show();
				}
				break;
				
			case R.id.price_friends_btn:
				Intent intent = new Intent(PriceActivity.this, PriceFriendsActivity.class);
				// Passes storeId under the key "sid" together with the whole store.
				intent.putExtra("sid", storeId);
				intent.putExtra("store", store);
				startActivity(intent);
				break;
				
			case R.id.add_product_plus_ll:
				//产品没有添加完全之前，+号不响应
				for (Product product : addedProducts) {
					if (product== null ||
							product.goodsName == null ||
							product.goodsName.equals("") ||
							product.retailPrice == null ||
							product.retailPrice.equals("") ||
							!StringUtil.isNumeric(product.retailPrice) ||
							product.peerPrice == null ||
							product.peerPrice.equals("") ||
							!StringUtil.isNumeric(product.peerPrice) ||
							product.corePrice == null ||
							product.corePrice.equals("") ||
							!StringUtil.isNumeric(product.corePrice)) {
						Toast.makeText(PriceActivity.this, "请完善报价信息，价格请填写数字", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				addedProducts.add(newProduct());
				productAdapter.notifyDataSetChanged();
				// Scrolls to the new blank row, which is last in the list.
				addProductListView.smoothScrollToPosition(addedProducts.size() - 1);
				Log.i("PriceActivity", "addproducts size = " + addedProducts.size());
				break;
				
			case R.id.add_product_delete_ll:
				// With no drafts there is nothing to delete, so the mode does not change.
				if (addedProducts!= null && addedProducts.size() == 0) {
					return;
				}
				if (deleteTextView.getText().toString().equals(getString(R.string.delete))) {
					// Switches the adapter's delete mode and the label together, so the label
					// always shows the action the next tap will take.
					productAdapter.setShowDelete(true);
					deleteTextView.setText(R.string.cancel);
				} else {
					productAdapter.setShowDelete(false);
					deleteTextView.setText(R.string.delete);
				}
				break;
				
			case R.id.add_product_done_tv:
				Log.i("PriceActivity", "addproducts size = " + addedProducts.size());
				Log.i("PriceActivity", "添加报价++++++ isClick = " + isClicked);
				// Uses the same completeness check as the plus row; an empty draft list gets its
				// own toast and is not submitted.
				if (addedProducts.size()>0) {
					for (Product product : addedProducts) {
						if (product== null ||
								product.goodsName == null ||
								product.goodsName.equals("") ||
								product.retailPrice == null ||
								product.retailPrice.equals("") ||
								!StringUtil.isNumeric(product.retailPrice) ||
								product.peerPrice == null ||
								product.peerPrice.equals("") ||
								!StringUtil.isNumeric(product.peerPrice) ||
								product.corePrice == null ||
								product.corePrice.equals("") ||
								!StringUtil.isNumeric(product.corePrice)) {
							Toast.makeText(PriceActivity.this, "请完善报价信息，价格请填写数字", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				} else {
					Toast.makeText(PriceActivity.this, "没有添加报价", Toast.LENGTH_SHORT).show();
					return;
				}
				// The progress dialog is shown on every valid tap, but a new submit starts only
				// when none is pending.
				if (loadDialog == null) {
					createLoadDialog();
				} else {
					loadDialog.show();
				}
				if (!isClicked) {
					isClicked = true;
					new AddPricesTask().execute();
					Log.i("PriceActivity", "点击后 ++++++ isClick = " + isClicked);
				}
				break;

			case R.id.add_product_back_tv:
				// Hides the dialog without dismissing it, so the drafts remain for the next time
				// it opens.
				addProductDialog.hide();
				break;
				
			case R.id.dialog_access_coreprice_apply_tv:
				// Starts ApplyTask for the current store, user and brand.
				new ApplyTask().execute();
				break;
			default:
				break;
			}
		}
	}
	
	private final class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The toast only warns the user: the reload from page one is started whether or not
			// the network is connected.
			if(!PccnApp.getInstance().isNetworkConnected()){
				Toast.makeText(PriceActivity.this, "网络没连接", Toast.LENGTH_SHORT).show();
			}
			pageIndex = defaultPage;
			new LoadProductsTask().execute();
		}
	}
	
	private final class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
		@Override
		public final void onLastItemVisible() {
			// Skipped while a load is running. Otherwise it shows the footer in the loading or
			// failure state to match connectivity, then requests the next page.
			if (!loading) {
				PccnApp.getInstance().updateNetworkState();
				if(!PccnApp.getInstance().isNetworkConnected()){
					Toast.makeText(PriceActivity.this, "网络没连接", Toast.LENGTH_SHORT).show();
				}
				bottomView.setVisibility(View.VISIBLE);
				if(PccnApp.getInstance().isNetworkConnected()){
					setLoadingState(true);
				}else{
					setLoadingState(false);
				}
				updatePageCount();
				pageIndex++;
				new LoadProductsTask().execute();
			}
		}
	}
	
	/**
	 * Fetches one page of products and merges the result into products. It also keeps the footer
	 * and the empty-state view in line with the outcome.
	 */
	private final class LoadProductsTask extends AsyncTask<Object, Object, HashMap<String, Object>> {
		/**
		 * Copied when the task is created, so later changes to pageIndex do not change this
		 * request or the check against defaultPage.
		 */
		private final int page = pageIndex;
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			loading = true;
			progressBar.setVisibility(ProgressBar.VISIBLE);
			// Removes a previous empty-state footer first, so the result of this load can add it
			// again without adding it twice.
			if (emptyView != null) {
				listView.removeFooterView(emptyView);
			}
		}

		@Override
		protected final HashMap<String, Object> doInBackground(Object... params) {
			// The page number and page size are sent as strings; the two middle arguments are sent
			// as empty strings.
			return ApiCaller.getProductList(storeId, "", "", "" + page, "" + pageSize);
		}
		@Override
		protected final void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			// Stops the pull animation and clears loading, whatever the result.
			refreshListView.onRefreshComplete();
			progressBar.setVisibility(ProgressBar.INVISIBLE);
			loading = false;
			
			if (result != null && result.containsKey("product_array")) {
				@SuppressWarnings("unchecked")
				ArrayList<Product> results = (ArrayList<Product>) result.get("product_array");
				// Only when nothing has been loaded yet and the server returns an empty array does
				// the list show the empty-state view.
				if (products.size() == 0)
				{
					if (results!=null && results.size()==0)
					{
						// The empty-state view is created once and reused. Tapping it opens the
						// same add dialog as the add button, building it first if needed.
						if (emptyView == null) {
							emptyView = new TextView(PriceActivity.this);
							emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
							emptyView.setText("还没有报价信息，请点击下方添加按钮");
							emptyView.setPadding(0, 10, 0, 10);
							emptyView.setGravity(Gravity.CENTER);
							emptyView.setOnClickListener(new View.OnClickListener() {
				            	@Override
								public final void onClick(View v) {
				            		if (addProductDialog == null) {
				    					addProductDialog = new Dialog(PriceActivity.this);
				    					addProductDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    					LayoutInflater inflater = LayoutInflater.from(PriceActivity.this);
				    					View contentView = inflater.inflate(R.layout.add_product, null);
				    					brandSpinner = (Spinner) contentView.findViewById(R.id.add_product_brand_sp);
				    					addProductListView = (ListView) contentView.findViewById(R.id.add_product_lv);
				    					LinearLayout plusLayout = (LinearLayout) contentView.findViewById(R.id.add_product_plus_ll);
				    					plusLayout.setOnClickListener(new ButtonClickListener());
				    					LinearLayout deleteLayout = (LinearLayout) contentView.findViewById(R.id.add_product_delete_ll);
				    					deleteLayout.setOnClickListener(new ButtonClickListener());
				    					deleteTextView = (TextView) contentView.findViewById(R.id.add_product_delete_tv);
				    					Button doneButton = (Button) contentView.findViewById(R.id.add_product_done_tv);
				    					Button backButton = (Button) contentView.findViewById(R.id.add_product_back_tv);
				    					doneButton.setOnClickListener(new ButtonClickListener());
				    					backButton.setOnClickListener(new ButtonClickListener());
				    					
				    					brandAdapter = new ArrayAdapter<String>(PriceActivity.this, R.layout.add_product_category_text, brandNames);
				    					brandAdapter.setDropDownViewResource(R.layout.add_product_category_list_text);
				    					brandSpinner.setAdapter(brandAdapter);
				    					brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    						@Override
				    						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				    							brandId = brands.get(position).brandId;
				    							if (addedProducts.size()>0) {
				    								addedProducts.get(addedProducts.size()-1).brandId = brandId;
				    								Toast.makeText(PriceActivity.this, "最后一条报价的品牌已更改", Toast.LENGTH_SHORT).show();
				    							}
				    						}
				    						@Override
				    						public void onNothingSelected(AdapterView<?> parent) {
				    						}
				    					});
				    					
				    					addedProducts.add(newProduct());
				    					productAdapter = new ProductAdapter(PriceActivity.this, addedProducts);
				    					productAdapter.listener = PriceActivity.this;
				    					addProductListView.setDivider(null);
				    					addProductListView.setAdapter(productAdapter);
				    					
				    					addProductDialog.getWindow().setContentView(contentView);
				    					WindowManager.LayoutParams lp = addProductDialog.getWindow().getAttributes();
				    					lp.width = WindowManager.LayoutParams.FILL_PARENT;
				    					DisplayMetrics dm = new DisplayMetrics();
				    					getWindow().getWindowManager().
				    						getDefaultDisplay().getMetrics(dm); //获取屏幕分辨率
				    					lp.height = dm.heightPixels * 2 / 3;
				    					addProductDialog.getWindow().setAttributes(lp);
				    					addProductDialog.show();
				    				} else {
				    					addProductDialog.show();
				    				}
				            	}
				            });
						}
						listView.addFooterView(emptyView);
						bottomView.setVisibility(View.GONE);
					} else
					{
						if (emptyView != null) {
							listView.removeFooterView(emptyView);
						}
						if (results != null && results.size() > 0) {
							// Page one replaces the current rows, so a refresh does not duplicate
							// entries; any later page is appended.
							if (page == defaultPage) {
								products.clear();
							}
							products.addAll(results);
							productListAdapter.notifyDataSetChanged();
						}
						bottomView.setVisibility(View.GONE);
					}
				} else
				{
					if (emptyView != null) {
						listView.removeFooterView(emptyView);
					}
					// A non-empty result is merged the same way as in the branch above.
					if (results != null && results.size() > 0) {
						if (page == defaultPage) {
							products.clear();
						}
						products.addAll(results);
						productListAdapter.notifyDataSetChanged();
					}
					bottomView.setVisibility(View.GONE);
				}
            }else
            {
            	// A null result, or one without product_array, always ends with the footer showing
            	// the failure row; setLoadingState chooses the message.
            	if(!PccnApp.getInstance().isNetworkConnected()){
            		bottomView.setVisibility(View.VISIBLE);
            		setLoadingState(false);
				}else
				{
					setLoadingState(false);
					bottomView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Sends every draft in one call and treats only the string "true" as success.
	 */
	private final class AddPricesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final String doInBackground(Object... params) {
			return ApiCaller.addProducts(addedProducts);
		}
		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the keyboard using the dialog list's window token, since the input fields are
			// in that list.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(addProductListView.getWindowToken(), 0);
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
            if(result != null && result.equals("true")){
            	Toast.makeText(PriceActivity.this, "添加报价成功", Toast.LENGTH_SHORT).show();
            	// On success it reloads page one so the new prices appear, and it leaves a single
            	// blank draft for the next time the dialog opens.
            	pageIndex = defaultPage;
				new LoadProductsTask().execute();
				addedProducts.clear();
				addedProducts.add(newProduct());
				productAdapter.notifyDataSetChanged();
				if (addProductDialog != null) {
					addProductDialog.dismiss();
				}
				isClicked = false;
            } else {
            	// 提交失败后允许再次提交
            	isClicked = false;
            }
		}
	}
	
	/**
	 * Sends the store, the current user id and the selected brandId; on a "true" reply it reloads
	 * the list from page one, otherwise it shows a failure toast.
	 */
	private final class ApplyTask extends AsyncTask<Object, Object, String> {

        private ApplyTask() {
            super();
        }

        @Override
        protected final String doInBackground(Object... params) {
            return ApiCaller.checkBaojia(storeId,PccnApp.getInstance().appPrefs.userId,brandId);
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            if((result!=null)&&(result.equals("true"))){
            	Toast.makeText(PriceActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
            	pageIndex = defaultPage;
				new LoadProductsTask().execute();
            }else{
            	Toast.makeText(PriceActivity.this, "申请失败", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
