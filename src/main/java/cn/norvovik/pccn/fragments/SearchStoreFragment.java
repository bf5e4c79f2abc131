/*
 * Shows store search results for the keyword passed in the fragment arguments, in a
 * pull-to-refresh list that four sort buttons can re-order and that loads more pages on demand.
 * Every query goes through the getStoreByKeyword task. That task reads the shared page,
 * currentStoreType and location fields when it runs, and it replaces the list when page is 1 and
 * appends to it otherwise. The first load starts at page 1, and the sort buttons and pull-down
 * reset page to 1. Pull-up and taps on the footer row call countPage and then increment page to
 * ask for the next page. The isLoading flag is set before a request and cleared after it, and it
 * stops pull gestures and footer taps from starting an overlapping request.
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
import cn.norvovik.pccn.activity.NewSellersActivity;
import cn.norvovik.pccn.adapter.CounselorAdapter1;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;

public class SearchStoreFragment extends Fragment implements View.OnClickListener {

	private String keyWord;

	// sort btn
	private Button btn_distance, btn_pageviews, btn_avgsort, btn_finer;
	/**
	 * Sort key sent with each query: one of the four SORT_STORE_BY_ values. onCreateView sets it
	 * to the finer value before the first load.
	 */
	private String currentSortType;
	/**
	 * The task edits this list in place and then calls notifyDataSetChanged, so it is assigned
	 * only once, in onCreateView, before the adapter is built on it.
	 */
	private ArrayList<StoreParcelable> storeList;
	private CounselorAdapter1 adapter;
	/**
	 * True while a request is pending. The sort buttons and onPreExecute set it, and onPostExecute
	 * or the check at the end of onClick clears it.
	 */
	private boolean isLoading;
	/**
	 * Footer row of the list. It is both the tap target for loading more and the place where
	 * loading or failure status is shown.
	 */
	private View homeBottom;

	private LinearLayout ll_container;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView lv_store;
	private View moreView;

	private final String SORT_STORE_BY_PAGEVIEWS = "pageviews";
	private final String SORT_STORE_BY_AVGSORT = "avgsort";
	private final String SORT_STORE_BY_FINER = "finer";
	private final String SORT_STORE_BY_DISTANCE = "juli";
	/**
	 * Store category sent with every query. onViewCreated overwrites it from the arguments, and
	 * the sort buttons compare it with "5854" to decide whether they may query.
	 */
	private String currentStoreType = "5855";
	/**
	 * 1-based page number, read by the task when it runs. A value of 1 replaces the list, and any
	 * higher value appends to it.
	 */
	private int page = 1;
	/**
	 * Page size sent to the API as a string. countPage uses the separate pageSize field, so the
	 * two values together decide how many stored rows count as one page.
	 */
	private String pageCount = "10";
	private View sortLine1, sortLine2, sortLine3;
	
	
	
	private	PccnApp app;
	
	int pageSize = 10 ;
	
	
	
	/**
	 * Caches the application singleton. The sort buttons read it for network state and peer flag,
	 * and the task reads it for location and city.
	 */
	public SearchStoreFragment(){
		app = PccnApp.getInstance();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_search_store,
				null);
		
		ll_container = (LinearLayout) fragmentView
				.findViewById(R.id.fragment_search_store_container_ll);
		
		btn_distance = (Button) fragmentView.findViewById(R.id.fragment_search_store_distance_btn);
		btn_pageviews = (Button) fragmentView.findViewById(R.id.fragment_search_store_pageviews_btn);
		btn_avgsort = (Button) fragmentView.findViewById(R.id.fragment_search_store_avgsort_btn);
		btn_finer = (Button) fragmentView.findViewById(R.id.fragment_search_store_finer_btn);
		
		sortLine1 = fragmentView.findViewById(R.id.line_sort_1);
		sortLine2 = fragmentView.findViewById(R.id.line_sort_2);
		sortLine3 = fragmentView.findViewById(R.id.line_sort_3);
		
		// The initial divider visibility and button colours match the default finer sort, which is
		// the same state the finer case in onClick sets.
		sortLine1.setVisibility(View.VISIBLE);
		sortLine2.setVisibility(View.VISIBLE);
		sortLine3.setVisibility(View.GONE);
		
		btn_distance.setBackgroundColor(getResources().getColor(R.color.btn_grey));
		btn_pageviews.setBackgroundColor(getResources().getColor(R.color.btn_grey));
		btn_avgsort.setBackgroundColor(getResources().getColor(R.color.btn_grey));
		btn_finer.setBackgroundColor(getResources().getColor(R.color.tab_green));
		
		btn_distance.setOnClickListener(this);
		btn_pageviews.setOnClickListener(this);
		btn_avgsort.setOnClickListener(this);
		btn_finer.setOnClickListener(this);
		
		
		// The pull-to-refresh wrapper is built in code in BOTH mode, so pull-down and pull-up both
		// reach MyRefreshListener. It is then added to the container, and lv_store is its inner
		// list.
		mPullToRefreshListView = new PullToRefreshListView(getActivity(), PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
		mPullToRefreshListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mPullToRefreshListView.setOnRefreshListener(new MyRefreshListener());
		
		ll_container.addView(mPullToRefreshListView);
		
		lv_store = mPullToRefreshListView.getRefreshableView();
		// list view layoutParams
		lv_store.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		lv_store.setBackgroundColor(Color.rgb(243, 243, 243));
		lv_store.setFadingEdgeLength(0);
		lv_store.setPadding(5, 0, 5, 0);
		// list view divider
		lv_store.setDivider(getResources().getDrawable(R.drawable.list_divider));
		lv_store.setDividerHeight(1);
		lv_store.setScrollbarFadingEnabled(true);
		lv_store.setSmoothScrollbarEnabled(true);
		lv_store.setVerticalScrollBarEnabled(true);
		lv_store.setScrollingCacheEnabled(false);
		// homeBottom
		homeBottom = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_bottom, null);
		// The footer starts invisible. refreshLoadMore(false) makes it visible after each load,
		// and it then offers a tap to fetch more.
		homeBottom.setTag("homeBottom");
		homeBottom.setVisibility(View.INVISIBLE);
		lv_store.addFooterView(homeBottom);

		// moreView
		moreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_more, null);
		moreView.setClickable(false);
		moreView.setSelected(false);

		storeList = new ArrayList<StoreParcelable>(0);
		adapter = new CounselorAdapter1(getActivity(), storeList);
		lv_store.setAdapter(adapter);
		
		
		// 默认排序方式
		currentSortType = SORT_STORE_BY_FINER;

		lv_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Both the browse call and the intent subtract one from the clicked position
				// before asking the adapter, so list row positions are taken to be one ahead of
				// storeList indices.
				final int index = position;

				// transfer the uid and the store id to the server to count the user's action
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The browse count is a network call, so it runs on its own thread. Its
						// result is ignored.
						ApiCaller.browser(PccnApp
								.getInstance().appSettings.uid, (adapter
								.getItem(index - 1).getStoreId()));
					}
				}).start();
				
				
				// Opens the seller screen and passes the clicked store under the "data" extra.
				Intent intent = new Intent();

				intent.setClass(getActivity(),
						NewSellersActivity.class);

				// transfer current store parcelable data to new activity
				intent.putExtra("data", adapter.getItem(position - 1));

				startActivity(intent);

			}

		});
		// Tapping the footer shows its spinner, refreshes the network state and moves page past
		// the pages already held, then queries if the keyword is not empty and no load is pending.
		homeBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				refreshLoadMore(true);

				PccnApp.getInstance().updateNetworkState();
				
				// Example: with 20 stores, countPage sets page to 2 and the increment makes it 3.
				countPage();
				
				page++;

				if (!keyWord.equals("")&&!isLoading) {
					new getStoreByKeyword(keyWord, currentSortType).execute();
				}
				
				mPullToRefreshListView.setRefreshing(false);

			}

		});
		
		return fragmentView;
	}
	
	
	/**
	 * Runs after onCreateView, so the list, the adapter and the default sort exist before the
	 * first query. getArguments() must be non-null, and it supplies "key" and replaces
	 * currentStoreType before the task reads it.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
		keyWord = getArguments().getString("key");
		Log.i("keyword", "keyWord = "+ keyWord);

		currentStoreType = getArguments().getString("currentStoreType");
		
		new getStoreByKeyword(keyWord, currentSortType).execute();
		
	}
	
	
	
	
	
	@Override
	public void onClick(View v) {
		
		// Each case follows the same steps: hide the list until results arrive, pick the sort key,
		// restart at page 1, mark loading, recolour the dividers and buttons, then query unless
		// the store type is "5854" with is_peer 0, or no network is connected.
		switch(v.getId()){
		
		case R.id.fragment_search_store_distance_btn:
			lv_store.setVisibility(View.GONE);
			currentSortType = SORT_STORE_BY_DISTANCE;
			
			
			page = 1;
			// Set even when no request follows. In that case the check after the switch undoes it.
			isLoading =true;
			
			sortLine1.setVisibility(View.GONE);
			sortLine2.setVisibility(View.VISIBLE);
			sortLine3.setVisibility(View.VISIBLE);
			
			btn_distance.setBackgroundColor(getResources().getColor(R.color.tab_green));
			btn_pageviews.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			btn_avgsort.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			btn_finer.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			
			// Empty branch: for this store type and is_peer 0, a sort button changes only the UI,
			// and the check after the switch shows the list again.
			if(currentStoreType.equals("5854")&&app.appSettings.is_peer==0){
				
				
			}else{
				if(app.isNetworkConnected()){
					new getStoreByKeyword(keyWord, currentSortType).execute();
				}else{
					Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		case R.id.fragment_search_store_pageviews_btn:
			lv_store.setVisibility(View.GONE);
			currentSortType = SORT_STORE_BY_PAGEVIEWS;
			page = 1;
			isLoading =true;
			
			sortLine1.setVisibility(View.GONE);
			sortLine2.setVisibility(View.GONE);
			sortLine3.setVisibility(View.VISIBLE);
			
			btn_distance.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			btn_pageviews.setBackgroundColor(getResources().getColor(R.color.tab_green));
			btn_avgsort.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			btn_finer.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			
			if(currentStoreType.equals("5854")&&app.appSettings.is_peer==0){
				
				
			}else{
				if(app.isNetworkConnected()){
					new getStoreByKeyword(keyWord, currentSortType).execute();
				}else{
					Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		case R.id.fragment_search_store_avgsort_btn:
			lv_store.setVisibility(View.GONE);
			currentSortType = SORT_STORE_BY_AVGSORT;
			page = 1;
			isLoading =true;
			
			sortLine1.setVisibility(View.VISIBLE);
			sortLine2.setVisibility(View.GONE);
			sortLine3.setVisibility(View.GONE);
			
			btn_distance.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			btn_pageviews.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			btn_avgsort.setBackgroundColor(getResources().getColor(R.color.tab_green));
			btn_finer.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			
			if(currentStoreType.equals("5854")&&app.appSettings.is_peer==0){
				
				
			}else{
				if(app.isNetworkConnected()){
					new getStoreByKeyword(keyWord, currentSortType).execute();
				}else{
					Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			
			
			break;
			
		case R.id.fragment_search_store_finer_btn:
			lv_store.setVisibility(View.GONE);
			currentSortType = SORT_STORE_BY_FINER;
			page = 1;
			isLoading =true;
			
			btn_distance.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			btn_pageviews.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			btn_avgsort.setBackgroundColor(getResources().getColor(R.color.btn_grey));
			btn_finer.setBackgroundColor(getResources().getColor(R.color.tab_green));
			
			
			sortLine1.setVisibility(View.VISIBLE);
			sortLine2.setVisibility(View.VISIBLE);
			sortLine3.setVisibility(View.GONE);
			
			if(currentStoreType.equals("5854")&&app.appSettings.is_peer==0){
				
				
			}else{
				if(app.isNetworkConnected()){
					new getStoreByKeyword(keyWord, currentSortType).execute();
				}else{
					Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			break;
		}
		// A sort button that sends no request must not leave the list hidden and loading blocked.
		if(isLoading&&((currentStoreType.equals("5854")&&app.appSettings.is_peer==0)||!app.isNetworkConnected())){
			isLoading = false;
			lv_store.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * With connect true, the footer shows its spinner and hides the failure row. With false, it
	 * shows the failure row with a no-network or no-more-data message, chosen from the current
	 * network state, and makes the footer visible. onPostExecute always calls it with false.
	 */
	private void refreshLoadMore(boolean connect) {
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
			} else {

				tv_fail.setText("没有更多数据,点击重试");
			}
			homeBottom.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			loading_fail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles both pull directions. Pull-down restarts at page 1, and pull-up asks for the page
	 * after those already held.
	 */
	private class MyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Reloads only with a non-empty keyword and nothing loading. Otherwise the refresh
			// indicator is closed at once.
			if (!keyWord.equals("")&&!isLoading) {
				page = 1;
				new getStoreByKeyword(keyWord, currentSortType).execute();
			} else {
				mPullToRefreshListView.onRefreshComplete();
			}

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			if(isLoading){
				return;
			}

			// With no stores there is nothing to page past, so the indicator is closed.
			if (storeList == null || storeList.size() == 0) {
				mPullToRefreshListView.onRefreshComplete();
			}
			if (storeList != null && storeList.size() > 0) {
				PccnApp.getInstance().updateNetworkState();

				homeBottom.setVisibility(View.VISIBLE);
				// The footer shows the spinner if connected and the failure row if not, but the
				// request below is sent in both cases.
				if (PccnApp.getInstance().isNetworkConnected()) {

					refreshLoadMore(true);
				} else {
					refreshLoadMore(false);
				}
				
				// Example: with 23 stores, countPage sets page to 3 and the increment makes it 4.
				countPage();
				
				page++;
				if (!keyWord.equals("")) {
					new getStoreByKeyword(keyWord, currentSortType).execute();
				} else {
					mPullToRefreshListView.onRefreshComplete();
				}

			}
			

		}

	}
	
	/**
	 * Fetches one page of results. The keyword and sort are fixed when the task is built, but
	 * page, pageCount, currentStoreType and the location fields are read from the fragment when
	 * doInBackground runs on a worker thread.
	 */
	private class getStoreByKeyword extends AsyncTask<Object, Object, ArrayList<StoreParcelable>> {

		private String keyWord;
		private String sortType;

		public getStoreByKeyword(String keyWord, String sortType) {
			this.keyWord = keyWord;
			this.sortType = sortType;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread during execute(), before the background work starts.
			isLoading = true;
		}

		@Override
		protected ArrayList<StoreParcelable> doInBackground(Object... params) {
			ArrayList<StoreParcelable> array;

			array = ApiCaller.getSearchList1(keyWord, page, pageCount, sortType,
					currentStoreType, app.appSettings.latitude, app.appSettings.longitude, app.appSettings.selectedCityId);
			
			return array;
		}

		@Override
		protected void onPostExecute(ArrayList<StoreParcelable> result) {
			super.onPostExecute(result);
			
			
			// Shows the list again, since a sort button may have hidden it.
			lv_store.setVisibility(View.VISIBLE);
			
			isLoading = false;

			// page is read at completion. Page 1, from the first load, a sort button or a
			// pull-down, replaces the list, and any later page appends.
			if (page == 1) {
				storeList.clear();
				storeList.addAll(result);

			} else {
				storeList.addAll(result);
			}
			
			isLoading = false;
			mPullToRefreshListView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			// After every load the footer switches to its failure row, which the user can tap to
			// request the next page.
			refreshLoadMore(false);
			
			
			super.onPostExecute(result);
		}

	}// getStoreByKeyword
	

	
	/**
	 * Sets page to the number of pages already held by rounding storeList.size() / pageSize up,
	 * and callers then increment it. Example: 23 stores gives 2 with remainder 3, so page becomes
	 * 3; 0 stores gives 0.
	 */
	public void countPage(){
		int num = storeList.size() / pageSize;
		if (storeList.size() % pageSize != 0) {
			num += 1;
		}
		page = num;
	}



}// SearchStoreFragment
