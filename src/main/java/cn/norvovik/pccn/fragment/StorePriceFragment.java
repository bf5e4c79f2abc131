/*
 * Lists a shop's quoted products in a pull-to-refresh list and, when isSelf is set, lets each row
 * be opened for editing. Every load goes through StorePriceLoadTask, which captures the page at
 * construction, shows a progress dialog, fetches that page and either replaces (page 1) or extends
 * the shared products list. Pulling down reloads from page 1; pulling up or tapping the footer
 * recomputes page from the items held and asks for the next one. Results from the edit screen
 * update, remove or reload rows in onActivityResult.
 */
package cn.norvovik.pccn.fragment;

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
import cn.norvovik.pccn.adapter.ProductPriceAdapter;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 企业报价界面
 */
public final class StorePriceFragment extends Fragment {

	/** 包含的内容 */
	private LinearLayout contentLayout;
	private PullToRefreshListView refreshLayout;
	private ListView listView;
	private int selectedPosition;
	private Product selectedProduct;
	private View homeBottom;
	/**
	 * Given to the footer as its view id and matched in BottomClickListener's switch, which needs
	 * a compile-time constant.
	 */
	private final int bottomViewId = 100;
	private TextView emptyView;

	private List<Product> products = new ArrayList<Product>();
	private ProductPriceAdapter productAdapter;
	private String shopId;
	private String shopName;
	private boolean isSelf;
	private ArrayList<AuthBrand> brands;
	private ProgressDialog progressDialog;

	private boolean loading;
	private int page = 1;
	private int pageSize = 10;

	/**
	 * Sets page to the number of pages already held, rounding up: 23 products gives 3, 20 gives 2,
	 * none gives 0; callers then increment it to request the following page.
	 */
	public final void updatePageCount() {
		page = products.size() / pageSize;
		if (products.size() % pageSize != 0) {
			page++;
		}
	}

