/*
 * Searches stores by keyword and shows the results in a sticky-header list with pull-to-refresh
 * and automatic loading of further pages on scroll. Category buttons set storeType, sort buttons
 * set orderBy and the city picker sets aid; together with the keyword, page and stored coordinates
 * these become the form parameters of the POST built in SearchTask. Every search start creates a
 * SearchTask with a fresh UUID that is also stored in the activity's requestId, and only the task
 * whose id still matches updates results. A page-1 response replaces the list, later pages are
 * appended, and the adapter is notified after every response.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CounselorAdapter2;
import cn.norvovik.pccn.component.CustomSwipeRefreshLayout;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DateUtils;

import com.gc.materialdesign.views.ButtonFloat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A single onClick dispatches by view id for every button and for the city layout registered in
 * onCreate.
 */
public class HomePageToSearchActivity extends BaseActivity implements View.OnClickListener {
	private ButtonFloat topButton;
	private Button changjiaButton, fenxiaoButton, lingshouButton, shouhouButton, sortViewsButton, sortJuliButton,
			sortCommentsButton, sortRecommendButton, searchButton, backButton;
	private EditText keywordEdit;
	private StickyListHeadersListView resultList;
	private CounselorAdapter2 resultAdapter;
	private TextView cityText;
	private LinearLayout changeCityLayout;
	private View lineSort1, lineSort2, lineSort3;
	/**
	 * Holds every loaded store across pages; it is cleared only when a page-1 response arrives,
	 * and it is handed to the adapter in onCreate.
	 */
	List<StoreParcelable> results;

	/**
	 * Default category, matching the fenxiao button; overridden by the currentStoreType extra and
	 * sent as the suffix of the att parameter.
	 */
	String storeType = "5854";
	/**
	 * Page to request next; SearchTask copies it into requestPage when its background work starts.
	 */
	int page = 1;
	String keyword = "";
	/**
	 * Used only to derive the next page from results.size(); the request itself sends a literal
	 * page_count of 10, so both must change together.
	 */
	int pageSize = 10;

	PccnApp app = PccnApp.getInstance();
	private final String tag = HomePageToSearchActivity.class.getSimpleName();

	private final String sortViewsKey = "pageviews";
	private final String sortCommentsKey = "avgsort";
	private final String sortRecommendKey = "finer";
	private final String sortDistanceKey = "juli";
	/**
	 * Starts on the recommend key, matching the sort button selected in onCreate.
	 */
	private String orderBy = sortRecommendKey;

	/**
	 * Page 1 is the value that makes onPostExecute replace the list rather than append to it.
	 */
	private final int pageStart = 1;

	/**
	 * Tracks whether the to-top button is shown, so the slide animations start only on a change
	 * rather than on every scroll event.
	 */
	boolean topButtonVisible;
	/**
	 * Previous first visible position; a larger value now means the user scrolled down, which is
	 * the only time more pages load.
	 */
	int lastFirstVisibleItem;

	/**
	 * City id sent as aid; starts from the saved preference and is replaced by the city picker
	 * result.
	 */
	String aid = app.appPrefs.cityId;

	/**
	 * Set when a task starts and cleared only by the task whose id is current, which blocks
	 * overlapping scroll loads.
	 */
	boolean loading;
	/**
	 * True for searches that restart from page 1, which show the refresh spinner; scroll loads set
	 * it false.
	 */
	boolean firstLoad = true;
	/**
	 * Id of the most recently started search, compared in onPostExecute.
	 */
	UUID requestId;

	CustomSwipeRefreshLayout refreshLayout;

