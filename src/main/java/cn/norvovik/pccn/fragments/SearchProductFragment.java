/*
 * Lists products matching the "key" argument, sorted by show_price. A pull-down reloads the list,
 * and a pull-up or a footer tap loads the next page. Every fetch goes through GetPriceByKeyword,
 * which sends keyWord, orderby, page and page_count to ApiCaller.searchProductList off the UI
 * thread, then clears productList when page is 1 or appends to it otherwise. isLoading is raised
 * in onPreExecute and dropped in onPostExecute, so the refresh handlers don't start overlapping
 * requests. The homeBottom footer shows the loading or failure state through refreshLoadMore.
 */
package cn.norvovik.pccn.fragments;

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
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchProductFragment extends Fragment
{

	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * True from a fetch's onPreExecute until its onPostExecute; both run on the UI thread, as do
	 * the handlers that read this flag.
	 */
	private boolean isLoading;

	private LinearLayout ll_container;

	private Button btn_credit;

	private Button btn_price;

	private Button btn_sellNum;

	/** 最底部的提示：正在加载、网络没有连接、没有更多数据、点击加载更多等切换显示 */
	private View homeBottom;
	private View moreView;
	private ListView lv_product;
	private SellersPriceAdapter adapter;

	/** 商品列表 */
	private List<Product> productList = new ArrayList<Product>();
	/** 页码 */
	private int page = 1;
	private String keyWord;
	private PccnApp app = PccnApp.getInstance();
	/**
	 * Page size sent to the server, also used by countPage to derive the page number from the
	 * loaded count.
	 */
	int page_count = 10;
	/** 排序字段 */
	private String orderby = "show_price";

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		keyWord = getArguments().getString("key");
		Log.i("keyword", "keyWord = " + keyWord);
		new GetPriceByKeyword().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.fragment_search_product, null);

		ll_container = (LinearLayout) fragmentView.findViewById(R.id.fragment_search_product_container_ll);
		btn_credit = (Button) fragmentView.findViewById(R.id.fragment_search_product_credit_btn);
		btn_price = (Button) fragmentView.findViewById(R.id.fragment_search_product_price_btn);
		btn_sellNum = (Button) fragmentView.findViewById(R.id.fragment_search_product_sellnum_btn);

		// ListView
		mPullToRefreshListView = new PullToRefreshListView(getActivity(), PullToRefreshBase.Mode.BOTH,
				PullToRefreshBase.AnimationStyle.FLIP);
		mPullToRefreshListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mPullToRefreshListView.setOnRefreshListener(new MyRefreshListener());
		ll_container.addView(mPullToRefreshListView);
		lv_product = mPullToRefreshListView.getRefreshableView();
		lv_product.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		lv_product.setBackgroundColor(Color.rgb(243, 243, 243));
		lv_product.setFadingEdgeLength(0);
		lv_product.setPadding(5, 0, 5, 0);
		lv_product.setDivider(getResources().getDrawable(R.drawable.list_divider));
		lv_product.setDividerHeight(1);

		lv_product.setScrollbarFadingEnabled(true);// 当不使用时是否淡出，设为true时，拖动后会有一个拖动条显示在滑动位置
		lv_product.setSmoothScrollbarEnabled(true);// 控制是否应该使用平滑滚动条,即滑动到指定位置时是否需要逐渐移动而不是跳跃到
		lv_product.setVerticalScrollBarEnabled(true);
		lv_product.setScrollingCacheEnabled(false);// 滑动有无背景效果

		// The footer stays in the list permanently and is only hidden or shown, so the list always
		// has an extra row after the products.
		homeBottom = LayoutInflater.from(getActivity()).inflate(R.layout.home_bottom, null);
		homeBottom.setTag("homeBottom");
		// 初始状态时隐藏，如果网络异常或者加载失败就显示，正在加载时也显示
		homeBottom.setVisibility(View.INVISIBLE);
		lv_product.addFooterView(homeBottom);

		moreView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null);
		moreView.setClickable(false);
		moreView.setSelected(false);

		// 为列表设置Adapter
		adapter = new SellersPriceAdapter(getActivity(), productList);
		lv_product.setAdapter(adapter);// 为listview设置适配器

		lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), ProductDetailActivity.class);
				// The adapter index is position minus one, so row 1 opens the first product.
				intent.putExtra("data", (Product) adapter.getItem(position - 1));
				startActivity(intent);
			}
		});

		homeBottom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A footer tap acts as a manual retry: it shows loading, refreshes the network
				// state, recomputes the page from the loaded count and requests the next page.
				refreshLoadMore(true);
				PccnApp.getInstance().updateNetworkState();
				countPage();
				page += 1;
				// Calling equals on keyWord requires that the "key" argument was present.
				if (!keyWord.equals("") && !isLoading)// 加载商品列表
				{
					new GetPriceByKeyword().execute();
				}
				mPullToRefreshListView.setRefreshing(false);
			}
		});

		btn_price.setBackgroundColor(getResources().getColor(R.color.tab_green));

		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		keyWord = getArguments().getString("key");
		Log.i("keyword", "keyWord = " + keyWord);
		new GetPriceByKeyword().execute();
	}

	/**
	 * listView加载更多时候的一系列状态处理
	 * 
	 * @param connect
	 *            刷新时是否网络连接正常
	 */
	private void refreshLoadMore(boolean connect)
	{
		// True shows the spinner and hides the failure view. False makes the footer visible with
		// the failure view, whose text depends on the current network state.
		if (connect)
		{
			View loading = homeBottom.findViewById(R.id.ll_loading);
			View loading_fail = homeBottom.findViewById(R.id.ll_loading_fail);
			loading.setVisibility(View.VISIBLE);
			loading_fail.setVisibility(View.GONE);
		}
		else
		{
			View loading = homeBottom.findViewById(R.id.ll_loading);
			View loading_fail = homeBottom.findViewById(R.id.ll_loading_fail);
			TextView tv_fail = (TextView) homeBottom.findViewById(R.id.tv_fail);
			if (!PccnApp.getInstance().isNetworkConnected())
			{
				tv_fail.setText("网络没有连接,点击重试");
			}
			else
			{
				tv_fail.setText("没有更多数据,点击重试");
			}
			homeBottom.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			loading_fail.setVisibility(View.VISIBLE);
		}
	}

	/** 根据已加载的数量计算当前页码 */
	public void countPage()
	{
		// Rounds up: 25 items loaded with page_count 10 gives 2, plus 1 for the remainder, so page
		// 3; 20 items gives exactly 2.
		int num = productList.size() / page_count;
		if ((productList.size() % page_count) != 0)
		{
			num++;
		}
		page = num;
	}

	private class GetPriceByKeyword extends AsyncTask<String, Object, Map<String, Object>>
	{

		@Override
		protected void onPreExecute()
		{
			isLoading = true;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params)
		{
			return ApiCaller.searchProductList(keyWord, orderby, page + "", page_count + "");
		}

		@Override
		protected void onPostExecute(Map<String, Object> result)
		{
			super.onPostExecute(result);
			// Ends the pull indicator whatever the outcome.
			mPullToRefreshListView.onRefreshComplete();
			isLoading = false;
			if (result != null)
			{
				// The status arrives as a string and success means exactly "200"; any other status
				// shows error_msg as a toast.
				String status = (String) result.get("status");
				String message = (String) result.get("error_msg");
				if (status.equals("200"))
				{
					List<Product> resultList = (List<Product>) result.get("product");
					// 第一页的结果替换已有列表
					if (page == 1)
					{
						// Any later page appends, so each successful request adds at most
						// page_count rows.
						productList.clear();
					}
					productList.addAll(resultList);
					adapter.notifyDataSetChanged();
					// On success the footer is hidden again, clearing any loading or failure
					// state.
					homeBottom.setVisibility(View.INVISIBLE);
				}
				else if (getActivity() != null)
				{
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// A null map counts as a failed request, and the footer switches to the failure
				// state with a retry hint.
				refreshLoadMore(false);
			}
		}
	}

	private class MyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			if (!keyWord.equals("") && !isLoading)// 加载商品列表
			{
				// Resetting to page 1 makes onPostExecute replace the list instead of appending to
				// it.
				page = 1;
				new GetPriceByKeyword().execute();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			if (!isLoading)
			{
				// Loading more is only attempted once something is already listed; with an empty
				// list a pull-up only ends the refresh.
				if (productList != null && productList.size() > 0)
				{
					// The network state is refreshed before it is read, so the footer text
					// reflects the current connection.
					PccnApp.getInstance().updateNetworkState();
					homeBottom.setVisibility(View.VISIBLE);
					if (PccnApp.getInstance().isNetworkConnected())// 判断网络是否连接正常
					{
						refreshLoadMore(true);
					}
					else
					{
						refreshLoadMore(false);
					}
					// 每次滚到底部,就加载更多
					countPage();
					page += 1;
					// The request is still sent when the network check failed; the footer then
					// already shows the failure state.
					if (!keyWord.equals(""))
					{
						new GetPriceByKeyword().execute();
					}
				}
				else
				{
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		}
	}
}