	/**
	 * homeBottom must already be inflated, so this works only after onViewCreated. Passing false
	 * shows the failure row, worded by whether the app reports a network connection.
	 */
	public final void showLoadState(boolean isLoading) {
		if (isLoading) {
			View loadingView = homeBottom.findViewById(R.id.ll_loading);
			View loadingFailView = homeBottom.findViewById(R.id.ll_loading_fail);
			loadingView.setVisibility(View.VISIBLE);
			loadingFailView.setVisibility(View.GONE);
		} else {
			View loadingView = homeBottom.findViewById(R.id.ll_loading);
			View loadingFailView = homeBottom.findViewById(R.id.ll_loading_fail);
			TextView failTv = (TextView) homeBottom.findViewById(R.id.tv_fail);
			if (PccnApp.getInstance().isNetworkConnected()) {
				failTv.setText("没有更多数据,点击重试");
			} else {
				failTv.setText("网络没有连接,点击重试");
			}
			loadingView.setVisibility(View.GONE);
			loadingFailView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("StorePriceFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		// First load uses page 1; onViewCreated has already built the list, footer and adapter
		// that the task's callbacks touch.
		new StorePriceLoadTask()
				.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// Request code 50 comes from ProductItemClickListener. Result 53 copies the edited values
		// into the same Product object the list holds, so only a redraw is needed; result 54 drops
		// that object from the list.
		if (requestCode == 50 && resultCode == 53) {
			Product product = data.getExtras().getParcelable("product");
			Log.i("StorePriceFragment", System.currentTimeMillis() + "");
			Product.copy(selectedProduct, product);
			productAdapter.notifyDataSetChanged();
			Log.i("StorePriceFragment", System.currentTimeMillis() + "");
		}
		if (requestCode == 50 && resultCode == 54) {
			products.remove(selectedProduct);
			productAdapter.notifyDataSetChanged();
		}
		// 51 is the request code of PriceActivity2's add button: the list is loaded again from
		// page 1.
		if (requestCode == 51 && resultCode == 53) {
			page = 1;
			new StorePriceLoadTask().execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("StorePriceFragment", "onCreateView");

		contentLayout = (LinearLayout) inflater.inflate(R.layout.list_fragment_layout, container, false);
		return contentLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i("StorePriceFragment", "onViewCreated");

		// Read before the list is built because isSelf decides below whether rows respond to
		// clicks.
		Bundle data = getArguments();
		if (data != null && data.containsKey("sid")) {
			shopId = data.getString("sid");
		}
		if (data != null && data.containsKey("brands")) {
			brands = data.getParcelableArrayList("brands");
		}
		if (data != null && data.containsKey("name")) {
			shopName = data.getString("name");
		}
		if (data != null && data.containsKey("isSelf")) {
			isSelf = data.getBoolean("isSelf");
		}


		// Mode BOTH enables pull-down and pull-up, which PullRefreshListener maps to reload and
		// next page; contentLayout from onCreateView must already exist.
		refreshLayout = new PullToRefreshListView(getActivity(), PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
		contentLayout.addView(refreshLayout);
		refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refreshLayout.setOnRefreshListener(new PullRefreshListener());
		listView = refreshLayout.getRefreshableView();
		listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setDivider(new ColorDrawable(Color.parseColor("#F3F3F3")));
		listView.setDividerHeight(DensityUtil2.dpToPx(getActivity(), 16.0F));
		listView.setFadingEdgeLength(0);

		// 自己的店铺才能点击条目编辑报价
		if (isSelf){
			listView.setOnItemClickListener(new ProductItemClickListener());
		}

		// Starts hidden; shown when a pull-up starts or a load fails, hidden after a load that
		// returns a product array.
		homeBottom = LayoutInflater.from(getActivity()).inflate(R.layout.home_bottom, null);
		homeBottom.setId(bottomViewId);
		homeBottom.setTag("homeBottom");
		homeBottom.setVisibility(View.GONE); //不显示
		homeBottom.setOnClickListener(new BottomClickListener());
		// Added as a non-selectable footer so taps reach only its own click listener, not
		// onItemClick; it goes in before setAdapter, which older ListView versions require.
		listView.addFooterView(homeBottom, null, false);


		productAdapter = new ProductPriceAdapter(getActivity(), products);
		listView.setAdapter(productAdapter);

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * listview和下拉刷新动作的监听器
	 */
	private final class PullRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.i("StorePriceFragment", "onPullDownToRefresh() is run down down");
			if (!PccnApp.getInstance().isNetworkConnected()) {
				Toast.makeText(getActivity(), "网络没连接", Toast.LENGTH_SHORT).show();
			}
			// A pull-down reloads from page 1 even while another load runs; the page-1 result
			// replaces the list instead of appending.
			page = 1;
			new StorePriceLoadTask().execute();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.i("StorePriceFragment", "onPullUpToRefresh() is run  up  up ");
			if (!loading) {
				PccnApp.getInstance().updateNetworkState();

				if (!PccnApp.getInstance().isNetworkConnected()) {
					Toast.makeText(getActivity(), "网络没连接", Toast.LENGTH_SHORT).show();
				}

				// The footer shows a loading row when connected and the retry row otherwise, but
				// the request is sent in both cases.
				homeBottom.setVisibility(View.VISIBLE);
				if (PccnApp.getInstance().isNetworkConnected()) {
					showLoadState(true); //正在加载
				} else {
					showLoadState(false);

				}
				updatePageCount();
				page++;
				new StorePriceLoadTask().execute();
			}
		}
	}


	/** 加载报价产品的任务 */
	private final class StorePriceLoadTask extends AsyncTask<Object, Object,
			HashMap<String, Object>> {
		/**
		 * Captured when the task is constructed, so later changes to page by other listeners do
		 * not alter this request or the page-1 check in onPostExecute.
		 */
		private final int taskPage = page;

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			return ApiCaller.getProductList(shopId, "", "", taskPage + "", pageSize + "");
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				// hide keeps the dialog for reuse by the next load; onDestroy dismisses it.
				progressDialog.hide();
			}

			refreshLayout.onRefreshComplete();
			loading = false;

			if (result != null && result.containsKey("product_array")) {
				ArrayList<Product> newProducts = (ArrayList<Product>) result.get("product_array");

				// Nothing held and nothing returned: the empty-state row is added as a footer. It
				// is built once and reused, and onPreExecute removes it before every load so it is
				// not added twice.
				if (products.size() == 0 && newProducts != null && newProducts.size() == 0) {
					if (emptyView == null) {
						emptyView = new TextView(getActivity());
						emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						emptyView.setText("还没有报价信息，请点击下方添加按钮");
						emptyView.setPadding(0, 10, 0, 10);
						emptyView.setGravity(Gravity.CENTER);
						emptyView.setClickable(false);
						emptyView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
							}
						});
					}
					listView.addFooterView(emptyView);
				} else {
					if (emptyView != null) {
						listView.removeFooterView(emptyView);
					}
					if (newProducts != null && newProducts.size() > 0) {
						// Only a non-empty page 1 clears the list, so a refresh that returns
						// nothing keeps the rows already shown.
						if (taskPage == 1) {
							products.clear();
						}
						products.addAll(newProducts);
						productAdapter.notifyDataSetChanged();

					}
					homeBottom.setVisibility(View.GONE);
				}

			} else {

				// Any response without a product array shows the footer in its retry state; both
				// branches do the same, and showLoadState picks the wording from network state.
				if (!PccnApp.getInstance().isNetworkConnected()) {
					homeBottom.setVisibility(View.VISIBLE);
					showLoadState(false);

				} else {
					showLoadState(false);
					homeBottom.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;

			if (emptyView != null) {
				listView.removeFooterView(emptyView);
			}

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.committing));
				progressDialog.setIndeterminate(true);
			}
			progressDialog.show();
		}
	}

	private final class ProductItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Converts the list position to an index in products by skipping header rows.
			int current = position - listView.getHeaderViewsCount();

			Product product = products.get(current);
			selectedProduct = product;
			selectedPosition = current;

			Intent intent = new Intent(getActivity(), EditPriceActivity.class);
			intent.putExtra("product", product);
			intent.putParcelableArrayListExtra("brands", brands);
			intent.putExtra("sid", shopId);
			startActivityForResult(intent, 50);
		}

	}

	private final class BottomClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Retry from the footer: asks for the page after those already held, the same rule
				// a pull-up uses.
				case bottomViewId:
					showLoadState(true);
					PccnApp.getInstance().updateNetworkState();
					updatePageCount();
					page++;
					new StorePriceLoadTask().execute();
					break;
			}
		}
	}

}