	/**
	 * Hides the soft keyboard using the window token of the focused view; nothing happens when no
	 * view has focus, and any exception is only printed.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View currentView = activity.getCurrentFocus();
			if (currentView != null) {
				inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the request started from the change-city layout, and a result without data
		// leaves the city unchanged. The new aid only takes effect on the next search, because no
		// search is started here.
		if (requestCode == 1 && data != null) {
			Bundle cityBundle = data.getExtras();
			aid = cityBundle.getString("id");
			String province = cityBundle.getString("pName");
			String city = cityBundle.getString("cName");
			cityText.setText(city);
			Log.d(tag, aid + province + city);

		}
	}

	@Override
	public void onClick(View v) {
		// Read once per click; the sort and category buttons use it to decide whether to search at
		// all.
		String keywordString = keywordEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_sort_views:
			lineSort1.setVisibility(View.GONE);
			lineSort2.setVisibility(View.GONE);
			lineSort3.setVisibility(View.VISIBLE);
			sortViewsButton.setSelected(true);
			sortJuliButton.setSelected(false);
			sortCommentsButton.setSelected(false);
			sortRecommendButton.setSelected(false);
			// Clicking the already active sort only restyles the buttons. Otherwise orderBy
			// changes even when the keyword is empty, so the next search uses the new order.
			if (!orderBy.equals(sortViewsKey)) {
				firstLoad = true;
				orderBy = sortViewsKey;
				page = pageStart;
				if (TextUtils.isEmpty(keywordString)) {
					refreshLayout.setRefreshing(false);
					return;
				} else {
					keyword = keywordString;
				}
				// A fresh id on both the task and the activity causes any earlier task's response
				// to be dropped.
				UUID uuid = UUID.randomUUID();
				searchTask = new SearchTask();
				requestId = uuid;
				searchTask.requestId = uuid;
				searchTask.execute();
			}
			break;
		case R.id.btn_sort_juli:
			lineSort1.setVisibility(View.GONE);
			lineSort2.setVisibility(View.VISIBLE);
			lineSort3.setVisibility(View.VISIBLE);
			sortViewsButton.setSelected(false);
			sortJuliButton.setSelected(true);
			sortCommentsButton.setSelected(false);
			sortRecommendButton.setSelected(false);
			if (!orderBy.equals(sortDistanceKey)) {
				orderBy = sortDistanceKey;
				firstLoad = true;
				page = pageStart;
				if (TextUtils.isEmpty(keywordString)) {
					refreshLayout.setRefreshing(false);
					return;
				} else {
					keyword = keywordString;
				}
				searchTask = new SearchTask();
				UUID uuid = UUID.randomUUID();
				requestId = uuid;
				searchTask.requestId = uuid;
				searchTask.execute();
			}
			break;
		case R.id.btn_sort_comments:
			lineSort1.setVisibility(View.VISIBLE);
			lineSort2.setVisibility(View.GONE);
			lineSort3.setVisibility(View.GONE);
			sortViewsButton.setSelected(false);
			sortJuliButton.setSelected(false);
			sortCommentsButton.setSelected(true);
			sortRecommendButton.setSelected(false);
			if (!orderBy.equals(sortCommentsKey)) {
				orderBy = sortCommentsKey;
				firstLoad = true;
				page = pageStart;
				if (TextUtils.isEmpty(keywordString)) {
					refreshLayout.setRefreshing(false);
					return;
				} else {
					keyword = keywordString;
				}
				searchTask = new SearchTask();
				UUID uuid = UUID.randomUUID();
				requestId = uuid;
				searchTask.requestId = uuid;
				searchTask.execute();
			}
			break;
		case R.id.btn_sort_recommend:
			lineSort1.setVisibility(View.VISIBLE);
			lineSort2.setVisibility(View.VISIBLE);
			lineSort3.setVisibility(View.GONE);
			sortViewsButton.setSelected(false);
			sortJuliButton.setSelected(false);
			sortCommentsButton.setSelected(false);
			sortRecommendButton.setSelected(true);
			if (!orderBy.equals(sortRecommendKey)) {
				orderBy = sortRecommendKey;
				firstLoad = true;
				page = pageStart;
				if (TextUtils.isEmpty(keywordString)) {
					refreshLayout.setRefreshing(false);
					return;
				} else {
					keyword = keywordString;
				}
				searchTask = new SearchTask();
				UUID uuid = UUID.randomUUID();
				requestId = uuid;
				searchTask.requestId = uuid;
				searchTask.execute();
			}
			break;
		// Jumps the list to its first row after notifying the adapter.
		case R.id.btn_toTop:
			resultAdapter.notifyDataSetChanged();
			resultList.setSelection(0);
			break;
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.btn_search:
			// The click is ignored whenever DateUtils.isRapidRepeat() returns true.
			if (DateUtils.isRapidRepeat()) {
				return;
			}
			if (!PccnApp.getInstance().isNetworkConnected()) {
				ToastUtil.show(HomePageToSearchActivity.this, getResources().getString(R.string.netError));
			} else {
				if (!TextUtils.isEmpty(keywordString)) {
					page = pageStart;
					firstLoad = true;
					keyword = keywordString;
					UUID uuid = UUID.randomUUID();
					searchTask = new SearchTask();
					searchTask.requestId = uuid;
					searchTask.execute();
					// Assigned after execute(), which is still in time because onPostExecute runs
					// later on this same main thread.
					requestId = uuid;
				} else {
					ToastUtil.show(HomePageToSearchActivity.this, "请输入关键字");
				}
			}

			break;
		case R.id.layout_search_change_city:
			startActivityForResult(new Intent(HomePageToSearchActivity.this, ChangeCityActivity.class), 1);
			break;
		case R.id.btn_search_fenxiao:
			changjiaButton.setSelected(false);
			fenxiaoButton.setSelected(true);
			lingshouButton.setSelected(false);
			shouhouButton.setSelected(false);
			// Category buttons reset page but leave firstLoad as it was, so the spinner appears
			// only if the previous request was also a first load.
			storeType = "5854";
			page = pageStart;
			if (!TextUtils.isEmpty(keywordString)) {
				keyword = keywordString;
				UUID uuid = UUID.randomUUID();
				searchTask = new SearchTask();
				searchTask.requestId = uuid;
				searchTask.execute();
				requestId = uuid;
			}
			break;
		case R.id.btn_search_changjia:
			changjiaButton.setSelected(true);
			fenxiaoButton.setSelected(false);
			lingshouButton.setSelected(false);
			shouhouButton.setSelected(false);
			storeType = "5851";
			page = pageStart;
			if (!TextUtils.isEmpty(keywordString)) {
				keyword = keywordString;
				UUID uuid = UUID.randomUUID();
				searchTask = new SearchTask();
				searchTask.requestId = uuid;
				searchTask.execute();
				requestId = uuid;
			}
			break;
		case R.id.btn_search_lingshou:
			changjiaButton.setSelected(false);
			fenxiaoButton.setSelected(false);
			lingshouButton.setSelected(true);
			shouhouButton.setSelected(false);
			storeType = "5855";
			page = pageStart;
			if (!TextUtils.isEmpty(keywordString)) {
				keyword = keywordString;
				UUID uuid = UUID.randomUUID();
				searchTask = new SearchTask();
				searchTask.requestId = uuid;
				searchTask.execute();
				requestId = uuid;
			}
			break;
		case R.id.btn_search_shouhou:
			changjiaButton.setSelected(false);
			fenxiaoButton.setSelected(false);
			lingshouButton.setSelected(false);
			shouhouButton.setSelected(true);
			storeType = "5857";
			page = pageStart;
			if (!TextUtils.isEmpty(keywordString)) {
				keyword = keywordString;
				UUID uuid = UUID.randomUUID();
				searchTask = new SearchTask();
				searchTask.requestId = uuid;
				searchTask.execute();
				requestId = uuid;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_search_result);
		setupUI(findViewById(R.id.layout_main));
		// Callers may pass currentStoreType and keyWord; both feed the first search.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			if (extras.containsKey("currentStoreType")) {
				storeType = extras.getString("currentStoreType");
			}
			if (extras.containsKey("keyWord")) {
				keyword = extras.getString("keyWord");
			}

		}
		cityText = (TextView) findViewById(R.id.tv_search_city);
		changeCityLayout = (LinearLayout) findViewById(R.id.layout_search_change_city);
		sortJuliButton = (Button) findViewById(R.id.btn_sort_juli);
		sortViewsButton = (Button) findViewById(R.id.btn_sort_views);
		sortCommentsButton = (Button) findViewById(R.id.btn_sort_comments);
		sortRecommendButton = (Button) findViewById(R.id.btn_sort_recommend);
		// The selected sort button and the divider pattern mirror the default orderBy.
		sortRecommendButton.setSelected(true);
		lineSort1 = findViewById(R.id.line_sort_1);
		lineSort2 = findViewById(R.id.line_sort_2);
		lineSort3 = findViewById(R.id.line_sort_3);
		lineSort1.setVisibility(View.VISIBLE);
		lineSort2.setVisibility(View.VISIBLE);
		lineSort3.setVisibility(View.GONE);
		topButton = (ButtonFloat) findViewById(R.id.btn_toTop);
		changjiaButton = (Button) findViewById(R.id.btn_search_changjia);
		fenxiaoButton = (Button) findViewById(R.id.btn_search_fenxiao);
		lingshouButton = (Button) findViewById(R.id.btn_search_lingshou);
		shouhouButton = (Button) findViewById(R.id.btn_search_shouhou);
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		backButton.setText("搜索");
		searchButton = (Button) findViewById(R.id.btn_search);
		resultList = (StickyListHeadersListView) findViewById(R.id.lv_search_result);
		keywordEdit = (EditText) findViewById(R.id.et_search);
		keywordEdit.setText(keyword);
		refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.srf_refresh);

		// 设置刷新进度条的颜色
		refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_purple_light,
				R.color.holo_orange_light, R.color.holo_blue_light);
		refreshLayout.setRefreshing(false);
		refreshLayout.setStickyListHeadersListView(resultList);
		// Selects the category button matching storeType; a value other than these four leaves
		// none selected.
		if (storeType.equals("5851")) {
			changjiaButton.setSelected(true);
		}
		if (storeType.equals("5854")) {
			fenxiaoButton.setSelected(true);
		}
		if (storeType.equals("5855")) {
			lingshouButton.setSelected(true);
		}
		if (storeType.equals("5857")) {
			shouhouButton.setSelected(true);
		}
		// Created before the adapter and before any scroll event, both of which read it.
		results = new ArrayList<StoreParcelable>();
		cityText.setText(app.appPrefs.cityName);
		changjiaButton.setOnClickListener(this);
		fenxiaoButton.setOnClickListener(this);
		lingshouButton.setOnClickListener(this);
		shouhouButton.setOnClickListener(this);
		sortViewsButton.setOnClickListener(this);
		sortJuliButton.setOnClickListener(this);
		sortCommentsButton.setOnClickListener(this);
		sortRecommendButton.setOnClickListener(this);
		topButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		changeCityLayout.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				String keywordString = keywordEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(keywordString)) {
					if (app.isNetworkConnected()) {
						firstLoad = true;
						page = pageStart;
						keyword = keywordString;
						UUID uuid = UUID.randomUUID();
						searchTask = new SearchTask();
						searchTask.requestId = uuid;
						searchTask.execute();
						requestId = uuid;
						return;
					} else {
						ToastUtil.show(HomePageToSearchActivity.this, getResources().getString(R.string.netError));
					}
				}
				refreshLayout.setRefreshing(false);

			}
		});
		// 底部自动加载
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Past item 6 the to-top button slides in, otherwise it slides out; the visibility
				// flag changes in the animation callbacks.
				if (firstVisibleItem > 6) {
					// animate in
					final Animation inAnimation = AnimationUtils.loadAnimation(HomePageToSearchActivity.this,
							R.anim.slide_in_from_bottom);
					if (!topButtonVisible) {
						topButton.startAnimation(inAnimation);
					}
					inAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							topButton.setVisibility(View.VISIBLE);
							topButtonVisible = true;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
				} else {
					// animate out
					final Animation outAnimation = AnimationUtils.loadAnimation(HomePageToSearchActivity.this,
							R.anim.slide_out_to_bottom);
					if (topButtonVisible) {
						topButton.startAnimation(outAnimation);
					}
					outAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							topButtonVisible = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// INVISIBLE rather than GONE keeps the button's layout space.
							topButton.setVisibility(View.INVISIBLE);
						}
					});
				}

				// 加载更多
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				// 是否滚动
				if (firstVisibleItem > lastFirstVisibleItem) {
					// 加载更多操作
					if (totalItemCount - lastVisibleItem <= 1) {
						// Loads more only on a downward scroll that reaches within one row of the
						// end, with network available and no task running.
						if (app.isNetworkConnected() && !loading) {
							// Both ternary branches give results.size() / pageSize. Example: 20
							// results give count 2 with no remainder, so page 2, then 3; 25
							// results give count 2, rounded up to 3, then 4.
							int count = results.size() / pageSize == 0 ? results.size() / pageSize : results.size()
									/ pageSize;
							page = results.size() % pageSize == 0 ? count : count + 1;
							page++;
							// firstLoad false keeps the spinner hidden for appended pages.
							firstLoad = false;
							searchTask = new SearchTask();
							UUID uuid = UUID.randomUUID();
							requestId = uuid;
							searchTask.requestId = uuid;
							searchTask.execute();
						}
					}
				}
				// Stored after the checks so the next event compares against this one.
				lastFirstVisibleItem = firstVisibleItem;
			}

		});
		// 点击列表条目，跳转到商家页面
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
				// The page-view call runs on its own thread so the network work stays off the main
				// thread; position is final so the runnable can use it.
				new Thread(new Runnable() {
					public void run() {
						ApiCaller.addPageView(PccnApp.getInstance().appPrefs.userId, resultAdapter.getStore(position).storeId);
					}
				}).start();
				Intent intent = new Intent();
				intent.setClass(HomePageToSearchActivity.this, NewSellersActivity.class);
				// The clicked store and the current category are passed to the store screen.
				intent.putExtra("data", resultAdapter.getStore(position));
				intent.putExtra("currentStoreType", storeType);
				HomePageToSearchActivity.this.startActivity(intent);
				HomePageToSearchActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		resultAdapter = new CounselorAdapter2(HomePageToSearchActivity.this, results);
		resultList.setAdapter(resultAdapter);
		// The first search runs even when the keyword is empty, unlike the buttons and refresh;
		// firstLoad is still true here, so the spinner shows.
		if (app.isNetworkConnected()) {
			page = pageStart;
			UUID uuid = UUID.randomUUID();
			searchTask = new SearchTask();
			searchTask.requestId = uuid;
			searchTask.execute();
			requestId = uuid;
		} else {
			ToastUtil.show(HomePageToSearchActivity.this, getResources().getString(R.string.netError));
			refreshLayout.setRefreshing(false);

		}

	}

	/**
	 * Only the most recently created task is referenced; earlier tasks still run to completion.
	 */
	SearchTask searchTask;

