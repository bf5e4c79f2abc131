/*
 * Lists a shop's quoted products ten at a time. onActivityCreated starts the first
 * SellersPriceLoadTask, and each later one starts when scrolling stops with the last product row
 * in view. The task fetches one page off the UI thread, appends it to products and sets the footer
 * to loading, empty or no-more text; the loading flag stops a second load from starting while one
 * runs. BottomTouchListener is a second trigger for use inside an enclosing ScrollView.
 */
package cn.norvovik.pccn.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.SellersPriceAdapter;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SellersPriceFragment extends Fragment implements AbsListView.OnScrollListener {
	
	 public ScrollView scrollView;
	
	/** 页面内容布局 */
	private View contentView;

	private ListView listView;

	List<Product> products;

	private TextView footerView;
	private String loadingText = "正在加载...";
	private String emptyText = "没有报价信息";
	private String noMoreText = "没有更多报价";

	private boolean loading;
	private SellersPriceLoadTask loadTask;

	private SellersPriceAdapter adapter;

	private String shopId;

	int page = 1;
	int pageSize = 10;

	int lastVisibleItem = 0;

	private void loadProducts() {
		loadTask = new SellersPriceLoadTask();
		loadTask.execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("SellersPriceFragment", "onActivityCreated...");

		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("sid")) {
			shopId = getArguments().getString("sid");
		}

        // onViewCreated has already run by now, so products and adapter exist when the task posts
        // its result.
        loadProducts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("SellersPriceFragment", "onCreateView...");

		contentView = inflater.inflate(R.layout.seller_price_container, container, false);
		listView = (ListView) contentView.findViewById(R.id.new_sellers_price_lv);

		// 初始化footview
		footerView = new TextView(getActivity());
		footerView.setPadding(10, 10, 10, 10);
		footerView.setText(loadingText);
		footerView.setGravity(Gravity.CENTER);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);

		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		scrollView = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// One past the index of the last visible row, footer included; for example, first row 5
		// with 10 rows visible gives 15.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
			// 滚动停止
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 如果滚动到底部且没有正在加载，则加载下一页
				if (lastVisibleItem >= products.size() && !loading) {
					// With 10 products, showing rows 0 to 9 gives lastVisibleItem 10, which meets
					// products.size(), so page goes from 1 to 2 and the next ten are requested; a
					// load already running blocks this.
					page++;
					loadProducts();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i("SellersPriceFragment", "onViewCreated...");

		products = new ArrayList<>();
		adapter = new SellersPriceAdapter(getActivity(), products);
		listView.setAdapter(adapter);

		super.onViewCreated(view, savedInstanceState);
	}

	/** 加载报价产品的任务 */
	private final class SellersPriceLoadTask extends AsyncTask<Object, Object,
			HashMap<String, Object>> {
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			return ApiCaller.getProductList(shopId, "", "", page + "",
					pageSize + "", true);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			loading = false;

			if (result != null && result.containsKey("product_array")) {
				ArrayList<Product> newProducts = (ArrayList<Product>) result.get("product_array");
				if (newProducts != null && newProducts.size() > 0) {
					products.addAll(newProducts);
					adapter.notifyDataSetChanged();

					// A full page means more may follow, so the footer keeps its loading text; a
					// short page falls through to the no-more text.
					if (newProducts.size() >= pageSize)
						return;
				} else if (products.size() == 0 && newProducts != null && newProducts.size() == 0) {
					// Shown only when the list is still empty and the server sent an empty array;
					// a null array, or an empty one after earlier pages, gets the no-more text.
					footerView.setText(emptyText);
					return;
				}
				footerView.setText(noMoreText);
			} else {
				// No usable response: page is stepped back so the next scroll asks for the same
				// page again.
				page--;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			footerView.setText(loadingText);
		}
	}

	/**
	 * On finger release, checks whether the touched view has scrolled to the bottom of
	 * scrollView's first child and, if no load is running, starts one. scrollView must be assigned
	 * by the owner before touches arrive; onDestroy clears it.
	 */
	public final class BottomTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				// 手指离开屏幕
				case MotionEvent.ACTION_UP:
					if (scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()) { // 说明滑动到底部了
						Log.d("SellersPriceFragment", "bottom");
						Log.d("SellersPriceFragment", "" + "view.getMeasuredHeight() = " + scrollView.getMeasuredHeight()
								+ ", v.getHeight() = " + v.getHeight() + ", v.getScrollY() = " + v.getScrollY()
								+ ", view.getChildAt(0).getMeasuredHeight() = " + scrollView.getChildAt(0).getMeasuredHeight());
						if (!loading) {
							// page is rebuilt from the items held: 25 products gives 2, the
							// remainder makes it 3, and the increment below requests page 4.
							page = products.size() / pageSize;
							if (products.size() % pageSize != 0) {
								page++;
							}
							page++;
							new SellersPriceLoadTask().execute();
						}
					}
			}
			return false;
		}

	}
}
