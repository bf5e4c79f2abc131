/*
 * Shows keyword search results in a pull-to-refresh list, fetching pages of pageSize products
 * sorted by sortKey through ApiCaller.searchProducts. The keyword comes from the "key" argument,
 * and the first page loads in onActivityCreated. Pulling down reloads page 1; pulling up or
 * tapping the footer computes the next page from the loaded count and loads it. Every load goes
 * through LoadProductsTask, which sets loading while in flight so the refresh handlers and footer
 * skip new loads. It adds results to the same products list the adapter was built with.
 */
package cn.norvovik.pccn.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.ProductDetailActivity;
import cn.norvovik.pccn.adapter.SellersPriceAdapter;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SearchProductFragment extends Fragment {
	/**
	 * Products per request, and the divisor updatePageCount uses.
	 */
	int pageSize = 10;
	private Button priceButton;
	private Button sellNumButton;
	private Button creditButton;

	/**
	 * 排序字段现价show_price, 综合all, 月成交量num
	 */
	private String sortKey = "show_price";
	private String keyWord;
	private List<Product> products = new ArrayList<Product>();
	private SellersPriceAdapter adapter;
	/**
	 * 1-based page number sent with the next request.
	 */
	private int page = 1;
	private PccnApp pccnApp = PccnApp.getInstance();
	private LinearLayout container;
	private PullToRefreshListView refreshListView;
	private View bottomView;
	private View moreFooter;
	private ListView listView;
	/**
	 * True from onPreExecute to onPostExecute of a LoadProductsTask.
	 */
	private boolean loading;

	/**
	 * Sets page to the number of pages the loaded products fill, rounding up: 25 products with
	 * pageSize 10 give 2 full pages plus 5, so page is 3. Callers then add one to request the
	 * following page.
	 */
	public final void updatePageCount() {
		page = products.size() / pageSize;
		if (products.size() % pageSize != 0) {
			page = page + 1;
		}
	}

	private final class ProductRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Skips the reload when the keyword is empty or a load is already running.
			if (!keyWord.equals("")) {
				if (!loading) {
					// Starts again from page 1, whose results replace the products.
					page = 1;
					new LoadProductsTask().execute();
				}
			}

		}

		@Override
		public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Loads more only once at least one product is loaded.
			if (!loading && products != null && products.size() > 0) {
				// Refreshes the network state before choosing which footer row to show: the
				// loading row when connected, otherwise the failure row with one of two texts. The
				// next page is requested in both cases.
				PccnApp.getInstance().updateNetworkState();
				bottomView.setVisibility(View.VISIBLE);
				if (PccnApp.getInstance().isNetworkConnected()) {
					View llLoading = bottomView.findViewById(R.id.ll_loading);
					View llLoadingFail = bottomView.findViewById(R.id.ll_loading_fail);
					llLoading.setVisibility(View.VISIBLE);
					llLoadingFail.setVisibility(View.GONE);
				} else {
					View llLoading = bottomView.findViewById(R.id.ll_loading);
					View llLoadingFail = bottomView.findViewById(R.id.ll_loading_fail);
					TextView tvFail = (TextView) bottomView.findViewById(R.id.tv_fail);
					if (!PccnApp.getInstance().isNetworkConnected()) {
						tvFail.setText("\u7f51\u7edc\u6ca1\u6709\u8fde\u63a5,\u70b9\u51fb\u91cd\u8bd5");
					} else {
						tvFail.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e,\u70b9\u51fb\u91cd\u8bd5");
					}
					bottomView.setVisibility(View.VISIBLE);
					llLoading.setVisibility(View.GONE);
					llLoadingFail.setVisibility(View.VISIBLE);
				}
				updatePageCount();
				page++;
				if (!keyWord.equals("")) {
					new LoadProductsTask().execute();
				}
			} else {
				// With nothing loaded yet or a load running, the pull indicator is ended at once.
				refreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must carry "key"; the first page loads as soon as the activity exists.
		keyWord = getArguments().getString("key");
		Log.i("keyword", "keyWord = " + keyWord);
		new LoadProductsTask().execute();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_product, null);
		this.container = (LinearLayout) rootView.findViewById(R.id.fragment_search_product_container_ll);
		creditButton = (Button) rootView.findViewById(R.id.fragment_search_product_credit_btn);
		priceButton = (Button) rootView.findViewById(R.id.fragment_search_product_price_btn);
		sellNumButton = (Button) rootView.findViewById(R.id.fragment_search_product_sellnum_btn);
		// ListView
		refreshListView = new PullToRefreshListView(getActivity(), PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
		refreshListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refreshListView.setOnRefreshListener(new ProductRefreshListener());
		this.container.addView(refreshListView);
		listView = refreshListView.getRefreshableView();
		// PullToRefreshListView内部装的其实是ListView
		listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setBackgroundColor(Color.rgb(243, 243, 243));
		listView.setFadingEdgeLength(0);
		listView.setPadding(5, 0, 5, 0);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);

		bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.home_bottom, null);
		bottomView.setTag("homeBottom");
		// The footer starts INVISIBLE, which keeps its space. The load-more paths show it, and a
		// successful load hides it again.
		bottomView.setVisibility(View.INVISIBLE);
		listView.addFooterView(bottomView);
		moreFooter = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null);
		moreFooter.setClickable(false);
		moreFooter.setSelected(false);
		adapter = new SellersPriceAdapter(getActivity(), products);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ProductDetailActivity.class);
				// position - 1 turns a list position into an adapter index, treating position 0 as
				// a row ahead of the products.
				intent.putExtra("product", (Product) adapter.getItem(position - 1));
				startActivity(intent);
			}
		});

		// 加载更多的点击
		bottomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View ll_loading = bottomView.findViewById(R.id.ll_loading);
				View ll_loading_fail = bottomView.findViewById(R.id.ll_loading_fail);

				ll_loading.setVisibility(View.VISIBLE);
				ll_loading_fail.setVisibility(View.GONE);

				PccnApp.getInstance().updateNetworkState();

				// Like a pull-up, a footer tap advances to the next page, but it loads only if no
				// load is running.
				updatePageCount();
				page++;
				if (!keyWord.equals("")) {
					if (!loading) {
						new LoadProductsTask().execute();
					}
				}
				// Puts the list in its refreshing state; onPostExecute ends it with
				// onRefreshComplete.
				refreshListView.setRefreshing(false);
			}
		});

		// Marks the price button as the active sort, matching the default sortKey.
		priceButton.setBackgroundColor(super.getResources().getColor(R.color.tab_green));

		return rootView;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Also reads the keyword here; onViewCreated runs before onActivityCreated, so keyWord is
		// set before any refresh callback.
		keyWord = getArguments().getString("key");
		Log.i("keyword", "keyWord = " + keyWord);
	}

	private final class LoadProductsTask extends AsyncTask<String, Object, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the request starts.
			loading = true;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// page and keyWord are read on the background thread when the task runs, so the
			// request uses their values at that moment.
			String pageString = "" + page;
			String pageSizeString = "" + pageSize;
			return ApiCaller.searchProducts(keyWord, sortKey, pageString, pageSizeString);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			loading = false;
			// The pull indicator ends whatever the outcome.
			refreshListView.onRefreshComplete();
			if (null != result) {
				String status = (String) result.get("status");
				String msg = (String) result.get("error_msg");
				// Status "200" appends the returned page (page 1 replaces the list); any other
				// status shows error_msg as a toast.
				if (status.equals("200")) {
					@SuppressWarnings("unchecked")
					List<Product> products = (List<Product>) result.get("product");
					if (page == 1) {
						SearchProductFragment.this.products.clear();
					}
					SearchProductFragment.this.products.addAll(products);
					adapter.notifyDataSetChanged();
					// The footer is hidden only after a successful page.
					bottomView.setVisibility(View.INVISIBLE);
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result switches the footer to its failure row and leaves the footer's own
				// visibility as it was.
				bottomView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
				bottomView.findViewById(R.id.ll_loading_fail).setVisibility(View.VISIBLE);
			}
		}
	}
}