	/**
	 * Runs one search request: state is set on the main thread, the POST runs in the background,
	 * and the result is merged back on the main thread.
	 */
	final class SearchTask extends AsyncTask<String, Void, List<StoreParcelable>> {
		/**
		 * Set by the caller before execute().
		 */
		UUID requestId;
		/**
		 * The page actually sent, used later to choose between replacing and appending.
		 */
		int requestPage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the main thread before the background work, so a scroll event arriving
			// meanwhile already sees it.
			loading = true;
			if (firstLoad) {
				refreshLayout.setRefreshing(true);
			} else {
				refreshLayout.setRefreshing(false);
			}
		}

		@Override
		protected List<StoreParcelable> doInBackground(String... params) {
			loading = true;
			// Reads page when the work runs, not when the task was created.
			requestPage = page;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("keyword", keyword));
			pairs.add(new BasicNameValuePair("amap_lng", app.appPrefs.longitude + ""));
			pairs.add(new BasicNameValuePair("amap_lat", app.appPrefs.latitude + ""));
			// att joins the fixed prefix with the current storeType.
			pairs.add(new BasicNameValuePair("att", "1." + storeType));
			pairs.add(new BasicNameValuePair("orderby", orderBy));
			pairs.add(new BasicNameValuePair("page", requestPage + ""));
			pairs.add(new BasicNameValuePair("page_count", "10"));
			pairs.add(new BasicNameValuePair("aid", aid));
			// Blocking network call on the background thread; its list goes to onPostExecute.
			return ApiCaller.getStoresByKeyPost("http://www.storefinder.example/app.php?act=search", pairs);
		}

		@Override
		protected void onPostExecute(List<StoreParcelable> result) {
			super.onPostExecute(result);
			// A response whose id no longer matches the activity's requestId is dropped, so an
			// older, slower request cannot overwrite a newer search; it leaves the spinner and
			// loading flag alone. The adapter is still notified.
			if (!TextUtils.isEmpty(requestId.toString()) && requestId.equals(HomePageToSearchActivity.this.requestId)) {
				loading = false;
				refreshLayout.setRefreshing(false);
				// Page 1 replaces the list, so a new keyword, sort, category or refresh starts
				// from empty; later pages append.
				if (requestPage == 1) {
					results.clear();
					results.addAll(result);
				} else {
					results.addAll(result);
				}
			}
			resultAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void setupUI(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(HomePageToSearchActivity.this);
					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setupUI(((ViewGroup) view).getChildAt(i));
			}
		}
	}

}
