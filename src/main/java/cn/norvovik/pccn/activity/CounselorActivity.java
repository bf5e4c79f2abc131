/*
 * Shows a pull-to-refresh list of stores for the category id passed in the launching intent,
 * fetched page by page through ApiCaller.getStoreList on a background StoreLoadTask. The fields
 * page, sortKey and loading are shared between the UI handlers and the task: handlers set page and
 * sortKey and start a task, and the task reads them when it runs. In onPostExecute the task
 * replaces the list when page is 1 and appends otherwise. The four sort buttons restart from page
 * 1 with a chosen sort key, while scrolling to the end or tapping the footer row requests the next
 * page, and tapping a row opens NewSellersActivity with that store.
 */
package cn.norvovik.pccn.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.content.Intent;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CounselorAdapter2;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class CounselorActivity extends BaseActivity {

	PullToRefreshListView pullListView;
	int catId;

	/**
	 * 1-based page number sent with the next request; a value of 1 also tells onPostExecute to
	 * replace the list rather than append to it.
	 */
	int page = 1;
	private final String sortPageviews = "pageviews";
	private final String sortAvgsort = "avgsort";
	private final String sortFiner = "finer";
	/**
	 * Sort key sent with refresh and load-more requests; it starts as the pageviews key, matching
	 * the button highlighted in onCreate.
	 */
	String sortKey = sortPageviews;

	ListView listView;
	ArrayList<StoreParcelable> stores = new ArrayList<StoreParcelable>();
	CounselorAdapter2 adapter;
	private View footerView;
	Button distanceButton, pageviewsButton, avgsortButton, finerButton;
	ProgressBar progressBar;
	/**
	 * Number of stores asked for per request, and the divisor used in computePageCount.
	 */
	private int pageSize = 10;
	private final String logTag = CounselorActivity.class.getName();
	private boolean ready = false;
	private PccnApp app = PccnApp.getInstance();
	/**
	 * True while a StoreLoadTask is pending or running; the sort buttons and the last-item
	 * listener start no new load while it is set, but refresh and footer taps do not check it.
	 */
	boolean loading;
	/**
	 * Coordinates are copied from app preferences once, when the activity instance is built, and
	 * reused for every request.
	 */
	private double latitude = app.appPrefs.latitude;
	private double longitude = app.appPrefs.longitude;
	View bottomView;
	View sortLine1, sortLine2, sortLine3;

	public CounselorActivity() {
	}

	/**
	 * Sets page to the number of pages already held, rounding up: with 20 stores pc is 2 and the
	 * remainder is 0, so page becomes 2; with 23 stores it becomes 3; with none it becomes 0.
	 * Callers then add one to request the following page.
	 */
	public final void computePageCount() {
		int pc = stores.size() / pageSize;
		page = (stores.size() % pageSize != 0 ? (pc + 1) : pc);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.counselor);
		// A missing extra gives 0, and the refresh, last-item and footer handlers then skip
		// loading.
		catId = getIntent().getIntExtra("catId", 0);// 获取传来的categoryid值
		progressBar = (ProgressBar) findViewById(R.id.pb_refresh);

		progressBar.setVisibility(View.GONE);

		LinearLayout llContent = (LinearLayout) findViewById(R.id.category_detail_content);
		pullListView = new PullToRefreshListView(CounselorActivity.this,
				PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
		llContent.addView(pullListView);
		pullListView
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to page 1 makes onPostExecute clear the list and refill it
						// from the first page.
						page = 1;
						if (catId != 0) {
							new StoreLoadTask().execute("" + catId, sortKey);
						}
					}
				});
		pullListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						// Runs only when no load is pending and some stores are shown, so an empty
						// list never triggers load-more.
						if (!loading && stores != null && stores.size() > 0) {
							PccnApp.getInstance().updateNetworkState();
							// The footer shows its spinner when connected and otherwise the
							// failure row with a retry message; the request below is sent in
							// either case.
							bottomView.setVisibility(View.VISIBLE);
							if (PccnApp.getInstance().isNetworkConnected()) {
								View footerProgress = bottomView
										.findViewById(R.id.ll_loading);
								View footerFailed = bottomView
										.findViewById(R.id.ll_loading_fail);
								footerProgress.setVisibility(View.VISIBLE);
								footerFailed.setVisibility(View.GONE);
							} else {
								View footerProgress = bottomView
										.findViewById(R.id.ll_loading);
								View footerFailed = bottomView
										.findViewById(R.id.ll_loading_fail);
								TextView failText = (TextView) bottomView
										.findViewById(R.id.tv_fail);
								if (!PccnApp.getInstance()
										.isNetworkConnected()) {
									failText.setText("网络没有连接,点击重试");
								} else {
									failText.setText("没有更多数据,点击重试");
								}
								footerProgress.setVisibility(View.GONE);
								footerFailed.setVisibility(View.VISIBLE);
							}

							// With 20 stores page becomes 2 here, so page 3 is requested.
							computePageCount();
							page += 1;// load more
							if (catId != 0) {
								new StoreLoadTask().execute(catId + "",
										sortKey);
							}

						}

					}
				});

		listView = pullListView.getRefreshableView();
		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		listView.setBackgroundColor(Color.rgb(243, 243, 243));
		listView.setFadingEdgeLength(0);
		listView.setPadding(5, 0, 5, 0);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);

		// Footer row holding a loading view and a failure view; it stays hidden until load-more or
		// a failed load shows it, and tapping it retries.
		bottomView = LayoutInflater.from(CounselorActivity.this).inflate(
				R.layout.home_bottom, null);
		bottomView.setTag("homeBottom");
		bottomView.setVisibility(View.GONE);
		listView.addFooterView(bottomView);

		footerView = LayoutInflater.from(CounselorActivity.this).inflate(
				R.layout.footer_more, null);
		footerView.setClickable(false);
		footerView.setSelected(false);

		distanceButton = (Button) findViewById(R.id.category_store_distance_btn);
		pageviewsButton = (Button) findViewById(R.id.category_store_pageviews_btn);
		pageviewsButton.setBackgroundColor(getResources().getColor(
				R.color.tab_green));
		avgsortButton = (Button) findViewById(R.id.category_store_avgsort_btn);
		finerButton = (Button) findViewById(R.id.category_store_finer_btn);
		sortLine1 = findViewById(R.id.line_sort_1);
		sortLine2 = findViewById(R.id.line_sort_2);
		sortLine3 = findViewById(R.id.line_sort_3);
		sortLine1.setVisibility(View.GONE);
		sortLine2.setVisibility(View.GONE);
		sortLine3.setVisibility(View.VISIBLE);

		// Initial state highlights pageviews, matching sortKey and the first request made at the
		// end of onCreate.
		distanceButton.setBackgroundColor(getResources().getColor(
				R.color.btn_grey));
		pageviewsButton.setBackgroundColor(getResources().getColor(
				R.color.tab_green));
		avgsortButton.setBackgroundColor(getResources().getColor(
				R.color.btn_grey));
		finerButton.setBackgroundColor(getResources().getColor(
				R.color.btn_grey));
		adapter = new CounselorAdapter2(this, stores);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(CounselorActivity.this, NewSellersActivity.class);
				intent.putExtra("data", CounselorActivity.this.adapter.getStore(position-1));
				startActivity(intent);

			}
		});

		// Unlike the scroll listener, this handler checks neither loading nor an empty list, so
		// with no stores computePageCount gives 0, page 1 is requested, and the result replaces
		// the list.
		bottomView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				View footerProgress = bottomView
						.findViewById(R.id.ll_loading);
				View footerFailed = bottomView
						.findViewById(R.id.ll_loading_fail);

				footerProgress.setVisibility(View.VISIBLE);
				footerFailed.setVisibility(View.GONE);
				PccnApp.getInstance().updateNetworkState();

				// Load more after the footer is clicked
				computePageCount();
				page += 1;// load more
				if (catId != 0) {
					new StoreLoadTask().execute(catId + "", sortKey);
				}
				pullListView.setRefreshing(false);

			}

		});

		distanceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Each sort handler hides the list behind the progress bar, resets to page 1 and
				// restyles the buttons; onPostExecute shows the list again.
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				sortKey = sortPageviews;
				page = 1;
				sortLine1.setVisibility(View.GONE);
				sortLine2.setVisibility(View.VISIBLE);
				sortLine3.setVisibility(View.VISIBLE);
				// If a load is already running, no task starts here and the new sortKey and page
				// apply only to the next request.
				if (!loading) {
					loading = true;

					distanceButton.setBackgroundColor(getResources().getColor(
							R.color.tab_green));
					pageviewsButton.setBackgroundColor(getResources().getColor(
							R.color.btn_grey));
					avgsortButton.setBackgroundColor(getResources().getColor(
							R.color.btn_grey));
					finerButton.setBackgroundColor(getResources().getColor(
							R.color.btn_grey));
					new StoreLoadTask().execute(catId + "", sortKey);

				}

			}
		});
		pageviewsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				sortKey = sortPageviews;
				page = 1;
				sortLine1.setVisibility(View.GONE);
				sortLine2.setVisibility(View.GONE);
				sortLine3.setVisibility(View.VISIBLE);

				distanceButton.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				pageviewsButton.setBackgroundColor(getResources().getColor(
						R.color.tab_green));
				avgsortButton.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				finerButton.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				if (!loading) {
					loading = true;
					new StoreLoadTask().execute(catId + "", sortPageviews);
				}

			}
		});
		avgsortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				sortKey = sortAvgsort;
				page = 1;
				sortLine1.setVisibility(View.VISIBLE);
				sortLine2.setVisibility(View.GONE);
				sortLine3.setVisibility(View.GONE);
				distanceButton.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				pageviewsButton.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				avgsortButton.setBackgroundColor(getResources().getColor(
						R.color.tab_green));
				finerButton.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				if (!loading) {
					loading = true;
					new StoreLoadTask().execute(catId + "", sortKey);
				}

			}
		});
		finerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				sortKey = sortFiner;
				page = 1;
				distanceButton.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				pageviewsButton.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				avgsortButton.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				finerButton.setBackgroundColor(getResources().getColor(
						R.color.tab_green));
				sortLine1.setVisibility(View.VISIBLE);
				sortLine2.setVisibility(View.VISIBLE);
				sortLine3.setVisibility(View.GONE);
				if (!loading) {
					loading = true;
					new StoreLoadTask().execute(catId + "", sortKey);
				}
			}
		});
		
		// First page sorted by pageviews; this request is sent even when catId is 0.
		new StoreLoadTask().execute(catId + "", sortPageviews);
		
	}

	/**
	 * Fetches one page of stores off the UI thread, taking the category id and sort key as string
	 * parameters. page, pageSize, the coordinates and the city id are read from fields when
	 * doInBackground runs, so a change to page before then alters the request.
	 */
	final class StoreLoadTask extends
			AsyncTask<String, String, ArrayList<StoreParcelable>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a load as running for the handlers that start tasks without setting the flag
			// themselves.
			loading = true;

		}

		@Override
		protected ArrayList<StoreParcelable> doInBackground(String... params) {
			Log.i(logTag, "url = " + catId + "--" + params[0] + "--" + page);
			return ApiCaller.getStoreList(""
					+ params[0], params[1], "", latitude, longitude, ""
					+ page, "" + pageSize, PccnApp.getInstance().appPrefs.cityId);
		}

		protected void onPostExecute(ArrayList<StoreParcelable> storeList) {
			super.onPostExecute(storeList);
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			loading = false;
			// A non-empty result replaces the list on page 1 or is appended on later pages. A null
			// or empty result leaves stores unchanged and shows the failure footer, whose text
			// says either that the network is down or that there is no more data.
			if (storeList != null && storeList.size() > 0) {
				Log.i(logTag, "商家信息：" + storeList.toString());
				if (page == 1) {

					stores.clear();
					stores.addAll(storeList);
				} else {
					stores.addAll(storeList);
				}
				bottomView.setVisibility(View.GONE);

			} else {
				PccnApp.getInstance().isNetworkConnected();
				View footerProgress = bottomView
						.findViewById(R.id.ll_loading);
				View footerFailed = bottomView
						.findViewById(R.id.ll_loading_fail);
				TextView failText = (TextView) bottomView
						.findViewById(R.id.tv_fail);
				if (!PccnApp.getInstance().isNetworkConnected()) {
					failText.setText("网络没有连接,点击重试");
				} else {
					failText.setText("没有更多数据,点击重试");
				}
				footerProgress.setVisibility(View.GONE);
				footerFailed.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
			}
			loading = false;

			// Redraws the rows from stores on both paths; onRefreshComplete then ends the pull
			// indicator.
			adapter.notifyDataSetChanged();

			pullListView.onRefreshComplete();

			super.onPostExecute(storeList);
		}

	}

}
