/*
 * Shows a store's price list in a pull-to-refresh ListView and pages through
 * ApiCaller.getProductList, ten rows per request. The arguments read in onViewCreated (sid,
 * brands, name, isSelf) are in place before onActivityCreated starts the first GetDataTask. Each
 * GetDataTask copies the current page when it is constructed, so callers set page first; page 1
 * replaces priceData and later pages append to it. A footer row (homeBottom) shows a loading or
 * retry state and reloads when tapped. When isSelf is true, tapping a row opens EditPriceActivity,
 * and its result edits or removes that row in place.
 */
package cn.norvovik.pccn.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.EditPriceActivity;
import cn.norvovik.pccn.adapter.StorePriceAdapter;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StorePriceFragment extends Fragment{
	
	private static final String TAG = "StorePriceFragment";
	
	/**
	 * Request code for EditPriceActivity; onActivityResult acts on RESULT_EDIT_PRICE and
	 * RESULT_DELETE_PRICE coming back with it.
	 */
	private static final int REQUEST_EDIT_PRICE = 0X32;
	private static final int REQUEST_ADD_PRICE = 0X33;
	private static final int RESULT_EDIT_PRICE = 0X35;
	private static final int RESULT_DELETE_PRICE = 0X36;
	
	private LinearLayout ll_container;
	private PullToRefreshListView pullToRefreshListView;
	private ListView lv_price;
	private StorePriceAdapter priceAdapter;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; only onPullUpToRefresh checks it before
	 * starting a load.
	 */
	private boolean isLoading ;
	/**
	 * Built on first need and added to the list as a footer only when the first load returns no
	 * products.
	 */
	private TextView tv_tip;

	private ProgressDialog loadDialog;
	
	private String sid;
	private String name;
	private ArrayList<AuthBrand> brands;
	
	/**
	 * Row opened for editing, kept so onActivityResult can change or remove the same object held
	 * in priceData; selectPositon is its index after header views are subtracted.
	 */
	private Product selectProduct;
	private int selectPositon;//在列表中位置
	
	private View homeBottom ;
	/**
	 * Id given to the footer so ViewClickListener's switch can match it; as a constant expression
	 * it can serve as a case label.
	 */
	private final int bottom_view_id = 0X64;
	
	private boolean isSelf;//true 此为查看自己的店铺
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// Starts the first load with page 1; onViewCreated has already run, so sid and the list
		// views exist.
		new GetDataTask().execute();
		
	}
	
	/**
	 * Backing list shared with priceAdapter; each change is followed by notifyDataSetChanged so
	 * the ListView redraws.
	 */
	private List<Product> priceData = new ArrayList<Product>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		ll_container =  (LinearLayout) inflater.inflate(
				R.layout.list_fragment_layout, container, false);
		return ll_container;
	}
	
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i(TAG, "onViewCreated");
		
		Bundle b = getArguments();
		// Each argument is optional; a missing key leaves its field at the default (null, or false
		// for isSelf).
		if(b!=null && b.containsKey("sid")){
			sid = b.getString("sid");
		}
	
		if(b!=null && b.containsKey("brands")){
			brands = b.getParcelableArrayList("brands");
		}
		
		if(b!=null && b.containsKey("name")){
			name = b.getString("name");
		}
		
		if(b!=null && b.containsKey("isSelf")){
			isSelf = b.getBoolean("isSelf");
		}
		
		//fragment中listview是上下拉刷新
		pullToRefreshListView = new PullToRefreshListView(getActivity(),
				PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
		ll_container.addView(pullToRefreshListView);
		pullToRefreshListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Mode.BOTH reports both gestures to MyRefreshListener: pull-down reloads page 1, pull-up
		// asks for the next page.
		pullToRefreshListView.setOnRefreshListener(new MyRefreshListener());
		
		lv_price = pullToRefreshListView.getRefreshableView();
		
		lv_price.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		lv_price.setDivider(new ColorDrawable(Color.parseColor("#F3F3F3")));
		lv_price.setDividerHeight(DensityUtil.dip2px(getActivity(), 16));
		
		lv_price.setFadingEdgeLength(0);
		
		// Only the owner's view gets row taps, because they open the price editor.
		if(isSelf){
			lv_price.setOnItemClickListener(new MyOnItemClickListener());
		}
		
		//创建尾部加载更多 布局
		homeBottom = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_bottom, null);
		//手动给home_bottom设定一个id
		homeBottom.setId(bottom_view_id);
		homeBottom.setTag("homeBottom");
		// The footer starts hidden and is shown by a failed load or a pull-up; its click starts a
		// retry.
		homeBottom.setVisibility(View.GONE);
		homeBottom.setOnClickListener(new ViewClickListener());
		lv_price.addFooterView(homeBottom);
		
		
		priceAdapter = new StorePriceAdapter(getActivity(), priceData);
		lv_price.setAdapter(priceAdapter);
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	private TextView createNoPriceTipView(){
		TextView tv  = new TextView(getActivity());
		// AbsListView.LayoutParams because this view is added to the ListView as a footer.
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		tv.setText("还没有报价信息，请点击下方添加按钮");
		tv.setPadding(0, 10, 0, 10);
		tv.setGravity(Gravity.CENTER);
		tv.setClickable(false);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return tv;
		
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header views shift adapter positions, so they are subtracted to index priceData;
			// with one header view, position 1 maps to index 0.
			int index = position - lv_price.getHeaderViewsCount();
			Product product = priceData.get(index);
			selectProduct = product;
			selectPositon = index;
			Intent intent = new Intent(getActivity(), EditPriceActivity.class);
			intent.putExtra("product", product);
			intent.putParcelableArrayListExtra("brands", brands);
			intent.putExtra("sid",sid);
			startActivityForResult(intent, REQUEST_EDIT_PRICE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both handled results carry an Intent; a result without one is ignored.
		if(data==null)
			return;

		if(requestCode==REQUEST_EDIT_PRICE && resultCode==RESULT_EDIT_PRICE){
			Product p = data.getExtras().getParcelable("product");
			
			Log.i(TAG, System.currentTimeMillis()+"");
			// selectProduct is the same object stored in priceData, so after Product.copy is
			// applied to it, notifying the adapter refreshes that row without a reload.
			Product.copy(selectProduct, p);
			
			priceAdapter.notifyDataSetChanged();
			Log.i(TAG, System.currentTimeMillis()+"");

		}
		
		if(requestCode==REQUEST_EDIT_PRICE && resultCode==RESULT_DELETE_PRICE){
			// Removing the object from the shared list drops its row from the adapter.
			this.priceData.remove(selectProduct);
			priceAdapter.notifyDataSetChanged();
		}

		
	}
	
	private void createLoadDialog() {
		loadDialog = new ProgressDialog(getActivity());
		loadDialog.setMessage(getString(R.string.committing));
		loadDialog.setIndeterminate(true);
		
	}
	
	private class GetDataTask extends AsyncTask<Object, Object, HashMap<String, Object>> {
		/**
		 * The page is captured when the task is built, not when it runs; doInBackground sends it
		 * as a string together with page_count.
		 */
		private final int taskPage = page;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The empty-list tip is removed before every load so a later empty result does not add
			// it a second time.
			if(tv_tip!=null){
				lv_price.removeFooterView(tv_tip);
			}
			
			if(loadDialog==null){
				createLoadDialog();
			}
			// One dialog is reused across loads; it is hidden after each load and dismissed only
			// in onDestroy.
			loadDialog.show();
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			return ApiCaller.getProductList(sid, "", "", 
					taskPage+"", page_count+"");
		}
		
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			if(loadDialog!=null){
				loadDialog.hide();
			}
			
			pullToRefreshListView.onRefreshComplete();
			isLoading = false;
			if(result != null && result.containsKey("product_array")){
				ArrayList<Product> newData = (ArrayList<Product>) result.get("product_array");
				
				// Example: the first load returns 0 products while priceData is empty, so the tip
				// footer is shown; if priceData already has rows, an empty page only hides the
				// footer below.
				if(priceData.size()==0 && newData!=null && newData.size()==0){
					//获取到的报价信息为空，并且是第一次加载，则显示提示
					if(tv_tip==null){
						tv_tip = createNoPriceTipView();
					}
					lv_price.addFooterView(tv_tip);
				}else{
					if(tv_tip!=null){
						lv_price.removeFooterView(tv_tip);
					}
					
					if (newData!=null && newData.size() > 0) {
						// Page 1 replaces the list; any other page appends, and an empty later
						// page leaves priceData unchanged.
						if (taskPage == 1)
							priceData.clear();
						priceData.addAll(newData);
						priceAdapter.notifyDataSetChanged();
					}
					homeBottom.setVisibility(View.GONE);
				}
			}else{
				// A null result, or one without product_array, shows the footer in its failure
				// state; refreshLoadMore picks the message from the network state.
				if(!PccnApp.getInstance().isNetworkConnected()){
					homeBottom.setVisibility(View.VISIBLE);
					refreshLoadMore(false);
				}else{
					refreshLoadMore(false);
					homeBottom.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	private class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case bottom_view_id:// 尾部重新加载按钮
				// The footer switches to its loading row, then page is recomputed from the rows
				// held and stepped past: with 23 rows countPage sets 3, so the request asks for
				// page 4.
				refreshLoadMore(true);
				PccnApp.getInstance().updateNetworkState();
				countPage();
				page++;
				new GetDataTask().execute();
				break;
			}

		}

	}

	
	private class MyRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			Log.i(TAG,
					"onPullDownToRefresh() is run down down");
			// The toast is only a warning; the reload still runs when offline.
			if (!PccnApp.getInstance().isNetworkConnected()) {
				Toast.makeText(StorePriceFragment.this.getActivity(),
						"网络没连接", Toast.LENGTH_SHORT).show();
			}
			// page is set before the task is created, since GetDataTask copies it at construction.
			page=1;
			new GetDataTask().execute();
			
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			Log.i(TAG,
					"onPullUpToRefresh() is run  up  up ");
			// Skipped while a load is running, so repeated pull-ups do not start a second request
			// meanwhile.
			if (!isLoading) {
				PccnApp.getInstance().updateNetworkState();
				if (!PccnApp.getInstance().isNetworkConnected()) {
					Toast.makeText(StorePriceFragment.this.getActivity(),
							"网络没连接", Toast.LENGTH_SHORT).show();
				}

				homeBottom.setVisibility(View.VISIBLE);
				
				if(PccnApp.getInstance().isNetworkConnected()){
					refreshLoadMore(true);
				}else{
					refreshLoadMore(false);
				}
				
				// Same page arithmetic as the footer retry: 20 rows gives page 2, then page++
				// requests page 3.
				countPage();
				page++;
				new GetDataTask().execute();
			}

		}

	}
	
	/*
	 * 
	 * 更新尾部加载布局
	 */
	public void refreshLoadMore(boolean connect) {

		// true shows the spinner row; false shows the failure row, with its message chosen from
		// the current network state.
		if (connect) {
			View loading = homeBottom.findViewById(R.id.ll_loading);
			View loading_fail = homeBottom.findViewById(R.id.ll_loading_fail);
			loading.setVisibility(View.VISIBLE);
			loading_fail.setVisibility(View.GONE);
		} else {
			View loading = homeBottom.findViewById(R.id.ll_loading);
			View loading_fail = homeBottom.findViewById(R.id.ll_loading_fail);
			TextView tv_fail = (TextView) homeBottom.findViewById(R.id.tv_fail);
			if (!PccnApp.getInstance().isNetworkConnected()) {
				tv_fail.setText("网络没有连接,点击重试");
			}else{
				tv_fail.setText("没有更多数据,点击重试");
			}
			loading.setVisibility(View.GONE);
			loading_fail.setVisibility(View.VISIBLE);
		}

	}
	
	private int page = 1;      //页码
	private int page_count = 10;//每页行数
	/**
	 * Counts the pages already held, rounded up: 23 rows with page_count 10 gives 2 full pages
	 * plus a remainder, so page becomes 3; 0 rows gives 0.
	 */
	public void countPage() {
		int num = priceData.size() / page_count;
		if (priceData.size() % page_count != 0){
			num++;
		}
		page= num;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// dismiss rather than hide, so the dialog's window is released together with the fragment.
		if(loadDialog!=null){
			loadDialog.dismiss();
			loadDialog = null;
		}
	}
}
